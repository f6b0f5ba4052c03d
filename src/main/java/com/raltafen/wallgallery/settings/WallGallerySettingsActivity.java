/*
 * Settings screen. It loads the preference layout into "wallcomic_settings", shows an ad, and
 * refreshes four list summaries on every preference change. A button click opens the image picker,
 * and the path of the chosen image is stored only if CBRFactory supports it; the button
 * preference's caption is then updated.
 */
package com.raltafen.wallgallery.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.raltafen.comic.resource.CBRFactory;
import com.raltafen.wallgallery.R;

public class WallGallerySettingsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    ButtonPreference bPref;
    SharedPreferences sPrefs;

    public static WallGallerySettingsActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ButtonPreference uses this static reference as its click listener, so it is set before
        // the preferences and their views are created.
        instance = this;

        // set name of SharedPreference file
        getPreferenceManager().setSharedPreferencesName("wallcomic_settings");
        addPreferencesFromResource(R.xml.settings);
        setContentView(R.layout.main);

        sPrefs = getSharedPreferences("wallcomic_settings", MODE_PRIVATE);
        sPrefs.registerOnSharedPreferenceChangeListener(this);

        AdView adView = findViewById(R.id.adView);

        // Initiate a generic request to load it with an ad
        adView.loadAd(new AdRequest());

        updatePageScaleSummary();
        updatePageLayoutSummary();
        updatePageHorizontalAlign();
        updatePageVerticalAlign();
    }

    private void updatePageScaleSummary() {
        updateListSummary("image_fit", R.string.default_entry);
    }

    private void updatePageLayoutSummary() {
        updateListSummary("page_layout", R.string.default_page_layout_entry);
    }

    private void updatePageHorizontalAlign() {
        updateListSummary("hor_align", R.string.default_hor_align_entry);
    }

    private void updatePageVerticalAlign() {
        updateListSummary("vert_align", R.string.default_vert_align_entry);
    }

    private void updateListSummary(String key, int defaultEntryId) {
        // The key must name a ListPreference in R.xml.settings; if the default entry resource held
        // "1", the fallback summary would be entries[1].
        ListPreference listPref = (ListPreference) findPreference(key);
        String option = (String) listPref.getEntry();
        // getEntry returns null when nothing is stored, so the summary falls back to the entry at
        // the index kept in the list's default entry resource.
        if (option == null) {
            // Set to default
            option = (String) listPref.getEntries()[Integer
                    .parseInt(getResources().getString(defaultEntryId))];
        }
        listPref.setSummary(option);
    }

    private void updateCBRPath(String cbrPath) {

        // Unsupported paths are dropped silently; the commit also fires onSharedPreferenceChanged
        // on this activity.
        if (CBRFactory.isPathSupported(cbrPath)) {
            SharedPreferences.Editor editor = sPrefs.edit();
            editor.putString("cbrPath", cbrPath);
            editor.commit();

            ButtonPreference customPref = (ButtonPreference) findPreference("customPref");
            if (customPref != null) {
                customPref.updatePath(cbrPath);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The manager was pointed at the same file name in onCreate, so this removes the listener
        // registered there.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // All four summaries are refreshed whatever key changed.
        updatePageScaleSummary();
        updatePageLayoutSummary();
        updatePageHorizontalAlign();
        updatePageVerticalAlign();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_PICTURE);
    }

    private static final int SELECT_PICTURE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are not checked; any returned intent with a URI is resolved
        // to a file path.
        if (data != null) {
            Uri selectedUri = data.getData();

            if (selectedUri != null) {
                String[] filePathColumn = {
                        MediaStore.Images.Media.DATA
                };
                Cursor cursor = getContentResolver().query(selectedUri,
                        filePathColumn, null, null, null);
                // Reads the DATA column of the first row as the file path.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = cursor.getString(columnIndex);
                cursor.close();
                updateCBRPath(filePath);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same DATA-column lookup through managedQuery; getColumnIndexOrThrow throws if the column is
     * absent.
     */
    public String getPath(Uri uri) {
        String[] projection = {
                MediaStore.Images.Media.DATA
        };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}

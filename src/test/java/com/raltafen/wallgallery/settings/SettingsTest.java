/*
 * Runs the settings activity with a picture path already stored in the wallcomic_settings
 * preferences. It checks the summaries shown by the list options and the picture text under the
 * button. It also checks that a picker result, returned through the MediaStoreProvider URI that
 * Preview.pick hands back, updates the stored path only when the file is supported and the pick
 * was not cancelled.
 */
package com.raltafen.wallgallery.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;

import com.raltafen.wallgallery.Preview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    SharedPreferences prefs;

    @Before
    public void choosePicture() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("wallcomic_settings", Context.MODE_PRIVATE);
        // Runs before each test, so each test starts with first.cbz as the chosen picture.
        prefs.edit().putString("cbrPath", "/sdcard/Comics/first.cbz").commit();
    }

    static String summary(WallGallerySettingsActivity activity, String key) {
        return activity.findPreference(key).getSummary().toString();
    }

    static String shownPicture(WallGallerySettingsActivity activity) {
        // The button's text is read only after layOut, which idles the main looper and lays the
        // window out.
        Preview.layOut(activity);
        return ((ButtonPreference) activity.findPreference("customPref")).txt.getText().toString();
    }

    @Test
    public void listsShowTheirEntryAsSummary() {
        WallGallerySettingsActivity activity = Robolectric.setupActivity(WallGallerySettingsActivity.class);
        // Before any change, each list shows its default entry: Height, Two pages, Left, Center.
        assertEquals("Height", summary(activity, "image_fit"));
        assertEquals("Two pages", summary(activity, "page_layout"));
        assertEquals("Left", summary(activity, "hor_align"));
        assertEquals("Center", summary(activity, "vert_align"));

        ((ListPreference) activity.findPreference("page_layout")).setValue("one");
        ((ListPreference) activity.findPreference("vert_align")).setValue("bottom");
        assertEquals("One page", summary(activity, "page_layout"));
        assertEquals("Bottom", summary(activity, "vert_align"));
        // Setting other lists leaves the summary of image_fit unchanged.
        assertEquals("Height", summary(activity, "image_fit"));
    }

    @Test
    public void pickedPictureIsSavedAndShownUnderTheButton() {
        WallGallerySettingsActivity activity = Robolectric.setupActivity(WallGallerySettingsActivity.class);
        // The text shows the file name after "picture: ", without its folders.
        assertEquals("picture: first.cbz", shownPicture(activity));
        Intent request = Preview.pick(activity, Activity.RESULT_OK,
                new Intent().setData(Preview.MediaStoreProvider.add("/sdcard/Comics/second.ZIP")));
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // The picked path is stored exactly as given, so the upper-case .ZIP is kept and accepted.
        assertEquals("/sdcard/Comics/second.ZIP", prefs.getString("cbrPath", null));
        assertEquals("picture: second.ZIP", shownPicture(activity));
    }

    @Test
    public void unsupportedOrCancelledPickLeavesThePicture() {
        WallGallerySettingsActivity activity = Robolectric.setupActivity(WallGallerySettingsActivity.class);
        Preview.pick(activity, Activity.RESULT_OK,
                new Intent().setData(Preview.MediaStoreProvider.add("/sdcard/Comics/notes.txt")));
        Preview.pick(activity, Activity.RESULT_CANCELED, null);
        // Neither the rejected .txt pick nor the cancelled pick, which has null data, changes the
        // stored path.
        assertEquals("/sdcard/Comics/first.cbz", prefs.getString("cbrPath", null));
        // The text under the button keeps the first picture too.
        assertEquals("picture: first.cbz", shownPicture(activity));
    }
}

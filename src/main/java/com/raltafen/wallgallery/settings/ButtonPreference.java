/*
 * Preference whose view is a vertical layout with a titled button in a bundled font and a caption
 * showing the file name from the stored "cbrPath". Clicks go to the settings activity's static
 * instance, which must be assigned before this view is built.
 */
package com.raltafen.wallgallery.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class ButtonPreference extends Preference {

    public ButtonPreference(Context context) {
        super(context);
    }

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Button button;
    public TextView txt;
    public View layout;

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        layout = ll;

        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setMargins(5, 7, 5, 1);

        LinearLayout.LayoutParams txtLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        txtLayout.setMargins(2, 0, 0, 6);

        button = new Button(getContext());
        button.setText(getTitle());
        button.setTextSize(18);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Walkway_Bold.ttf");
        button.setTypeface(typeface);
        button.setLayoutParams(buttonLayout);
        // The listener comes from a static field, so it is null unless
        // WallGallerySettingsActivity.onCreate has already run.
        button.setOnClickListener(WallGallerySettingsActivity.instance);

        txt = new TextView(getContext());
        txt.setLayoutParams(txtLayout);
        txt.setTextSize(12);

        SharedPreferences sPrefs = getContext().getSharedPreferences("wallcomic_settings", Context.MODE_PRIVATE);
        // Fills the caption from the stored path; with no stored value the default "" leaves the
        // caption as "picture: ".
        updatePath(sPrefs.getString("cbrPath", ""));
        
        ll.addView(button);
        ll.addView(txt);

        ll.setId(android.R.id.widget_frame);
        return ll;
    }

    /**
     * Relies on txt and layout made in onCreateView, so it only works after the view exists; a
     * null path shows an empty name.
     */
    public void updatePath(String cbrPath) {
        String fileName = "";
        if (cbrPath != null) {
            File file = new File(cbrPath);
            fileName = file.getName();
        }
        txt.setText("picture: " + fileName);
        txt.forceLayout();
        layout.forceLayout();

    }
}

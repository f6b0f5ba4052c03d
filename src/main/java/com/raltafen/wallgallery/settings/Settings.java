/*
 * Preference activity that makes its preference manager read and write the "wallcomic_settings"
 * file.
 */
package com.raltafen.wallgallery.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
 
        super.onCreate(savedInstanceState);
  
        // set name of SharedPreference file
        getPreferenceManager().setSharedPreferencesName("wallcomic_settings");

    }
}

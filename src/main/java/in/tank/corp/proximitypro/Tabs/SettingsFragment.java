/*
 * Loads the preference screen from R.xml.preferences into this tab; the framework stores its
 * values in the app's default shared preferences, which MainActivity and the tests read.
 */
package in.tank.corp.proximitypro.Tabs;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import in.tank.corp.proximitypro.R;

/**
 * Settings tab: a switch for each gesture feature and the notification icon dialog.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

/*
 * Shows the settings screen, with a preference fragment built from root_preferences. While
 * resumed, the fragment listens for preference changes and keeps the theme list's summary set to
 * the label of the stored theme value. On Android M and below, it also warns that a new theme
 * takes effect only after a relaunch.
 */
package quick.nnkhire.quickpercentage;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enables the up arrow on the action bar when one is present.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
        SharedPreferences preferences;

        @Override
        public void onPause() {
            super.onPause();
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            preferences = getPreferenceManager().getSharedPreferences();
            // Registration here is paired with unregistration in onPause and onStop. preferences is
            // assigned only here, and those methods use it.
            preferences.registerOnSharedPreferenceChangeListener(this);
            final ListPreference listPreference = getPreferenceScreen().findPreference("key_theme");
            // "0" is the default when no theme has been stored yet, which maps to the first label.
            listPreference.setSummary(getThemeLabel(preferences.getString("key_theme", "0")));
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Preference pref = getPreferenceScreen().findPreference(key);
            // Only theme changes update a summary. Other keys, or keys not on this screen, are
            // ignored.
            if (pref != null && key.equals("key_theme")) {
                pref.setSummary(getThemeLabel(sharedPreferences.getString(key, "0")));
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    Toast.makeText(getContext(), "Selected theme will be applied when you relaunch the app", Toast.LENGTH_LONG).show();
                }
            }
        }

        private String getThemeLabel(String prefString) {
            // The stored value must be numeric. Values 0 to 2 pick the matching entry of
            // theme_label, and any other number returns an empty label.
            int themeValue = Integer.parseInt(prefString);
            String[] list = getResources().getStringArray(R.array.theme_label);
            switch (themeValue) {
                case 0:
                    return list[0];
                case 1:
                    return list[1];
                case 2:
                    return list[2];
            }
            return "";
        }

        @Override
        public void onStop() {
            super.onStop();
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}

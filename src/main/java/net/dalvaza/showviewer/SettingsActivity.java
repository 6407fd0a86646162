/*
 * Shows the settings screen: onCreate inflates the layout and, on a fresh start, puts a
 * SettingsFragment into the R.id.settings container, and that fragment fills itself from
 * R.xml.root_preferences.
 */
package net.dalvaza.showviewer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import net.dalvaza.showviewer.databinding.SettingsActivityBinding;

/**
 * The settings screen. It writes the default SharedPreferences, which MainActivity listens to.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsActivityBinding binding = SettingsActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Only when there is no saved state: after a recreation the fragment manager restores the
        // fragment it had, and replacing it again would build a second one for nothing.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}

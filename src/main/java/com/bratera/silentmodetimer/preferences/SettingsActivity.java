/*
 * Hosts PreferencesFragment as the whole content view and answers its pro-status query from the
 * launching intent's proVersion extra.
 */
package com.bratera.silentmodetimer.preferences;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import theming.ActivityThemer;

public class SettingsActivity extends AppCompatActivity implements PreferencesFragment.SettingsInterface {

    private boolean proVersion = false;

    @Override
    public boolean isProVersion() {
        return proVersion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityThemer.applyTheme(this, 1);
        super.onCreate(savedInstanceState);

        Bundle extras  = getIntent().getExtras();
        // The launching intent must carry extras; the flag is read before the fragment is added,
        // so the fragment's queries see it.
        this.proVersion = extras.getBoolean("proVersion", false);

        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new PreferencesFragment()).commit();
    }
}

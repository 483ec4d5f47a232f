/*
 * Builds the settings screen from R.xml.preferences and adjusts it for the host's pro status and
 * the platform level. The host activity must implement SettingsInterface, which onAttach checks
 * before onCreatePreferences queries it. While the fragment is resumed, a shared-preference
 * listener refreshes the haptic feedback summary whenever that key changes.
 */
package com.bratera.silentmodetimer.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.bratera.silentmodetimer.R;

public class PreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SettingsInterface settingsInterface;

    private void updateSilentButtonPreference() {
        ListPreference pref = findPreference("pref_silentButtonAction");
        if (pref == null)
            return;

        // Below API 23 the silent button action is hidden entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pref.setVisible(false);
        }

        // Non-pro users are locked to the value "1", which setValue also stores, overriding any
        // earlier choice.
        if (!settingsInterface.isProVersion())  {
            pref.setEnabled(false);
            pref.setValue("1");
        }
    }

    private void updateHapticFeedbackSummary(SharedPreferences sharedPreferences) {
        Preference pref = findPreference("pref_hapticFeedback");
        String[] entryValues = getResources().getStringArray(R.array.pref_hapticFeedback_entries);
        // The stored string must parse to an index into the entries array, with "0" (the first
        // entry) when unset; for example, "2" shows entries[2]. A non-numeric or out-of-range
        // value throws.
        String summary =  entryValues[Integer.valueOf(sharedPreferences.getString("pref_hapticFeedback","0"))];

        // The chosen entry goes in brackets on its own line above the fixed summary text.
        pref.setSummary("[ " + summary + " ]" + System.getProperty("line.separator") + getResources().getString(R.string.pref_hapticFeedback_summary));
    }

    private void updateAutoClosePreference() {
        DisabledAppearanceCheckboxPreference pref = findPreference("pref_auto_close");
        // Runs after onAttach, so settingsInterface is already set; setProEnabled also triggers
        // the rebind that applies the locked look.
        pref.setDisabledMessage(getActivity().getString(R.string.pref_proVersion_availableProVersionOnlyMessage));
        pref.setProEnabled(settingsInterface.isProVersion());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is held only while the fragment is active, paired with registration in onResume.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);

        updateHapticFeedbackSummary(getPreferenceManager().getSharedPreferences());
        updateSilentButtonPreference();
        updateAutoClosePreference();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored, since only the haptic summary is built from a stored value.
        if (key.equals("pref_hapticFeedback")) {
            updateHapticFeedbackSummary(sharedPreferences);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            settingsInterface = (SettingsInterface)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SettingsInterface");
        }
    }

    public interface SettingsInterface {
        boolean isProVersion();
    }
}

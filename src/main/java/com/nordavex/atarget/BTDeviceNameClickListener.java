/*
 * Opens a target-search screen when a preference is clicked. The settings fragment passed in
 * supplies the host activity, which launches FindTargetActivity and receives its result.
 */
package com.nordavex.atarget;

import android.content.Intent;
import android.preference.Preference;

class BTDeviceNameClickListener implements Preference.OnPreferenceClickListener
{
    final SettingsActivity.PrefsCommFragment fragment;

    BTDeviceNameClickListener(SettingsActivity.PrefsCommFragment prefsCommFragment) {
        this.fragment = prefsCommFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent serverIntent = new Intent(SettingsActivity.ThisActContext, FindTargetActivity.class);
        // The result arrives in the host activity's onActivityResult with request code 3.
        this.fragment.getActivity().startActivityForResult(serverIntent, 3);
        return true;
    }
}

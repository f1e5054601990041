/*
 * Keeps preference summaries current when an edit-text time value changes. The edited preference's
 * summary becomes the new value plus a fixed suffix, and a UI-thread task then rebuilds the shared
 * time summary from one of two time fields.
 */
package com.nordavex.atarget;

import android.preference.EditTextPreference;
import android.preference.Preference;

class EditTextPrefTimeListener implements Preference.OnPreferenceChangeListener
{
    private final EditTextPreference editPreference;
    private final String text;
    
    EditTextPrefTimeListener(final EditTextPreference preference, final String text) {
        this.editPreference = preference;
        this.text = text;
    }
    
    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // A null newValue would throw here, before any try block.
        final String value = newValue.toString();
        this.editPreference.setSummary(value + this.text);
    	Boolean retval = true;
        try {
			// Refresh the time summary according to the selected time mode
			SettingsActivity.runOnUI(new Runnable() { 
				@Override 
				public void run() { 

					try
					{
			    		// A value of "0" selects the first time field; any other value selects the
			    		// second.
			    		if(SettingsActivity.m_cas_preferences.getValue().equals("0"))
			    		{	
			    			SettingsActivity.m_cas_preferences.setSummary(SettingsActivity.m_cas1_preference.getText()+" "+SettingsActivity.GetResString(R.string.text_sek));
			    		}
			    		else
			    		{
			    			SettingsActivity.m_cas_preferences.setSummary(SettingsActivity.m_cas2_preference.getText()+" "+SettingsActivity.GetResString(R.string.text_sek));
			    		}							
					}
					catch (Exception e)
					{
						String err = "" + e.getMessage();
					}					

				}
			});

			// The change is always accepted, so the new value is stored.
			return retval; 			
        }
        catch (Exception e)
		{
			String err = e.getMessage().toString();
		}        
		
        return retval;
    }
}

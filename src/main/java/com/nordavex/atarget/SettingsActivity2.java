/*
 * Builds the app's settings screen, either as one long list of preference groups or, on
 * extra-large screens from Honeycomb on, as headers loaded from R.xml.pref_headers. In the
 * single-list path, onPostCreate applies the stored language and then calls
 * setupSimplePreferencesScreen. That method loads each group's XML, binds summaries to values, and
 * wires listeners that enable or disable the target fields and keep the three transport checkboxes
 * exclusive. It also fills the target and sound lists by scanning MainActivity.APP_DIR for .terc
 * and .wav files. Preferences, lists and SharedPreferences live in static fields shared by the
 * activity and its fragments, so each lookup must run before the helpers that read those fields.
 */
package com.nordavex.atarget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Xml;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SettingsActivity2 extends PreferenceActivity {

	  /**
	   * Runs after onCreate, so the activity exists when the language, title and preference screen
	   * are set up here in that order.
	   */
	  @Override
	  protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	    
	    // The stored language id is read as a string with "2" as its default and handed to
	    // MainActivity.GetInt together with the fallback 2.
	    LANG_ID=MainActivity.GetInt(MainActivity.ReadFromIni("LangID","2"),2);
	    MainActivity.NastavitJazyk(this, LANG_ID);
	    // A MainActivity instance is created here only so its GetResString1 can supply the
	    // localized title.
	    _main=new MainActivity();
	    setTitle(_main.GetResString1(LANG_ID, R.string.title_activity_settings));
	    // Must be assigned before setupSimplePreferencesScreen, because NactiTerc and GetResString
	    // read this static context when loading targets or building error messages.
	    context = getApplicationContext();
	    
	    setupSimplePreferencesScreen();
	    
	    // add Button to the footer (BUTTON INTERACTION) 
	    Button buttonOK = new Button(this); 
	    // The footer button sits below the preference list, and its listener returns RESULT_OK to
	    // whoever started this activity.
	    buttonOK.setText(R.string.btnOK); 
	    buttonOK.setOnClickListener(startListener); 
	    setListFooter(buttonOK); 
	    
	    ThisActContext=this;
	}
  
	/** 
	  * Closes the settings and returns RESULT_OK to the caller.
	  */ 
	  public View.OnClickListener startListener = new View.OnClickListener() { 
	  @Override 
	  public void onClick(View arg0) { 
	    // The result intent carries no extras; values changed on the screen have already been
	    // written to the default SharedPreferences by the framework.
	    Intent returnIntent = new Intent();
	    setResult(RESULT_OK,returnIntent); 
	    finish(); 
	  } 
	}; 
	
	/**
	 * Shows the simplified settings UI if the device configuration if the
	 * device configuration dictates that a simplified, single-pane UI should be
	 * shown.
	 */
	@SuppressWarnings("deprecation")
	private void setupSimplePreferencesScreen() {
		// When this is false (multi-pane), nothing is added here and the header fragments below
		// supply the groups instead.
		if (isSimplePreferences(this)) {
			// In the simplified UI, fragments are not used at all and we instead
			// use the older PreferenceActivity APIs.

			// Add 'general' preferences.
			
			if(sharedpref==null)
				sharedpref = PreferenceManager.getDefaultSharedPreferences(this);
			prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();

			// Each addPreferencesFromResource call appends to the same screen, so later
			// findPreference calls can reach keys from any group loaded so far.
			addPreferencesFromResource(R.xml.general_preferences);
			// Bind the summaries of EditText/List/Dialog/Ringtone
			// preferences to their values. When their values change, their
			// summaries are updated to reflect the new value, per the Android
			// Design guidelines.
	    	bindPreferenceSummaryToValue(findPreference("lang_preferences"));
			
			// Add 'target' preferences
			addPreferencesFromResource(R.xml.target_preferences);
			// Each key must exist in the XML just loaded, because findPreference returns null
			// otherwise and bindPreferenceSummaryToValue dereferences its argument.
			bindPreferenceSummaryToValue(findPreference("target_file_preferences"));
	    	bindPreferenceSummaryToValue(findPreference("target_shoot_place"));
	    	bindPreferenceSummaryToValue(findPreference("target_ZasahJe"));
	    	bindPreferenceSummaryToValue(findPreference("target_max_size_preference"));
	    	bindPreferenceSummaryToValue(findPreference("target_stred_x_preference"));
	    	bindPreferenceSummaryToValue(findPreference("target_stred_y_preference"));
	    	bindPreferenceSummaryToValue(findPreference("target_prum_strely"));
	    	bindPreferenceSummaryToValue(findPreference("target_presnost_mm"));
	    	bindPreferenceSummaryToValue(findPreference("target_presnost_px"));
    	    
	    	
	    	  // These references are kept in static fields so the listeners installed by
	    	  // SetTargetPref can enable or disable sibling fields later.
	    	  m_target_ZasahJe   = (EditTextPreference) getPreferenceScreen().findPreference("target_ZasahJe");
	    	  m_target_max_size   = (EditTextPreference) getPreferenceScreen().findPreference("target_max_size_preference");
	    	  m_target_stred_x   = (EditTextPreference) getPreferenceScreen().findPreference("target_stred_x_preference");
	    	  m_target_stred_y   = (EditTextPreference) getPreferenceScreen().findPreference("target_stred_y_preference");
	    	  m_ZasahNezasahTerc   = (CheckBoxPreference)getPreferenceScreen().findPreference("target_ZasahNezasahTerc");
	    	  m_TercHitMiss   = (CheckBoxPreference)getPreferenceScreen().findPreference("target_HitMiss");
	    	  
	    			  // m_target_preferences must be set before SetTargetPref attaches its
	    			  // listener and before NactiNazvyTercu replaces its entries.
	    			  m_target_preferences = (ListPreference)findPreference("target_file_preferences");
	    		  SetTargetPref();
	    			  
	    		  // Replaces whatever entries the XML defined with the targets found on disk, and
	    		  // shows the stored target's display name as the summary.
	    		  NactiNazvyTercu();

	    		  // The initial enabled state follows the same rules as the listeners: with
	    		  // HitMiss checked, all five are disabled. Otherwise, with ZasahNezasahTerc
	    		  // checked, only the four edit fields are disabled; with both unchecked,
	    		  // everything is enabled.
	    		  if(m_TercHitMiss.isChecked()){
	    			  m_ZasahNezasahTerc.setEnabled(false);
	    			  m_target_ZasahJe.setEnabled(false);
	    			  m_target_max_size.setEnabled(false);
	    			  m_target_stred_x.setEnabled(false);
	    			  m_target_stred_y.setEnabled(false);
	    		  }else{
	    			  m_ZasahNezasahTerc.setEnabled(true);
	    			  if(m_ZasahNezasahTerc.isChecked()){
	    	    			  m_target_ZasahJe.setEnabled(false);
	    	    			  m_target_max_size.setEnabled(false);
	    	    			  m_target_stred_x.setEnabled(false);
	    	    			  m_target_stred_y.setEnabled(false);
	    			  }else{
	    	    			  m_target_ZasahJe.setEnabled(true);
	    	    			  m_target_max_size.setEnabled(true);
	    	    			  m_target_stred_x.setEnabled(true);
	    	    			  m_target_stred_y.setEnabled(true);
	    			  }
	    		  }
			// Add 'communication' preferences.
			FindSerialActivity.showactivity=true;
			addPreferencesFromResource(R.xml.serialcom_dependencies);
		    // Serial-port preferences are bound only when MainActivity.POVOLIT_COM is set; with it
		    // false, m_chbCOM is not looked up here, and SetCheckBoxPref's listener checks the
		    // flag before touching it.
		    if(MainActivity.POVOLIT_COM){
		    	bindPreferenceSummaryToValue(findPreference("prefBaudrate"));
		    }
		    bindPreferenceSummaryToValue(findPreference("pref_tcpip"));
		    bindPreferenceSummaryToValue(findPreference("pref_tcpport"));
		    m_chbIP   = (CheckBoxPreference)getPreferenceScreen().findPreference("prefTCPComm");
		    m_chbBT   = (CheckBoxPreference)getPreferenceScreen().findPreference("prefBTComm");
		    
		    if(MainActivity.POVOLIT_COM){
		    	m_chbCOM = (CheckBoxPreference)getPreferenceScreen().findPreference("prefSerComm");
		    	SetCheckBoxPref(m_chbCOM);
		    	m_SerPortName=(PreferenceScreen) getPreferenceScreen().findPreference("prefSerCommName");
		    	// The port name summary comes from the "CommPort" key and is empty when nothing
		    	// was stored.
		    	if (sharedpref != null){
		    		String s=sharedpref.getString("CommPort", "");
		    		m_SerPortName.setSummary(s);	
		    	}
		    }
		    
      		// The three checkbox fields are read by each listener at click time, so all of them
      		// must be assigned before any checkbox is clicked.
      		SetCheckBoxPref(m_chbIP);
      		SetCheckBoxPref(m_chbBT);
      		// Passing this activity makes FindTargetActivity's result arrive in this class's
      		// onActivityResult.
      		SetBTPref((PreferenceScreen) getPreferenceScreen().findPreference("prefBTDevName"), this);
			
			// Add 'sound' preferences.
			addPreferencesFromResource(R.xml.sound_preferences);
	    	bindPreferenceSummaryToValue(findPreference("sound_file_preferences"));

      			  // Summary updates use an empty suffix, so the summary shows the bare .wav file
      			  // name.
      			  m_sound_preferences = (ListPreference)findPreference("sound_file_preferences");
      		SetListPrefSound(m_sound_preferences,"");
      		
      		// Entries and values are both file names found in APP_DIR, replacing those from the
      		// XML.
      		NactiNazvyZvuku();
      		
			// Add 'time' preferences.
			addPreferencesFromResource(R.xml.time_preferences);
			bindPreferenceSummaryToValue(findPreference("mode_preferences"));
			bindPreferenceSummaryToValue(findPreference("mode_cas_preferences"));
	    	bindPreferenceSummaryToValue(findPreference("mode_cas1_preference"));
	    	bindPreferenceSummaryToValue(findPreference("mode_cas2_preference"));
	    	bindPreferenceSummaryToValue(findPreference("mode_min_cas_preference"));
	    	
			// Add 'save' preferences.
			addPreferencesFromResource(R.xml.save_preferences);
		}

	}

	/**
	 * Only the result code is checked, not request code 3; a RESULT_BT_DEVICE result must carry
	 * the EXTRA_DEVICE_ADDRESS string.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == FindTargetActivity.RESULT_BT_DEVICE)
			SettingsActivity.SetBTDeviceName(data.getStringExtra(FindTargetActivity.EXTRA_DEVICE_ADDRESS));
	}

	// Bluetooth terc: vybira se ve FindTargetActivity, ulozi a ukaze ho SettingsActivity.SetBTDeviceName
	private static void SetBTPref(PreferenceScreen bt, final Activity act) {
		// The same PreferenceScreen is stored both here and in SettingsActivity, so
		// SettingsActivity.SetBTDeviceName can update it when a device is chosen.
		m_BTname = bt;
		SettingsActivity.m_BTname = bt;
		// SettingsActivity's shared preferences field is overwritten with the default preferences
		// before it is read, so the stored "prefBTDevName" (or "" if none) is shown right away.
		SettingsActivity.sharedpref = PreferenceManager.getDefaultSharedPreferences(act);
		SettingsActivity.SetBTDeviceName(SettingsActivity.sharedpref.getString("prefBTDevName", ""));
		bt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Request code 3 tags the device-picker launch; returning true marks the click as
				// handled.
				act.startActivityForResult(new Intent(act, FindTargetActivity.class), 3);
				return true;
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	public boolean onIsMultiPane() {
		// Since isSimplePreferences is already true on any screen that is not extra-large, this
		// reduces to an extra-large screen on API 11 or later; a normal phone on API 19 gives
		// false.
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	private static boolean isXLargeTablet(Context context) {
		// Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size class, and the size
		// constants are ordered, so >= XLARGE matches extra-large screens.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Determines whether the simplified settings UI should be shown. This is
	 * true if it is forced, on devices older than Android 3.0, or on devices
	 * without an extra-large screen.
	 */
	private static boolean isSimplePreferences(Context context) {
		// ALWAYS_SIMPLE_PREFS is false, so the result depends only on the API level and the screen
		// size.
		return ALWAYS_SIMPLE_PREFS
				|| Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				|| !isXLargeTablet(context);
	}

	/** {@inheritDoc} */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBuildHeaders(List<Header> target) {
		// In single-list mode no headers are added, so the activity shows its own preference list
		// instead of a header list.
		if (!isSimplePreferences(this)) {
			loadHeadersFromResource(R.xml.pref_headers, target);
		}
	}

	/**
	 * A preference value change listener that updates the preference's summary
	 * to reflect its new value.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			// The value arrives as an Object; for a value read by bindPreferenceSummaryToValue it
			// is the stored string, or "" when the key is unset.
			String stringValue = value.toString();

			if (preference instanceof ListPreference) {
				// For list preferences, look up the correct display value in
				// the preference's 'entries' list.
				ListPreference listPreference = (ListPreference) preference;
				// findIndexOfValue returns -1 when the value is not among the entry values; for
				// example, a stored target file that is not listed leaves the summary null.
				int index = listPreference.findIndexOfValue(stringValue);

				// Set the summary to reflect the new value.
				preference
						.setSummary(index >= 0 ? listPreference.getEntries()[index]
								: null);

			} else {
				// For all other preferences, set the summary to the value's
				// simple string representation.
				preference.setSummary(stringValue);
			}
			// Returning true lets the framework store the new value after the summary has been
			// updated.
			return true;
		}
	};

	/**
	 * Binds a preference's summary to its value. More specifically, when the
	 * preference's value is changed, its summary (line of text below the
	 * preference title) is updated to reflect the value. The summary is also
	 * immediately updated upon calling this method. The exact display format is
	 * dependent on the type of preference.
	 * 
	 * @see #sBindPreferenceSummaryToValueListener
	 */
	private static void bindPreferenceSummaryToValue(Preference preference) {
		// Set the listener to watch for value changes.
		preference
				.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		// Trigger the listener immediately with the preference's
		// current value.
		sBindPreferenceSummaryToValueListener.onPreferenceChange(
				preference,
				PreferenceManager.getDefaultSharedPreferences(
						preference.getContext()).getString(preference.getKey(),
						""));
	}

	/**
	 * This fragment shows general preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class PrefsLangFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			      try {
			        super.onCreate(savedInstanceState);
	     			addPreferencesFromResource(R.xml.general_preferences);
	    	     	// Summaries are bound only for keys that this fragment's XML defines.
	    	     	bindPreferenceSummaryToValue(findPreference("lang_preferences"));
	     	     	bindPreferenceSummaryToValue(findPreference("mode_preferences"));
			      } catch(Exception e) {
			        String err = e.getMessage().toString();
			      }
	    }

	}

	/**
	 * This fragment shows time preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class PrefsModeFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			      try {
			        super.onCreate(savedInstanceState);
	    			addPreferencesFromResource(R.xml.time_preferences);
					// Same time-group bindings as the single-list path.
					bindPreferenceSummaryToValue(findPreference("mode_preferences"));
			    	bindPreferenceSummaryToValue(findPreference("mode_cas_preferences"));
			    	bindPreferenceSummaryToValue(findPreference("mode_cas1_preference"));
			    	bindPreferenceSummaryToValue(findPreference("mode_cas2_preference"));
			    	bindPreferenceSummaryToValue(findPreference("mode_min_cas_preference"));
			      } catch(Exception e) {
			        String err = e.getMessage().toString();
			      }
	    }
	}


	/**
	 * This fragment shows target preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class PrefsTargetFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			      try {
			        // Mirrors the target setup in setupSimplePreferencesScreen, writing into the
			        // same static fields, so the most recently created screen owns them.
			        super.onCreate(savedInstanceState);
	    			addPreferencesFromResource(R.xml.target_preferences);
	 				bindPreferenceSummaryToValue(findPreference("target_file_preferences"));
	 		    	bindPreferenceSummaryToValue(findPreference("target_shoot_place"));
	 		    	bindPreferenceSummaryToValue(findPreference("target_ZasahJe"));
	 		    	bindPreferenceSummaryToValue(findPreference("target_max_size_preference"));
	 		    	bindPreferenceSummaryToValue(findPreference("target_stred_x_preference"));
	 		    	bindPreferenceSummaryToValue(findPreference("target_stred_y_preference"));
	 		    	bindPreferenceSummaryToValue(findPreference("target_prum_strely"));
	 		    	bindPreferenceSummaryToValue(findPreference("target_presnost_mm"));
	 		    	bindPreferenceSummaryToValue(findPreference("target_presnost_px"));
	 		    	m_ZasahNezasahTerc   = (CheckBoxPreference)getPreferenceScreen().findPreference("target_ZasahNezasahTerc");
	    		    m_target_ZasahJe   = (EditTextPreference) getPreferenceScreen().findPreference("target_ZasahJe");
	    	    	m_target_max_size   = (EditTextPreference) getPreferenceScreen().findPreference("target_max_size_preference");
	    	        m_target_stred_x   = (EditTextPreference) getPreferenceScreen().findPreference("target_stred_x_preference");
	    	        m_target_stred_y   = (EditTextPreference) getPreferenceScreen().findPreference("target_stred_y_preference");
	    	        m_TercHitMiss   = (CheckBoxPreference)getPreferenceScreen().findPreference("target_HitMiss");
	    	  
	    	        // Same three-state enable rule as the single-list path, applied before the
	    	        // change listeners are attached below.
	    	        if(m_TercHitMiss.isChecked()){
	    	        	  m_ZasahNezasahTerc.setEnabled(false);
	    	    		  m_target_ZasahJe.setEnabled(false);
	    	    		  m_target_max_size.setEnabled(false);
	    	    		  m_target_stred_x.setEnabled(false);
	    	    		  m_target_stred_y.setEnabled(false);
	    	    	}else{
	    	    		  m_ZasahNezasahTerc.setEnabled(true);
	    	    		  if(m_ZasahNezasahTerc.isChecked()){
	    	    			  m_target_ZasahJe.setEnabled(false);
	    	    			  m_target_max_size.setEnabled(false);
	    	    			  m_target_stred_x.setEnabled(false);
	    	    			  m_target_stred_y.setEnabled(false);
	    	    		  }else{
	    	    			  m_target_ZasahJe.setEnabled(true);
	    	    			  m_target_max_size.setEnabled(true);
	    	    			  m_target_stred_x.setEnabled(true);
	    	    			  m_target_stred_y.setEnabled(true);
	    	    		  }
	    	    	}
	            		// Assigned just before SetTargetPref and NactiNazvyTercu, which both read
	            		// this static field.
	            		m_target_preferences = (ListPreference)findPreference("target_file_preferences");
	                SetTargetPref();
	                
	                NactiNazvyTercu();
			      } catch(Exception e) {
			        String err = e.getMessage().toString();
			      }
	    }
	}

	/**
	 * This fragment shows sound preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class PrefsSoundFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			      try {
			        super.onCreate(savedInstanceState);
	    			// No summary binding is done for the sound list here; NactiNazvyZvuku sets the
	    			// summary from the stored value, and SetListPrefSound updates it on change.
	    			addPreferencesFromResource(R.xml.sound_preferences);
		    			  m_sound_preferences = (ListPreference)findPreference("sound_file_preferences");
		    		  SetListPrefSound(m_sound_preferences,"");   
		    		  NactiNazvyZvuku();     
			      } catch(Exception e) {
			        String err = e.getMessage().toString();
			      }
	    }
	}

	/**
	 * This fragment shows serial port preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class PrefsCommFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			      try {
			        super.onCreate(savedInstanceState);
	    			// Same order as the single-list path: load the XML, bind summaries, look up
	    			// the checkboxes, then attach listeners.
	    			FindSerialActivity.showactivity=true;
	    			addPreferencesFromResource(R.xml.serialcom_dependencies);
	       		    if(MainActivity.POVOLIT_COM){
	        	      bindPreferenceSummaryToValue(findPreference("prefBaudrate"));
	        	    }
	      		    bindPreferenceSummaryToValue(findPreference("pref_tcpip"));
	      		    bindPreferenceSummaryToValue(findPreference("pref_tcpport"));
	    		    m_chbIP   = (CheckBoxPreference)getPreferenceScreen().findPreference("prefTCPComm");
	    	    	if(MainActivity.POVOLIT_COM){
	    	    	    m_chbCOM = (CheckBoxPreference)getPreferenceScreen().findPreference("prefSerComm");
	    	    	    m_SerPortName=(PreferenceScreen) getPreferenceScreen().findPreference("prefSerCommName");
	    	        	// sharedpref is assigned only in setupSimplePreferencesScreen, so in
	    	        	// multi-pane mode it can still be null here and the port summary is left
	    	        	// as the XML defines it.
	    	        	if (sharedpref != null){
	    	        		String s=sharedpref.getString("CommPort", "");
	    	        		m_SerPortName.setSummary(s);	
	    	        	}
	    	    	}
	    		    
	    	      	// m_chbBT must be set before SetCheckBoxPref runs, because each checkbox
	    	      	// listener unchecks the other transports through these static fields.
	    	      	m_chbBT   = (CheckBoxPreference)getPreferenceScreen().findPreference("prefBTComm");
	            	SetCheckBoxPref(m_chbIP);
	    	    	if(MainActivity.POVOLIT_COM){
	                	SetCheckBoxPref(m_chbCOM);
	                }
	            	SetCheckBoxPref(m_chbBT);
	            	// getActivity() is the hosting SettingsActivity2, so the picker's result
	            	// reaches onActivityResult above.
	            	SetBTPref((PreferenceScreen) getPreferenceScreen().findPreference("prefBTDevName"), getActivity());
			      } catch(Exception e) {
			        String err = e.getMessage().toString();
			      }
	    }
	}

	
	/**
	 * This fragment shows save preferences only. It is used when the
	 * activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class PrefsSaveFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			      try {
			        super.onCreate(savedInstanceState);
	    			// The save group needs no summary binding or listeners.
	    			addPreferencesFromResource(R.xml.save_preferences);
		    	    	
			      } catch(Exception e) {
			        String err = e.getMessage().toString();
			      }
	    }
	}

	/**
	 * Static preference references shared by the activity, its fragments and the static helpers;
	 * each new setup overwrites them.
	 */
	static  CheckBoxPreference m_chbIP,m_chbCOM,m_chbBT,m_ZasahNezasahTerc,m_TercHitMiss;
	static  ListPreference m_target_preferences,m_sound_preferences;
	static  EditTextPreference m_target_ZasahJe,m_target_max_size,m_target_stred_x,m_target_stred_y;
	/**
	 * Kept false, so the screen mode is decided by API level and screen size alone.
	 */
	private static final boolean ALWAYS_SIMPLE_PREFS = false;
	static  PreferenceScreen m_SerPortName,m_BTname;
	/**
	 * Assigned once in setupSimplePreferencesScreen and read by NactiNazvyTercu and the
	 * serial-port summary.
	 */
	static SharedPreferences sharedpref;
	static SharedPreferences.Editor prefs;
	/**
	 * Filled by NactiTerc. NAZVY_TERCU and SOUBORY_TERCU are appended together, so index i pairs a
	 * display name with its file. IMGSOUBORY_TERCU and VELIKOSTI_TERCU grow only when their
	 * attribute is present, so their indexes can differ from the other two.
	 */
	private static List<String> NAZVY_TERCU = new ArrayList<String>();
	private static List<String> IMGSOUBORY_TERCU = new ArrayList<String>();
	private static List<String> SOUBORY_TERCU = new ArrayList<String>();
	private static List<String> VELIKOSTI_TERCU = new ArrayList<String>();
	/**
	 * Per-instance language id, replaced in onPostCreate by the stored value.
	 */
	private int LANG_ID = 2; 

	/** * A context of the application (used to access application assets) */ private static Context context;
	private static Context ThisActContext;
	/**
	 * Set in onPostCreate to the instance used for the localized title.
	 */
	private static MainActivity _main;
	    // constructor 
		  public SettingsActivity2() { 
		  } 
	
	  /**
	   * Both listeners return false, so the framework does not store the value itself; setChecked
	   * applies and stores the new state, then the enable rule is reapplied.
	   */
	  private static void SetTargetPref() {
		  
	      SetListPrefTarget(m_target_preferences,"");
  	    
  	     // ZasahNezasahTerc checked disables the four edit fields, and unchecked re-enables them;
  	     // HitMiss is not consulted here, because ZasahNezasahTerc is disabled while HitMiss is
  	     // checked.
  	     m_ZasahNezasahTerc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	 			   @Override
	 			   public boolean onPreferenceChange(Preference preference, Object newValue) {
	  			  m_ZasahNezasahTerc.setChecked((Boolean) newValue);
	  			  if((Boolean) newValue){
	  				  m_target_ZasahJe.setEnabled(false);
	  				  m_target_max_size.setEnabled(false);
	  				  m_target_stred_x.setEnabled(false);
	  				  m_target_stred_y.setEnabled(false);
	  			  }else{
	  				  m_target_ZasahJe.setEnabled(true);
	  				  m_target_max_size.setEnabled(true);
	  				  m_target_stred_x.setEnabled(true);
					  m_target_stred_y.setEnabled(true);
	  			  }
	  			  return false; 
	  			  }
	 		    });
  	     
  	     // Checking HitMiss disables ZasahNezasahTerc and all four fields. Unchecking it
  	     // re-enables ZasahNezasahTerc and enables the four fields only if ZasahNezasahTerc is
  	     // unchecked; for example, unchecking HitMiss while ZasahNezasahTerc is checked leaves the
  	     // four fields disabled.
  	     m_TercHitMiss.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	 			   @Override
	 			   public boolean onPreferenceChange(Preference preference, Object newValue) {
	  			  m_TercHitMiss.setChecked((Boolean) newValue);
	  			  if((Boolean) newValue){
	  				  m_ZasahNezasahTerc.setEnabled(false);
	  				  m_target_ZasahJe.setEnabled(false);
	  				  m_target_max_size.setEnabled(false);
	  				  m_target_stred_x.setEnabled(false);
	  				  m_target_stred_y.setEnabled(false);
	  			  }else{
	  				  m_ZasahNezasahTerc.setEnabled(true);
	  				  if(m_ZasahNezasahTerc.isChecked()){
    	    			  m_target_ZasahJe.setEnabled(false);
    	    			  m_target_max_size.setEnabled(false);
    	    			  m_target_stred_x.setEnabled(false);
    	    			  m_target_stred_y.setEnabled(false);
	  				  }else{
	  					  m_target_ZasahJe.setEnabled(true);
	  					  m_target_max_size.setEnabled(true);
	  					  m_target_stred_x.setEnabled(true);
	  					  m_target_stred_y.setEnabled(true);
	  				  }
	  			  }
	  			  return false; 
	  			  }
	 		    });
	}	    
  	    	

  	    	
	  /**
	   * Rebuilds the target list from scratch: the four lists are cleared, each .terc file in
	   * APP_DIR is parsed by NactiTerc, and the collected names and file names become the list's
	   * entries and values.
	   */
	  private static void NactiNazvyTercu() {

		  try{
			  
	
	    	  if(NAZVY_TERCU!=null)
	    		  NAZVY_TERCU.clear();
	    	  if(IMGSOUBORY_TERCU!=null)
	    		  IMGSOUBORY_TERCU.clear();
	    	  if(SOUBORY_TERCU!=null)
	    		  SOUBORY_TERCU.clear();
	    	  if(VELIKOSTI_TERCU!=null)
	    		  VELIKOSTI_TERCU.clear();

	    	  File root = new File(MainActivity.APP_DIR, "");
	    	  // listFiles returns null when APP_DIR is not a readable directory; the loop then
	    	  // throws, the catch ends the method, and the entries from the XML stay in place.
	    	  File[] files = root.listFiles();
	    	  for (File f : files)
	    	  {
	    	    if(f.getName().endsWith(".terc")){ 
	    	        String tercname=f.getName(); 
	    	        NactiTerc(tercname);
	    	    }
	    	  }
	    	  if(NAZVY_TERCU!=null){
	    		  CharSequence[] cs1 = new CharSequence[NAZVY_TERCU.size()];
	    		  // Sized from SOUBORY_TERCU, which has the same length as NAZVY_TERCU because
	    		  // NactiTerc appends to both together.
	    		  CharSequence[] cs2 = new CharSequence[SOUBORY_TERCU.size()];
	    		  for (int i = 0; i < NAZVY_TERCU.size(); i++) {
	    		   cs1[i] = NAZVY_TERCU.get(i);
	    		   cs2[i] = SOUBORY_TERCU.get(i);
	    		  }  
 	    		  m_target_preferences.setEntries(cs1);
 	    		  m_target_preferences.setEntryValues(cs2);
   			    if (sharedpref != null){
   			    	String s=sharedpref.getString("target_file_preferences", "");
   			    	// The stored value is a file name, which VratJmenoTerce maps to its display
   			    	// name, or "" if no scanned file matches.
   			    	String jmeno=VratJmenoTerce(s);
   			   		m_target_preferences.setSummary(jmeno);	
   			    }
	    	  }
		  }catch(Exception ex){
			  String err = ex.getMessage().toString();
		  }

	}
  	    	
	/**
	 * Returns false only for a null or empty file name; a parse failure still returns true after a
	 * message box is shown.
	 */
	private static boolean NactiTerc(String tercfilename){
		  FileInputStream fIn = null;
		  InputStream sIn = null;
		  InputStreamReader isr = null;
	        XmlPullParser parser = Xml.newPullParser();
			if(tercfilename!=null && tercfilename.length()>0){
			      try {
			          try {
			        	  File fileterc = new File(MainActivity.APP_DIR,tercfilename);
			        	  
			        	  // If the named file does not exist, the bundled raw resource is parsed
			        	  // instead, but entries are still recorded under the requested file name.
			        	  if (!fileterc.exists()){
			        		  // fall back to the bundled default target
			        		  sIn = context.getResources().openRawResource(R.raw.zavodni);
			                  isr = new InputStreamReader(sIn);
			        	  }else{
			        		  fIn = new FileInputStream(fileterc);
			        		  isr = new InputStreamReader(fIn);
			        	  }
					    	parser.setInput(isr); 
					        int eventType = parser.getEventType();
					        boolean done = false; 
					        // done is never set, so the loop reads to END_DOCUMENT, and a file
					        // with several TERC tags adds one entry per named tag, all with the
					        // same file name.
					        while (eventType != XmlPullParser.END_DOCUMENT && !done){ 
					        	String name = null; 
					        	switch (eventType){ 
					        		case XmlPullParser.START_DOCUMENT: 
					        			break; 
					        		case XmlPullParser.END_DOCUMENT: 
					        			break; 
					        		case XmlPullParser.START_TAG: 
					        			name = parser.getName(); 
					        			if (name.equalsIgnoreCase("TERC")){ 
					        				// Attributes are read only when the tag has at least
					        				// one, so a bare TERC tag adds nothing.
					        				if(parser.getAttributeCount()>0){
					        					String att=parser.getAttributeValue(null, "imgfile");
					        					if(att!=null && att.length()>0){
					        						// The image attribute is resolved against APP_DIR
					        						// and stored as a full path string.
					        						File fileimage = new File(MainActivity.APP_DIR, att);
							        				IMGSOUBORY_TERCU.add(fileimage.toString());
					        					}
					        					att=parser.getAttributeValue(null, "name");
					        					if(att!=null && att.length()>0){
					        						NAZVY_TERCU.add(att);	
					        						SOUBORY_TERCU.add(tercfilename);
					        					}
					        					att=parser.getAttributeValue(null, "size");
					        					if(att==null || att.length()<=0){
					        						// These breaks leave the switch, not the while loop,
					        						// so parsing continues with the next event.
					        						break; 
					        					}else{
					        						VELIKOSTI_TERCU.add(att);
							        				break; 
					        					}
					        				}
					        			} 
					        			break; 
					        	} 
					        	eventType = parser.next(); 
					        } 
				          
			          }catch (Exception xe) {
			    			String err = xe.getMessage().toString();
			    			// Any entries already added from this file stay in the lists; the
			    			// message joins the localized error text and the exception message.
			    			MainActivity.MessageBoxOK(context, GetResString(R.string.LoadTargetAttErr)+"\r\n"+err,GetResString(R.string.atarget));
			    	   } 
			      } finally {
			        // Close.
			        try {
			          // Whichever of the file stream or the raw resource stream was opened is
			          // closed here, along with the reader, on both normal exit and error.
			          if(isr!=null)
			        	  isr.close();
			          if(fIn!=null)
			        	  fIn.close();
			          if(sIn!=null)
			        	  sIn.close();
			        } catch(Exception e) {
			          String err = e.getMessage().toString();
			        }
			      }      
			}else{
				  MainActivity.MessageBoxOK(context, GetResString(R.string.str_missing_terc_file),GetResString(R.string.atarget));
				  return false;
			}
			return true;
	}
  	    	
	/**
	 * Lists .wav files in APP_DIR into ZVUKY, using the bare file name as both the entry and the
	 * value, so the stored value is a file name relative to APP_DIR.
	 */
	private static void NactiNazvyZvuku() {

		  try{
	    	  File root = new File(MainActivity.APP_DIR, "");
	    	  File[] files = root.listFiles();
	    	  // Cleared before scanning, so repeated calls do not duplicate names.
	    	  ZVUKY.clear();
	    	  for (File f : files)
	    	  {
	    	    if(f.getName().endsWith(".wav")){ 
	    	        if(ZVUKY!=null){
	    	          ZVUKY.add(f.getName());
	    	          
	    	        } 
	    	    }
	    	  }
	    	  if(ZVUKY!=null){
	    		  CharSequence[] cs1 = new CharSequence[ZVUKY.size()];
	    		  CharSequence[] cs2 = new CharSequence[ZVUKY.size()];
	    		  for (int i = 0; i < ZVUKY.size(); i++) {
	    		   cs1[i] = ZVUKY.get(i);
	    		   cs2[i] = ZVUKY.get(i);
	    		  }  
 	    		  m_sound_preferences.setEntries(cs1);
 	    		  m_sound_preferences.setEntryValues(cs2);
   			    // The summary shows the stored file name as is, or an empty string when none is
   			    // stored.
   			    if (sharedpref != null){
   			    	String z=sharedpref.getString("sound_file_preferences", "");
   			   		m_sound_preferences.setSummary(z);	
   			    }
	    	  }
		  }catch(Exception ex){
			  String err = ex.getMessage().toString();
		  }

	}
    	
	
  	    	
	/**
	 * Clicking any of the three transport checkboxes unchecks the other two; for example, clicking
	 * BT unchecks TCP and, when POVOLIT_COM is set, serial. The serial checkbox is touched only
	 * when POVOLIT_COM is set, because m_chbCOM is assigned only then. Returning true marks the
	 * click as handled.
	 */
	private static void SetCheckBoxPref(final CheckBoxPreference chb) {
		chb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        @Override
	        public boolean onPreferenceClick(Preference arg0) {

	        	if (MainActivity.POVOLIT_COM && chb.getKey().equalsIgnoreCase("prefSerComm")) {
	                m_chbIP.setChecked(false);
	                m_chbBT.setChecked(false);
	            }
	        	if (chb.getKey().equalsIgnoreCase("prefTCPComm")) {
	        		if(MainActivity.POVOLIT_COM)
	        			m_chbCOM.setChecked(false);
	        		m_chbBT.setChecked(false);
	            }
	            if (chb.getKey().equalsIgnoreCase("prefBTComm")) {
	            	if(MainActivity.POVOLIT_COM)
	            		m_chbCOM.setChecked(false);
	            	m_chbIP.setChecked(false);
	            }

	            return true;
	        }
	    });
		
    }

	/**
	 * Reads from the static context, so onPostCreate must have run first.
	 */
	private static String GetResString(int IDRes){ 
		return context.getResources().getString(IDRes); 
	}
  	    				

    
	/**
	 * Sets the summary to the new value followed by the suffix, for example "50" with " mm" gives
	 * "50 mm", and returns true so the value is stored.
	 */
	private static void SetEditTextPref(final EditTextPreference et,final String text) {
		et.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		        @Override
		        public boolean onPreferenceChange(Preference arg0, Object o) {
		           Boolean valid = true;
		           String str = o.toString();
		           et.setSummary(str+text);
		                 
		         return valid;
		        }
		});
		
    }

	/**
	 * The summary uses the current target lists, so NactiNazvyTercu must have filled them; a file
	 * that is not listed yields only the suffix.
	 */
	private static void SetListPrefTarget(final ListPreference et,final String text) {
		et.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		        @Override
		        public boolean onPreferenceChange(Preference arg0, Object o) {
		           Boolean valid = true;
		           String str = o.toString();
		           String jmeno=VratJmenoTerce(str);
		           et.setSummary(jmeno+text);
		                 
		        return valid;
		        }
		});
		
    }

	/**
	 * Case-insensitive linear search over SOUBORY_TERCU, returning the name at the first matching
	 * index; for example, "A.TERC" matches "a.terc". An unmatched name returns "".
	 */
	private static String VratJmenoTerce(String jmeno) {
		String vysl="";
		for(int i=0; i<SOUBORY_TERCU.size(); i++){
			if(jmeno.equalsIgnoreCase(SOUBORY_TERCU.get(i))){
				vysl=NAZVY_TERCU.get(i);
				break;
			}
		}
		
		return vysl;
	}

	/**
	 * Sound file names collected by NactiNazvyZvuku.
	 */
	static List<String> ZVUKY = new ArrayList<String>();
	/**
	 * Same pattern as SetListPrefTarget, but the summary is the raw value plus the suffix.
	 */
	private static void SetListPrefSound(final ListPreference et,final String text) {
		et.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		        @Override
		        public boolean onPreferenceChange(Preference arg0, Object o) {
		           Boolean valid = true;
		           String str = o.toString();
		           et.setSummary(str+text);
		                 
		        return valid;
		        }
		});
		
    }

}

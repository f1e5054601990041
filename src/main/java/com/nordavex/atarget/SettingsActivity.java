/*
 * Builds the app's settings screen as a header list in which each header opens one
 * PreferenceFragment that loads an XML preference resource, shows saved values as summaries and
 * attaches change listeners that rewrite those summaries. The fragments and static helpers share
 * static state: the application context, one SharedPreferences instance and static references to
 * the preference widgets, which each fragment reassigns when it is created. The activity's
 * onCreate must run first, because GetResString and NactiTerc read the static context. The target
 * fragment scans the app directory for .terc XML files and fills parallel lists of target names
 * and files. The chosen Bluetooth device is stored as "name;address".
 */
package com.nordavex.atarget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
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

public class SettingsActivity extends PreferenceActivity {
	/**
	 * Set to the activity itself in onCreate and kept static so code outside an instance can reach
	 * it.
	 */
	static Context ThisActContext;
	/**
	 * Application context set in onCreate and read by getAppContext, GetResString and NactiTerc.
	 */
	private static Context context;
	/**
	 * Lists rebuilt by NactiNazvyTercu. A name and its .terc file name are always added together,
	 * so index i in NAZVY_TERCU and SOUBORY_TERCU refers to the same target. The image and size
	 * lists get an entry only when that attribute is present.
	 */
	private static List<String> NAZVY_TERCU = new ArrayList<String>();
	private static List<String> IMGSOUBORY_TERCU = new ArrayList<String>();
	private static List<String> SOUBORY_TERCU = new ArrayList<String>();
	private static List<String> VELIKOSTI_TERCU = new ArrayList<String>();
	/**
	 * Shared by every fragment: the first fragment created fills it from its preference screen and
	 * later ones reuse it. SetBTDeviceName skips saving while it is still null.
	 */
	static SharedPreferences sharedpref;
	/**
	 * Static widget references are reassigned in each fragment's onCreate, so static helpers and
	 * listeners work on the most recently created fragment of each kind.
	 */
	static EditTextPreference m_cas1_preference;
	static EditTextPreference m_cas2_preference;
	static EditTextPreference m_min_cas_preference;
	static ListPreference m_mode_preferences;
	static ListPreference m_cas_preferences;
	static ListPreference m_target_preferences;
	static ListPreference m_sound_preferences;
	static ListPreference m_baudrate_preferences;
	static ListPreference m_lang_preferences;
	static EditTextPreference m_ip;
	static EditTextPreference m_port;
	static PreferenceScreen m_BTname;
	static CheckBoxPreference m_chbIP;
	static CheckBoxPreference m_chbBT;
	static CheckBoxPreference m_chbCOM;
	//target prefs
	static EditTextPreference m_shoot_place;
	static EditTextPreference m_target_max_size;
	static EditTextPreference m_target_stred_x;
	static EditTextPreference m_target_stred_y;
	static EditTextPreference m_target_prum_strely;
	static EditTextPreference m_target_presnost_mm;
	static EditTextPreference m_target_presnost_px;
	static EditTextPreference m_target_ZasahJe;
	static CheckBoxPreference m_ZasahNezasahTerc;
	
	//requesting for update on UI thread
	public static Handler UIHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Footer OK button handler: reports RESULT_OK with an empty intent to the caller and closes
	 * the settings.
	 */
	public  View.OnClickListener startListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			 Intent returnIntent = new Intent();		        
		     setResult(SettingsActivity.RESULT_OK,returnIntent);
			finish();
		}		
	};	
	
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
		 super.onCreate(savedInstanceState);
		 
		 // The OK footer is added only in header mode, where the header list is shown.
		 if (hasHeaders()) {
			 Button buttonOK = new Button(this);
		        buttonOK.setText(R.string.btnOK);
		        buttonOK.setOnClickListener(startListener);
		        setListFooter(buttonOK);
		    }
		 context=getApplicationContext();
		 ThisActContext= this;
 	 }
	 
	 /**
	  * Get application context
	  * */
	 public static Context getAppContext()
	 {
		 // Returns null until a SettingsActivity has run onCreate.
		 return SettingsActivity.context;
    }
	 
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	 @Override
	 public void onBuildHeaders(List<Header> target)
	 {
		 // Headers come from the preference_headers resource, and each header opens one of the
		 // fragments below.
		 loadHeadersFromResource(R.xml.preference_headers, target);
	 }
	
   @Override
   protected void  onActivityResult  (int requestCode, int resultCode, Intent data)
   {
   	super.onActivityResult(requestCode, resultCode, data);
   	// Only the Bluetooth device result is handled. The address extra is read from data and passed
   	// on, so its summary and stored value update.
   	if (resultCode == FindTargetActivity.RESULT_BT_DEVICE) {
                // MAC
                String address = data.getExtras()
                                   .getString(FindTargetActivity.EXTRA_DEVICE_ADDRESS);
                SetBTDeviceName(address);
            }   
   }
   
   /**
    * Expects a device name, one separator character, then a 17-character address at the end.
    * Example: "Lab 00:11:22:33:44:55" (3 + 1 + 17 = 21 characters) gives the name "Lab" and is
    * saved as "Lab;00:11:22:33:44:55". Reading that saved value back splits the same way, since
    * ';' also takes one character. Inputs of 18 characters or fewer clear the summary, and so does
    * any exception such as a null info.
    */
   public static void SetBTDeviceName(String info)
   {
	   try
	   {
		   // More than 17 address characters plus the separator are needed, so the name has at
		   // least one character.
		   if (info.length()>18)
	   		{
			   String name = info.substring(0, info.length()-18);   		
			   // The address starts at length-17 and the name ends at length-18, which drops the
			   // single separator between them.
			   String address = info.substring(info.length()-17);
			   if (sharedpref != null)
			   {
				   Editor editor = sharedpref.edit();
				   editor.putString("prefBTDevName", name + ";"+  address);
				   editor.commit();           
			   }
	    	   // Only the name part is shown; the address is kept only in the stored value.
	    	   m_BTname.setSummary(name);
	   		}
	   	else
	   		m_BTname.setSummary("");
	   }
	   catch(Exception ex)
	   {
	    		ex.getMessage().toString();
	    		m_BTname.setSummary("");
	   }
   }
   
  
	/**
	 * Clears the four lists, parses each .terc file in MainActivity.APP_DIR through NactiTerc,
	 * then sets names as entries and file names as entry values of m_target_preferences, which
	 * must be assigned beforehand. Any exception, such as a failed directory listing, ends the
	 * run. The lists then keep what was read so far, and the list entries are left as they were.
	 */
	private static void NactiNazvyTercu()
	{
		try
		{
			if (NAZVY_TERCU != null)
				NAZVY_TERCU.clear();
			if (IMGSOUBORY_TERCU != null)
				IMGSOUBORY_TERCU.clear();
			if (SOUBORY_TERCU != null)
				SOUBORY_TERCU.clear();
			if (VELIKOSTI_TERCU != null)
				VELIKOSTI_TERCU.clear();
			
			//nacist vsechny terce v adresari s programem
			File root = new File(MainActivity.APP_DIR, "");
			File [] files = root.listFiles();
			
			for (File file : files)
			{
				//najit soubory s priponou napr.: pistol.terc
				if (file.getName().endsWith(".terc"))
				{
					String tercname =  file.getName();	
					NactiTerc(tercname);
				}
			}
			if (NAZVY_TERCU != null)
			{
				// Both arrays come out the same length because names and files are always appended
				// in pairs.
				CharSequence[] entries=new CharSequence[NAZVY_TERCU.size()];
				CharSequence[] entryValues=new CharSequence[SOUBORY_TERCU.size()];
					 
				for (int i = 0;i < NAZVY_TERCU.size(); i++)
				{
					entries[i]=NAZVY_TERCU.get(i);
					entryValues[i]= SOUBORY_TERCU.get(i);
				} 
				 m_target_preferences.setEntries(entries);
				 m_target_preferences.setEntryValues(entryValues);
			}
		} catch(Exception ex)
		{
			ex.getMessage().toString();
		}
	}
	/**
	 * Parses one target XML file from APP_DIR and appends the attributes of each TERC start tag to
	 * the static lists. If the file does not exist, the bundled zavodni raw resource is parsed
	 * instead, yet entries still record tercfilename as their file. Returns true for any non-empty
	 * name, even after a parse error was reported through MessageBoxOK. A null or empty name gives
	 * the missing-file message and false.
	 */
	private static boolean NactiTerc(String tercfilename)
	{
		// Up to three streams can be open; the finally block closes each one that was opened.
		InputStream is = null;InputStreamReader  ir = null;	FileInputStream fis=null;
		if (tercfilename!= null && tercfilename.length() > 0)
		{
			XmlPullParser xpp = Xml.newPullParser();
			try
			{
				File file = new File(MainActivity.APP_DIR, tercfilename);
				if (!file.exists())
				{
					//nacist ukazkovy zavod
					is= context.getResources().openRawResource(R.raw.zavodni);
					ir = new InputStreamReader(is);
				}
				else
				{
					fis = new FileInputStream(file);
					ir = new InputStreamReader(fis);  
				}
				xpp.setInput(ir);
				int eventType = xpp.getEventType();
				boolean endWhile = false;
				// Every TERC start tag adds its own entry, so a file with two TERC tags yields two
				// names sharing the same file name.
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					if (endWhile) break;
					switch (eventType) 
					{
					case XmlPullParser.START_TAG:
					{
						String name = xpp.getName();
					    // Tag names are compared ignoring case, so <terc> also counts.
					    if (!name.equalsIgnoreCase("TERC"))
							break;
						if (xpp.getAttributeCount() > 0)
						{
							//file
							String att = xpp.getAttributeValue(null, "imgfile");
							if (att != null && att.length() > 0)
							{
								// The image path is resolved against APP_DIR, e.g. "pistol.png"
								// becomes APP_DIR/pistol.png.
								File fileimage = new File(MainActivity.APP_DIR, att);								
								IMGSOUBORY_TERCU.add(fileimage.toString());									
							}
							// name
							att = xpp.getAttributeValue(null, "name");
							// Adding name and file together keeps those two lists index-aligned. A
							// TERC tag without a name adds no selectable entry, though its image
							// and size may still be appended.
							if (att != null && att.length() > 0)
							{
								NAZVY_TERCU.add(att);									
								SOUBORY_TERCU.add(tercfilename);
							}
							// size
							att = xpp.getAttributeValue(null, "size");
							if (att != null && att.length() > 0)
							{
								VELIKOSTI_TERCU.add(att);									
							}
						}//endAttCount
						break;
					}//case	
					} //switch
					eventType = xpp.next();
				} 
			}
			catch(Exception ex)
			{
				String err = ex.getMessage().toString();
				MainActivity.MessageBoxOK(context,  GetResString(R.string.LoadTargetAttErr) + "\r\n" + err , GetResString(R.string.atarget));
			}
			finally
			{
				try
				{
					if (ir != null)
						ir.close();
					if (fis != null)
						fis.close();
					if (is != null)
						is.close();
				}catch(Exception ex){ex.getMessage().toString();}
			}
			return true;
		} else
			MainActivity.MessageBoxOK(context,  GetResString(R.string.str_missing_terc_file) , GetResString(R.string.atarget));
				
		return false;
	}
	
	/**
	 * Needs the static context set in the activity's onCreate.
	 */
	static String GetResString(int resourceId)
	  {
	  	return context.getResources().getString(resourceId);
	  }
	
	//--------------------------------------------------------------------------
	/* Nastaveni komunikacnich portu */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PrefsCommFragment extends PreferenceFragment
    	   {
    	    	/**
    	    	 * Loads the communication preferences and shows their current values as summaries.
    	    	 * The saved Bluetooth value goes through SetBTDeviceName, so only its name part is
    	    	 * shown. The three transport checkboxes get click listeners from SetCheckBoxPref.
    	    	 * Any exception stops setup at that point and is ignored.
    	    	 */
    	    	@Override
    	    	public void onCreate(Bundle savedInstanceState)
    	    	{
   	    	    	try
   	    	    	{
    	    	    	super.onCreate(savedInstanceState); 
    	    	    	FindSerialActivity.showactivity = true;
    	    	    	addPreferencesFromResource(R.xml.serialcom_dependencies);
    	    	    	if (sharedpref == null )
   	    	    		   sharedpref = getPreferenceScreen().getSharedPreferences();
    	    	    	
	    	    	    	m_baudrate_preferences = (ListPreference) findPreference("prefBaudrate");
	    	     			// The summary is the display entry for the saved value, or empty when
	    	     			// the saved value is not among the entry values.
	    	     			int index = m_baudrate_preferences.findIndexOfValue(sharedpref.getString("prefBaudrate", ""));
	    	     			m_baudrate_preferences.setSummary(index >= 0 ? m_baudrate_preferences.getEntries()[index] : null);
	    	     	 		SetListPref(m_baudrate_preferences,"");
    	    	    	
    	    	    	m_chbIP = (CheckBoxPreference) getPreferenceScreen().findPreference("prefTCPComm");
    	    	    	m_chbCOM = (CheckBoxPreference) getPreferenceScreen().findPreference("prefSerComm");
    	    	    	m_chbBT = (CheckBoxPreference) getPreferenceScreen().findPreference("prefBTComm");
    	    	    	
    	     			m_BTname = (PreferenceScreen) getPreferenceScreen().findPreference("prefBTDevName");    	     
    	     			//Bluetooth check   				
    	     				SetBTDeviceName(sharedpref.getString("prefBTDevName", ""));    	     				
    	     				
 	     	    		m_BTname.setOnPreferenceClickListener(new BTDeviceNameClickListener(this));
    	     			
 	     			// All three checkbox fields are assigned above, because each listener touches
 	     			// the other two.
 	     			SetCheckBoxPref(m_chbIP);
 	     			SetCheckBoxPref(m_chbCOM);
 	     			SetCheckBoxPref(m_chbBT);
 	     			
//----------------------------------------
 	     			
 	     			m_ip = (EditTextPreference) getPreferenceScreen().findPreference("pref_tcpip");
 	     			// IP and port summaries show the raw stored text, which is empty when nothing
 	     			// is saved.
 	     			m_ip.setSummary(sharedpref.getString("pref_tcpip", ""));    	     				
 	     			SetEditTextPref(m_ip,"");
 	     			
 	     			m_port = (EditTextPreference) getPreferenceScreen().findPreference("pref_tcpport");
 	     			m_port.setSummary(sharedpref.getString("pref_tcpport", ""));    	     				
 	     			SetEditTextPref(m_port,"");
 	     			
 	     			
    	    		}catch(Exception ex)
    	    		{	
    	    			ex.getMessage().toString();
    	    		}
    	    	}    	        

    		  
    	  }
	
	//--------------------------------------------------------------------------
	/* Nastaveni Jazyka */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	    public static class PrefsLangFragment extends PreferenceFragment
	    {
	    	/**
	    	 * Loads the language list. When nothing is saved, the value "1" is looked up, so the
	    	 * summary shows that entry if it exists.
	    	 */
	    	@Override
	    	public void onCreate(Bundle savedInstanceState) 
	    	{
	    		 try
	    		 {	    		     
	    		     super.onCreate(savedInstanceState); 
	    		     addPreferencesFromResource(R.xml.general_preferences);
	    		     if (sharedpref == null )
	    		    	 sharedpref = getPreferenceScreen().getSharedPreferences();
	    		     
	    		     m_lang_preferences = (ListPreference) findPreference("lang_preferences");    		  
	    			 int index = m_lang_preferences.findIndexOfValue(sharedpref.getString("lang_preferences", "1"));
	    			 m_lang_preferences.setSummary(index >= 0 ? m_lang_preferences.getEntries()[index] : null);
	    	 		 SetListPref(m_lang_preferences,"");	
	    	    	 
	    	    	
	    		 }catch(Exception ex)
	    		 {	
	    			 ex.getMessage().toString();
	    		 }
	    	} 	    	
	    }
	 
	//--------------------------------------------------------------------------
	/* Vyber prvků soutze */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
     public static class PrefsTargetFragment extends PreferenceFragment
     {
    	  	/**
    	  	 * The order matters: every target preference is found first, SetTargetPref then
    	  	 * attaches listeners that use all of them, NactiNazvyTercu fills the list entries, and
    	  	 * only then is the saved file selected.
    	  	 */
    	  	@Override
    	  	public void onCreate(Bundle savedInstanceState) 
    	    {
    	    	try
    	    	{
	    	    	super.onCreate(savedInstanceState); 
	    	    	addPreferencesFromResource(R.xml.target_preferences);
	    	    	if (sharedpref == null )
	    	    		   sharedpref = getPreferenceScreen().getSharedPreferences();
	    	    	
	    	    	
	    	     	m_shoot_place = (EditTextPreference) getPreferenceScreen().
	    	                                    findPreference("target_shoot_place");
	    	     	
	    	     	m_target_max_size = (EditTextPreference) getPreferenceScreen().
	    	                                    findPreference("target_max_size_preference");
	    	     	
	    	     	m_target_stred_x = (EditTextPreference) getPreferenceScreen().
	    	                                    findPreference("target_stred_x_preference");	
	    	     
	    	     	m_target_stred_y = (EditTextPreference) getPreferenceScreen().
	    	                                    findPreference("target_stred_y_preference");	
	    	     	
	    	     	m_target_prum_strely = (EditTextPreference) getPreferenceScreen().
	    	                                    findPreference("target_prum_strely");	
	    	     
	    	     	m_target_presnost_mm = (EditTextPreference) getPreferenceScreen().
	    	                                    findPreference("target_presnost_mm");	
	    	     	
	    	     	m_target_presnost_px = (EditTextPreference) getPreferenceScreen().
	    	                                    findPreference("target_presnost_px");	
	    	     	
	    	     	m_target_ZasahJe = (EditTextPreference) getPreferenceScreen().
	    	                                    findPreference("target_ZasahJe");	
	    	     	
	    	     	m_ZasahNezasahTerc = (CheckBoxPreference) getPreferenceScreen().
	    	                                    findPreference("target_ZasahNezasahTerc");	
	    	     	
	    	     	// When checked, the hit value, maximum size and both centre fields are
	    	     	// disabled. The listener from SetTargetPref applies the same rule on later
	    	     	// changes.
	    	     	if (m_ZasahNezasahTerc.isChecked())
	    	     	{
	    	     		m_target_ZasahJe.setEnabled(false);
    	     			m_target_max_size.setEnabled(false);
    	     			m_target_stred_x.setEnabled(false);
    	     			m_target_stred_y.setEnabled(false);
	    	     	}
	    	     	else
	    	     	{
	    	     		m_target_ZasahJe.setEnabled(true);
    	     			m_target_max_size.setEnabled(true);
    	     			m_target_stred_x.setEnabled(true);
    	     			m_target_stred_y.setEnabled(true);
	    	     	}
	    	     	// Must be assigned before SetTargetPref and NactiNazvyTercu, which both use
	    	     	// it.
	    	     	m_target_preferences = (ListPreference) findPreference("target_file_preferences");    	    		
	    	    	SetTargetPref();	    	    	
	    	    	NactiNazvyTercu();	    	    	
	    			if (SOUBORY_TERCU != null)
	    			{
	    				// The saved file is matched ignoring case. A match selects that index and
	    				// shows the target's display name; with no match the list stays as loaded.
	    				String tercfile = sharedpref.getString("target_file_preferences", "");
	    				for (int i=0; i<SOUBORY_TERCU.size(); i++)
	    				{
	    					if (tercfile.equalsIgnoreCase(SOUBORY_TERCU.get(i)))
	    					{
	    						m_target_preferences.setValueIndex(i);
	    						m_target_preferences.setSummary(NAZVY_TERCU.get(i));
	    						break;
	    					}
	    				}						
	    			}
    	    	}catch(Exception ex)
    	    	{	
    	    		ex.getMessage().toString();
    	    	}
    	    }    	         
     }
    
    /**
     * Shows each stored target value as its summary with a unit suffix, e.g. a stored max size of
     * "250" shows "250 (px)". It then attaches listeners that rebuild the summary with the same
     * suffix after an edit. All the static target preference fields must already be assigned.
     */
    private static void SetTargetPref()
    {

    	m_shoot_place.setSummary(sharedpref.getString("target_shoot_place", ""));
		m_target_max_size.setSummary(	sharedpref.getString("target_max_size_preference", "") + " (px)");
		m_target_stred_x.setSummary(sharedpref.getString("target_stred_x_preference", "") + " (px)");
		m_target_stred_y.setSummary(sharedpref.getString("target_stred_y_preference", "") + " (px)");
		m_target_prum_strely.setSummary(sharedpref.getString("target_prum_strely", "") + " (mm)");
		m_target_presnost_mm.setSummary(sharedpref.getString("target_presnost_mm", "") + " (mm)");
		m_target_presnost_px.setSummary(sharedpref.getString("target_presnost_px", "") + " (px)");
		m_target_ZasahJe.setSummary(sharedpref.getString("target_ZasahJe", ""));
	     	
    	SetEditTextPref(m_shoot_place, "");
    	SetEditTextPref(m_target_max_size, " (px)");
		SetEditTextPref(m_target_stred_x, " (px)");
		SetEditTextPref(m_target_stred_y, " (px)");
		SetEditTextPref(m_target_prum_strely, " (mm)");
		SetEditTextPref(m_target_presnost_mm, " (mm)");
		SetEditTextPref(m_target_presnost_px, " (px)");
		SetEditTextPref(m_target_ZasahJe, "");
		SetListPrefTarget(m_target_preferences,"");
		
		// Returning false keeps the framework from applying the change itself. The listener
		// applies it through setChecked, which updates and stores the checkbox, then enables or
		// disables the four dependent fields.
		m_ZasahNezasahTerc.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {	           
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	m_ZasahNezasahTerc.setChecked((Boolean)newValue); 
            	if ((Boolean)newValue)
            	{
            		m_target_ZasahJe.setEnabled(false);
    	     		m_target_max_size.setEnabled(false);
    	     		m_target_stred_x.setEnabled(false);
    	     		m_target_stred_y.setEnabled(false);
            	}
            	else
            	{
            		m_target_ZasahJe.setEnabled(true);
	     			m_target_max_size.setEnabled(true);
	     			m_target_stred_x.setEnabled(true);
	     			m_target_stred_y.setEnabled(true);
            	}
               return false;
            }
        });
    }
 
    //--------------------------------------------------------------------------
   	/* Nastaveni módu */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
     public static class PrefsModeFragment extends PreferenceFragment
     {
    	  	/**
    	  	 * Loads the mode and time preferences and builds summaries as the stored text plus " "
    	  	 * plus a unit string from resources, seconds for both times and milliseconds for the
    	  	 * minimum.
    	  	 */
    	  	@Override
    	  	public void onCreate(Bundle savedInstanceState) 
    	    {
    	    	try
    	    	{
    	    		super.onCreate(savedInstanceState); 
		    	    addPreferencesFromResource(R.xml.time_preferences);
		    	    
		    	    if (sharedpref == null )
		    	    	sharedpref = getPreferenceScreen().getSharedPreferences();
		    	    	    	    	    
    	    	    	m_mode_preferences = (ListPreference) findPreference("mode_preferences");    		  
	    			int index = m_mode_preferences.findIndexOfValue(sharedpref.getString("mode_preferences", ""));
	    			m_mode_preferences.setSummary(index >= 0 ? m_mode_preferences.getEntries()[index] : null);    	    			
	    	    	SetListPref(m_mode_preferences,"");	    	    	
	    	    	
		    	    m_cas_preferences = (ListPreference) findPreference("mode_cas_preferences");	    	     	
		    	    m_cas1_preference = (EditTextPreference) findPreference("mode_cas1_preference");	    	     				
		    	    m_cas1_preference.setSummary(m_cas1_preference.getText() + " " + GetResString(R.string.text_sek));
		    	    
		    	    m_cas2_preference = (EditTextPreference) findPreference("mode_cas2_preference");	    	     				
		    	    m_cas2_preference.setSummary(m_cas2_preference.getText() + " " + GetResString(R.string.text_sek));  
		    	   
		    	    m_min_cas_preference = (EditTextPreference) findPreference("mode_min_cas_preference");	    	     				
		    	    m_min_cas_preference.setSummary(m_min_cas_preference.getText() + " " + GetResString(R.string.text_msek));  
		    	    
		    	    // Value "0" selects the first time and any other value the second. E.g. a
		    	    // first time of "30" gives "30 " followed by the seconds unit.
		    	    if (m_cas_preferences.getValue().equals("0"))
		    	    	m_cas_preferences.setSummary(m_cas1_preference.getText() + " " + GetResString(R.string.text_sek));
		    	    else
		    	    	m_cas_preferences.setSummary(m_cas2_preference.getText() + " " + GetResString(R.string.text_sek));		    	    
		    	    
		    	    SetEditTextPrefTime(m_cas1_preference, " "+GetResString(R.string.text_sek));
		    	    SetEditTextPrefTime(m_cas2_preference, " "+GetResString(R.string.text_sek));
		    	    SetEditTextPrefTime(m_min_cas_preference, " "+GetResString(R.string.text_msek));	    	     
		    	    
		    	    // The time list listener reads m_cas1_preference and m_cas2_preference when a
		    	    // change happens, so both are assigned before it is attached.
		    	    SetListPrefTime(m_cas_preferences, " "+GetResString(R.string.text_sek));
    	    	
    	    	}catch(Exception ex)
    	    	{	
    	    		ex.getMessage().toString();
    	    	}
    	    }    	         
     }
    
     //------------------------------------------------------------------------
   	/* Zvukové soubory */
     @TargetApi(Build.VERSION_CODES.HONEYCOMB)
     public static class PrefsSoundFragment extends PreferenceFragment
     {
    	  	/**
    	  	 * Lists the .wav files in APP_DIR, uses each file name as both entry and value, then
    	  	 * selects the saved file ignoring case. The inner try lets the selection step still
    	  	 * run after a listing failure, with an empty list in that case.
    	  	 */
    	  	@Override
    	  	public void onCreate(Bundle savedInstanceState) 
    	    {
    	    	// Local list rebuilt each time the fragment is created; it does not touch the
    	    	// static target lists.
    	    	List<String> ZVUKY = new ArrayList<String>();
    	    	try
    	    	{
	    	    	super.onCreate(savedInstanceState); 
	    	    	addPreferencesFromResource(R.xml.sound_preferences);
	    	    	if (sharedpref == null )
		    	    	 sharedpref = getPreferenceScreen().getSharedPreferences();
		    	    	    	    	    
	    	    	m_sound_preferences = (ListPreference) findPreference("sound_file_preferences");	    		  
	    		    SetListPrefSound(m_sound_preferences,"");
	    		    
	    		    //nacteni zvuku ze slozky
	    		    try
		    		{
		    		    //nacist vsechny zvuky v adresari s programem
		    			File root = new File(MainActivity.APP_DIR, "");
		    			File [] files = root.listFiles();			
		    			for (File file : files)
		    			{
		    				//najit soubory s priponou napr.: knok.wav
		    				if (file.getName().endsWith(".wav"))
		    				{
		    					 ZVUKY.add(file.getName());
		    				}
		    			}
		    			if (ZVUKY != null)
		    			{
		    				CharSequence[] entries=new CharSequence[ZVUKY.size()];
			    			CharSequence[] entryValues=new CharSequence[ZVUKY.size()];
			    				 
			    			for (int i = 0;i < ZVUKY.size(); i++)
			    			{
			    				entries[i]=ZVUKY.get(i);
			    				entryValues[i]= ZVUKY.get(i);
			    			} 
			    			m_sound_preferences.setEntries(entries);
			    			m_sound_preferences.setEntryValues(entryValues);
		    			}
		    		}catch(Exception ex)
	    			{	
	    	    		ex.getMessage().toString();
	    	    	}
	    		   
	    			if (ZVUKY != null)
	    			{
	    				// With no match the list keeps no selection from here, and its summary is
	    				// left as loaded.
	    				String zvukfile = sharedpref.getString("sound_file_preferences", "");
	    				for (int i=0; i< ZVUKY.size(); i++)
	    				{
	    					if (zvukfile.equalsIgnoreCase(ZVUKY.get(i)))
	    					{
	    						m_sound_preferences.setValueIndex(i);
	    						m_sound_preferences.setSummary(ZVUKY.get(i));
	    						break;
	    					}
	    				}						
	    			}
    	    	}catch(Exception ex)
    	    	{	
    	    		ex.getMessage().toString();
    	    	}
    	    }    	         
     }
     
     //------------------------------------------------------------------------
   	/* Uložení */
     @TargetApi(Build.VERSION_CODES.HONEYCOMB)
     public static class PrefsSaveFragment extends PreferenceFragment
     {
    	  	/**
    	  	 * Only loads the save preferences resource; no summaries or listeners are set.
    	  	 */
    	  	@Override
    	  	public void onCreate(Bundle savedInstanceState) 
    	    {
    	    	try
    	    	{
	    	    	super.onCreate(savedInstanceState); 
	    	    	addPreferencesFromResource(R.xml.save_preferences);
	    	    	   	    	    	    	    	    	
	    			
    	    	}catch(Exception ex)
    	    	{	
    	    		ex.getMessage().toString();
    	    	}
    	    }    	         
     }
     
      
     /**
      * The click listener runs after the box has toggled. Clicking any of the three clears the
      * other two, whichever state the clicked one ends in, so after a click at most one transport
      * is checked, possibly none. m_chbIP, m_chbCOM and m_chbBT must all be assigned.
      */
     private static void SetCheckBoxPref(final CheckBoxPreference chbPref)
     {   
      	chbPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
	          @Override
	          public boolean onPreferenceClick(Preference preference) 
	          {	        	  
	        	if (chbPref.getKey().equalsIgnoreCase("prefSerComm"))
      	    	{
	        		m_chbIP.setChecked(false);
	        		m_chbBT.setChecked(false);
      	    	}
      	    	if (chbPref.getKey().equalsIgnoreCase("prefTCPComm"))
      	    	{
      	    	  	m_chbCOM.setChecked(false);
	      	    	m_chbBT.setChecked(false);
      	    	}
      	    	if (chbPref.getKey().equalsIgnoreCase("prefBTComm"))
      	    	{
      	    		m_chbCOM.setChecked(false);
      	    		m_chbIP.setChecked(false);
      	    	}  
	        	return true; 
	          }
	        });
     }
     
     /**
      * The summary becomes the new value plus the suffix, e.g. "0.5" with " (mm)" gives "0.5
      * (mm)". Returning true lets the value be stored.
      */
     private static void SetEditTextPref(final EditTextPreference et, final String text)
     {
    	 et.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	           
	            @Override
	            public boolean onPreferenceChange(Preference preference, Object newValue) 
	            {
	               String str = newValue.toString();
	               et.setSummary(str + text);
	               return true;
	            }
	        });
     }
     
     /**
      * Hands the field and its unit suffix to EditTextPrefTimeListener.
      */
     private static void SetEditTextPrefTime(final EditTextPreference  et, final String text)
     {
    	 et.setOnPreferenceChangeListener(new EditTextPrefTimeListener(et,text));
     }
     
     /**
      * Looks up the chosen file in SOUBORY_TERCU ignoring case and shows the NAZVY_TERCU name at
      * the same index, which relies on the two lists being aligned. With no match the summary
      * keeps its old text. The value is always accepted.
      */
     private static void SetListPrefTarget(final ListPreference  et, final String text)
     {
    	 et.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	           
	            @Override
	            public boolean onPreferenceChange(Preference preference, Object newValue) 
	            {
	               String str = newValue.toString();
	               for (int i=0; i<SOUBORY_TERCU.size(); i++)
	               {
	            	   if (str.equalsIgnoreCase(SOUBORY_TERCU.get(i)))
	            	   {
	            		   et.setSummary(NAZVY_TERCU.get(i)+text);
	            		   break;
	            	   }	            	  
	               }	              
	               return true;
	            }
	        });
     }
     
     /**
      * The summary is the chosen file name itself plus the suffix.
      */
     private static void SetListPrefSound(final ListPreference  et, final String text)
     {
    	 et.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	           
	            @Override
	            public boolean onPreferenceChange(Preference preference, Object newValue) 
	            {
	               String str = newValue.toString();
	               et.setSummary(str+text);
	               return true;
	            }
	        });
     }
 
     /**
      * Uses the same lookup as the fragments' initial summaries: a value that is not among the
      * entry values leaves the summary empty. The value is always accepted.
      */
     private static void SetListPref(final ListPreference  et, final String text)
     {
    	 et.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	           
	            @Override
	            public boolean onPreferenceChange(Preference preference, Object newValue) 
	            {
	               String stringValue = newValue.toString();

                   // Look up the display value of the new entry.
                   ListPreference listPreference = (ListPreference) preference;
                   int index = listPreference.findIndexOfValue(stringValue);
                   // Set the summary to reflect the new value.
                   preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
               return true;
	            }
	        });
     }
     
     /**
      * A new value of "0" shows the first time and any other value the second, reading their
      * current texts at the moment of change. E.g. a second time of "45" with value "1" shows "45
      * " followed by the seconds unit.
      */
     private static void SetListPrefTime(final ListPreference  et, final String text)
     {
    	  et.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
           
           @Override
           public boolean onPreferenceChange(Preference preference, Object newValue) 
           {
        	   if (newValue.toString().equals("0"))
        		   et.setSummary(m_cas1_preference.getText() + " " + GetResString(R.string.text_sek));
          		else
          			et.setSummary(m_cas2_preference.getText() + " " + GetResString(R.string.text_sek));
        		   return true;
           }
       });
    	 
     }
     
     //requesting for update on UI thread
   	public static void runOnUI(Runnable runnable) {
   		// Queues the runnable on the main-thread handler; the caller does not wait for it to run.
   		UIHandler.post(runnable);
   	}
   	
     
}

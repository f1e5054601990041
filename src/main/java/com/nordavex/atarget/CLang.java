/*
 * Translates UI text at run time from a tab-separated table in lang.txt under the app directory,
 * which the constructor loads into LANG. Each table row starts with a key that is matched against
 * Android resource entry names, and the column picked by the language index holds the text. View
 * trees, menus and submenus are walked recursively, and each TextView or menu item whose entry
 * name appears in the table gets that text; otherwise it keeps its current text. A separate menu
 * walk sets titles from the app's own string resources of the same name instead.
 */
package com.nordavex.atarget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CLang {
	/**
	 * One entry per line of lang.txt, in file order. It stays empty when the file is missing, so
	 * every lookup then falls back to its default.
	 */
	public List<S_LANG> LANG = new ArrayList<S_LANG>();
	private static Context context;
	String appdir;
	private int lang_id;
	/**
	 * _langid is the column used for every lookup; column 0 is the key, so 1 selects the first
	 * translation.
	 */
	public CLang(String _appdir,Context _context,int _langid) {
		this.context=_context;
		this.appdir=_appdir;
		this.lang_id=_langid;
		LoadAllString();
	}
	
	/**
	 * Linear scan that stops at the first row whose column 0 equals id, ignoring case. Example:
	 * with row "A\tB\tC", lang_id 2 and id "a", the result is "C"; with no matching row the result
	 * is strDefault.
	 */
	public String LoadString(String id,String strDefault) {
		String ret_string=strDefault;
		if(this.LANG!=null) {
			try {
				for(int i=0;i<LANG.size();i++) {
					if(LANG.get(i).langstring[0].equalsIgnoreCase(id)) {
						ret_string=LANG.get(i).langstring[lang_id];
						break;						
					}				
				}					
			}
			catch (Exception e) {				
				e.getMessage().toString();
			}
		}
		return ret_string;
	}

	public void LoadPrefResString(PreferenceScreen ps) {	
		int j;
		for(j=0;j<ps.getPreferenceCount();j++) {
			Preference p=ps.getPreference(j);
			int id=p.getTitleRes();
			String strID=context.getResources().getResourceEntryName(id);
			if(p instanceof PreferenceCategory) {				
				LoadPrefCatResString((PreferenceCategory)ps.getPreference(j));				
			}
			if(p instanceof CheckBoxPreference) {
			}
			else
				if(p instanceof PreferenceCategory){
				}
			else
			{
			DialogPreference list=(DialogPreference) ps.getPreference(j);
			}
		}
	}
	
	public void LoadPrefCatResString(PreferenceCategory pc) {
		
		int k;
		for(k=0;k<pc.getPreferenceCount();k++) {
			Preference pp=pc.getPreference(k);
			int id=pp.getTitleRes();
			String strID=context.getResources().getResourceEntryName(id);
			if(pp instanceof CheckBoxPreference) {
			}
			else 
				if(pp instanceof PreferenceCategory){
				}
			else
			{
			DialogPreference list=(DialogPreference) pc.getPreference(k);
			}
		}
	}

	/**
	 * Titles come from Android string resources through getStringResourceByName, not from the
	 * lang.txt table, and the walk recurses into submenus.
	 */
	public void SetMenuResString(Menu m) {
		int i;
		for(i=0;i<m.size();i++) {
			MenuItem mi= m.getItem(i);
			SetMenuItemResString(mi);
		}
		
	}

	private void SetMenuItemResString(MenuItem mi) {
		if(mi.getIcon()!=null) {
			String strID=context.getResources().getResourceEntryName(mi.getItemId());
			mi.setTitle(getStringResourceByName(strID));
			if(mi.hasSubMenu()) {
				SetSubMenuResString(mi.getSubMenu());
			}
		}
		else
		{
			String strID=context.getResources().getResourceEntryName(mi.getItemId());
			mi.setTitle(getStringResourceByName(strID));
			if(mi.hasSubMenu()) {
				SetSubMenuResString(mi.getSubMenu());
			}
		}
	}
	
	/**
	 * getIdentifier returns 0 when no string resource has that name, and the caller then sets a
	 * null title.
	 */
	private String getStringResourceByName(String aString) {
	  String packageName = context.getPackageName();
	  int resId = context.getResources().getIdentifier(aString, "string", packageName);
	  if (resId == 0) {
	    return null;
	  } else {
	    return context.getString(resId);
	  }
	}
	
	private void SetSubMenuResString(SubMenu sm) {
		int i;
		for(i=0;i<sm.size();i++) {
			MenuItem mi= sm.getItem(i);
			SetMenuItemResString(mi);
	 }		
	}
	/**
	 * Same walk as SetMenuResString but through LoadString, so items without a table row keep
	 * their current title.
	 */
	public void LoadMenuResString(Menu m) {
		int i;
		for(i=0;i<m.size();i++) {
			MenuItem mi= m.getItem(i);
			LoadMenuItemResString(mi);
		}
	}

	private void LoadMenuItemResString(MenuItem mi) {
		if(mi.getIcon()!=null) {
			String strID=context.getResources().getResourceEntryName(mi.getItemId());
			String newText=LoadString(strID,mi.getTitle().toString());
			mi.setTitle(newText);
			if(mi.hasSubMenu()) {
				LoadSubMenuResString(mi.getSubMenu());
			}
		}
		else
		{
			String strID=context.getResources().getResourceEntryName(mi.getItemId());
			String newText=LoadString(strID,mi.getTitle().toString());
			mi.setTitle(newText);
			if(mi.hasSubMenu()) {
				LoadSubMenuResString(mi.getSubMenu());
			}
		}
	}
	
	private void LoadSubMenuResString(SubMenu sm) {
		int i;
		for(i=0;i<sm.size();i++) {
			MenuItem mi= sm.getItem(i);
			LoadMenuItemResString(mi);
	 }		
	}
	
	/**
	 * Depth-first walk in which each child is first treated as a ViewGroup. For a leaf view the
	 * cast fails and the catch path translates it if it is a TextView.
	 */
	public void LoadResString(ViewGroup act) {
		int i;
		for(i=0;i<act.getChildCount();i++) {
			View v =act.getChildAt(i);
			try {
				// A ViewGroup with no children falls to the else branch and is skipped there,
				// since it is not a TextView.
				if(((ViewGroup)v).getChildCount()>0) {
					LoadResString((ViewGroup)v);
					}
				else {
					if (v instanceof TextView){
						// The view's resource entry name is the lookup key. A view without an id
						// makes this call throw, and the nested catch then leaves its text
						// unchanged.
						String strID=context.getResources().getResourceEntryName(v.getId());
						String newText=LoadString(strID,((TextView)v).getText().toString());
						((TextView)v).setText(newText);
					}						
				}
			}
			catch (Exception e) {
				// not a ViewGroup (or no resource name): treat the view as a plain TextView
				try {
					if (v instanceof TextView){
						String strID=context.getResources().getResourceEntryName(v.getId());
						String newText=LoadString(strID,((TextView)v).getText().toString());
						((TextView)v).setText(newText);
					}						
				}
				catch (Exception e1) {
				}
					}
		}
	}
	
	/**
	 * Each line of lang.txt is split on tabs into one S_LANG row that is appended to LANG. Calling
	 * this again appends duplicate rows, and LoadString only ever uses the first match.
	 */
	public void LoadAllString() {
	    DataInputStream in = null;
	     File file = new File(appdir, "lang.txt");

	     try {
		     if(file.exists()) {
		    	 String soub_name = file.getAbsoluteFile().toString();
		    	 FileInputStream fstream = new FileInputStream(soub_name);
		    	 in = new DataInputStream(fstream);
		         BufferedReader br = new BufferedReader(new InputStreamReader(in));
		         String strline;
		         while ((strline = br.readLine()) != null)   {
		        	 S_LANG st = new S_LANG();
		        	 st.langstring=strline.split("\t");
		        	 LANG.add(st);
		         }
		         br.close();
			    in.close();
		     }
	     }
	     catch(Exception e) {
	        e.getMessage().toString();
	        if(in != null ) {	           
	            try {
					in.close();
				} catch (IOException ex) {
					e.getMessage().toString();
				}
	        }
	    }
		
		}
	/**
	 * One table row: index 0 is the key and the later indexes hold the text for each language.
	 */
	public class S_LANG {		
		public String [] langstring;
		}
	
}

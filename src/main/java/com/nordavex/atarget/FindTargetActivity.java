/*
 * Scans for Bluetooth devices whose name contains "TARGET", lists them, and returns the one the
 * user taps to the calling activity. onCreate registers mReceiver first. It then checks that an
 * adapter exists, that Bluetooth is on and that the GPS provider is enabled, and asks the user to
 * switch on whichever is missing before NajdiTerc starts discovery. The flags PovolitBT and
 * JeDotazGPS record which request is open, so onActivityResult and the ACTION_STATE_CHANGED branch
 * of mReceiver know whether to start scanning. Each ACTION_DISCOVERY_FINISHED starts a new
 * discovery, so scanning repeats until the activity is destroyed or a device is chosen.
 */
package com.nordavex.atarget;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Comparator;

public class FindTargetActivity extends Activity {



	/**
	 * _context, mProgressBar, mProgressBarTitle and mBtAdapter are static, so every instance
	 * shares them and each onCreate overwrites them.
	 */
	private static Context _context;

	/**
	 * Result code passed to setResult when a device is chosen; the caller receives this value
	 * instead of RESULT_OK.
	 */
	public static final int RESULT_BT_DEVICE = 7;

	/**
	 * Key of the result extra, whose value is the device name and MAC joined by a semicolon.
	 */
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	/**
	 * Set to false by refreshDeviceListEx before it relaunches this activity.
	 */
	public static boolean showactivity = true;

	private MainActivity _main;
	
    private final String TAG = FindTargetActivity.class.getSimpleName();

	/**
	 * Replaced in onCreate by the LangID value read through MainActivity.ReadFromIni, with 2 as
	 * the default.
	 */
	private int LANG_ID = 2;	
	
	/**
	 * True while the prompt from buildAlertMessageNoGps is outstanding; onActivityResult then
	 * starts the scan.
	 */
	private Boolean JeDotazGPS = false;
	/**
	 * True while a Bluetooth enable request is outstanding, so the receiver does not launch a
	 * second one when the adapter state changes again.
	 */
	private Boolean PovolitBT= false;
	
	private static ProgressBar mProgressBar;
	private static TextView mProgressBarTitle;	
	
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	private ListView mListView;
	private static BluetoothAdapter mBtAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_target);
		
		_context = this;
		
		LANG_ID = MainActivity.GetInt(MainActivity.ReadFromIni("LangID", "2"), 2);
		MainActivity.NastavitJazyk(this, LANG_ID);
		
		// _main is a plain MainActivity built with new and used here only to fetch localized
		// strings through GetResString1.
		this._main = new MainActivity();
		
		setTitle(_main.GetResString1(LANG_ID,R.string.title_activity_find_target));

		TextView tw = (TextView) findViewById(R.id.demoTitle);
		tw.setText(_main.GetResString1(LANG_ID,R.string.select_target));
				
		
        mListView = (ListView) findViewById(R.id.deviceList);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBarTitle = (TextView) findViewById(R.id.progressBarTitle);
		
    	mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
    	mListView.setAdapter(mNewDevicesArrayAdapter);
    	mListView.setOnItemClickListener(mDeviceClickListener);
		
    	// Register the BroadcastReceiver
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(BluetoothDevice.ACTION_FOUND);
    	filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
    	filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    	filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    	// The receiver is registered before any Bluetooth or location check, so state changes
    	// caused by the prompts below are caught; onDestroy unregisters it.
    	registerReceiver(mReceiver, filter);

    	// Get the local Bluetooth adapter
    	mBtAdapter = BluetoothAdapter.getDefaultAdapter();            
        PovolitBT = false; 	
		JeDotazGPS = false;
    	
		//zkontroluju jestli existuje bluetooth
    	
		if (mBtAdapter == null) {
		    Toast.makeText(this, _main.GetResString1(LANG_ID,R.string.bt_not_available), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Request code 6 is not checked in onActivityResult, which relies on the PovolitBT
			// flag instead; once Bluetooth turns on, the ACTION_STATE_CHANGED branch of mReceiver
			// continues with the GPS check.
			if (!mBtAdapter.isEnabled()) {
			    // Bluetooth je vypnute
				if(PovolitBT == false)
				{
					Toast.makeText(this, _main.GetResString1(LANG_ID,R.string.bt_is_off), Toast.LENGTH_LONG).show();
			    //vyzvu uzivatele k zapnuti Bluetooth
					PovolitBT = true;
				    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				    startActivityForResult(enableIntent, 6);	
				}
			}
			else
			{
				// Discovery starts only once the GPS provider is enabled; otherwise the user is
				// prompted and the scan waits for onActivityResult or a state change.
				if(!PolohaPovolena())
				{
					JeDotazGPS = true;
					buildAlertMessageNoGps();
				}
				else
				{
					//hledam terce
					NajdiTerc();
				}
			}			
		}
	}

	/**
	 * Ignores requestCode and resultCode: a pending Bluetooth request only clears its flag and
	 * leaves the scan to the state-change broadcast, while a pending GPS prompt starts NajdiTerc
	 * whether or not location was actually enabled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(PovolitBT == true)
		{
			PovolitBT = false; 
		}
		else if(JeDotazGPS == true)
		{
			JeDotazGPS = false;
			NajdiTerc();							
		}
	}
	
	
	//zjistim jeslti je zapla lokace
	private boolean PolohaPovolena() {
	    // Only the GPS provider is checked; network location alone does not count as enabled.
	    LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	    boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	   
	    if(!gps_enabled) {
	        return false;
	    }

	    return true;	    
	}	
	
    private void buildAlertMessageNoGps() 
    {
        // Non-cancelable dialog: Yes opens the system location settings for a result, and No just
        // closes it. After No, JeDotazGPS stays set, so a later Bluetooth state change starts the
        // scan only if GPS is on by then.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_main.GetResString1(LANG_ID,R.string.strEnableGPS))
               .setCancelable(false)
               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                	   Intent enableIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					   startActivityForResult(enableIntent, 99);	
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                   } 
               });
        final AlertDialog alert = builder.create();
        alert.show();
    }
	
	@Override
	protected void onResume() {
		super.onResume();   
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    //vypnu hledani tercu
	    if (mBtAdapter != null) 
	    {
	        // Discovery is stopped before the receiver is unregistered, so the adapter does not
	        // keep scanning after the activity is gone.
	        mBtAdapter.cancelDiscovery();
	    }	    
	    // Unregister broadcast listeners
	    this.unregisterReceiver(mReceiver);
	}
	
    //spusti aktivitu
    public void refreshDeviceListEx(Context context){
        showactivity = false;
        Intent intent = new Intent(context, FindTargetActivity.class);
        // The flags are added with +, which equals a bitwise OR because they are distinct bits;
        // NEW_TASK allows starting from a non-activity context, and NO_HISTORY keeps the
        // relaunched list off the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }    	
	
    // The BroadcastReceiver that listens for discovered devices and
    // changes the title when discovery is finished
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only devices with a non-null name containing "TARGET" are listed, each as the text
            // "name\naddress".
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                     
                String jmeno = device.getName(); 
                
                if(jmeno != null){

                	//vypisu jenom ty co by mohly byt terce
                	
	                int index = jmeno.indexOf("TARGET");

                	if(index >= 0){
		                String terc = device.getName() + "\n" + device.getAddress();
                    
		                // UzJe matches by MAC only, so a device seen again replaces its earlier
		                // row; a renamed device keeps one entry, showing the new name.
		                index = UzJe(device.getName(), device.getAddress());
		                
		                if(index < 0)
		                {
		                  mNewDevicesArrayAdapter.add(terc);
		                }
		                else
		                {
		                	String vyhodit = mNewDevicesArrayAdapter.getItem(index);
		                	// Inserting the new text before removing the old one keeps the row at
		                	// the same index; remove deletes the first equal entry, so when the
		                	// text is unchanged one copy still remains.
		                	mNewDevicesArrayAdapter.insert(terc, index);
		                	mNewDevicesArrayAdapter.remove(vyhodit);
		                }
		            	
	                // Rows are sorted as plain strings, so by name first and then by address.
	                mNewDevicesArrayAdapter.sort(new Comparator<String>(){
	                    @Override
	                    public int compare(String lhs, String rhs) {
	                        return lhs.compareTo(rhs);
	                    }

	                });	            	
                    }
                }
          // When discovery is finished, change the Activity title
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            	// When a scan ends, NajdiTerc starts another, so the list keeps refreshing while
            	// the activity is open.
            	hideProgressBar();
                setTitle(_main.GetResString1(LANG_ID,R.string.select_target_conn));
                
                NajdiTerc();
            }
            else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                // Runs on every adapter state transition, including intermediate ones; while
                // Bluetooth is not on, an enable request is launched only once, guarded by
                // PovolitBT.
                if( !mBtAdapter.isEnabled() )
                {
                	if(PovolitBT == false)
                	{
	                	//spustim aktivitu
	                	PovolitBT = true;
						Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableIntent, 6);	                	
                	}
                }
                else
                {
                	// With no GPS prompt pending, this repeats the check from onCreate; with one
                	// pending, scanning starts only if GPS is now on, and the user is not prompted
                	// again.
                	if(!JeDotazGPS)
                	{
						if(!PolohaPovolena())
						{
							JeDotazGPS = true;
							buildAlertMessageNoGps();
						}
						else
						{
							//hledam terce
							NajdiTerc();
						}
						
                	}
                	else
                	{
						if(PolohaPovolena())
						{
							NajdiTerc();
						}                			
                	}		                	
                }
            }
            else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) 
            {
            }        
        }
       
        //zjisti jeslti je v seznamu zarizeni na zadane adrese
        private int UzJe(String jmeno, String mac) {

        	// Returns the index of the first row whose text after the newline equals mac, or -1;
        	// rows without a newline are skipped, and jmeno is not used.
        	int pocet = mNewDevicesArrayAdapter.getCount();
        	
        	for (int i = 0; i < pocet; i++) {
        		String str = mNewDevicesArrayAdapter.getItem(i);
        		String[] strPart = str.split("\n");
        			
        		if(strPart.length > 1)
        		{
	        		if(mac.equals(strPart[1]))
	        		{  
	        			return i;
	        		}
        		}
            }        
        	
        	return -1;
		}
    };

	
    //kdyz kliknu na nejake zariadzeni
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        // The row text is "name\nMAC", and a MAC has 17 characters. For example,
        // "TARGET1\n00:11:22:33:44:55" has 25 characters: the first 25-18=7 give the name
        // "TARGET1", dropping the newline, and the last 17 give the address.
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            // Cancel discovery because it's costly and we're about to connect
            mBtAdapter.cancelDiscovery();

            // Get the device MAC address, which is the last 17 chars in the View
            String info = ((TextView) v).getText().toString();
            String name="";
            String name_adr="";

            // Text of 18 characters or fewer leaves both parts empty, so the extra is just ";".
            if(info.length()>(17+1)){
            	name=info.substring(0, info.length()-18);
            	name_adr=info.substring(info.length()-17);
            }            
                        
            // Create the result Intent and include the name and MAC address
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, name+";"+name_adr);

            
            // Set result and finish this Activity
            setResult(RESULT_BT_DEVICE, intent);
                                    
            // Finishing leads to onDestroy, which cancels discovery again and unregisters the
            // receiver.
            finish();
        }
    };

    private void showProgressBar() {
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBarTitle.setText(_main.GetResString1(LANG_ID,R.string.searching));
	}	
	
    /**
     * Only the bar is hidden; mProgressBarTitle keeps its searching text.
     */
    private void hideProgressBar() {
		mProgressBar.setVisibility(View.INVISIBLE);
	}	
	
	/**
	 * Shows the progress bar, cancels any discovery in progress and starts a new one, so each call
	 * restarts the scan from scratch.
	 */
	public Boolean NajdiTerc(){

		Boolean startovat =false;
		
		showProgressBar();
		
        // If we're already discovering, stop it
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
		
        mBtAdapter.startDiscovery();
 		
        return startovat;
	}
}

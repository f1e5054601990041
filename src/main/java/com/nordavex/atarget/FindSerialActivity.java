/*
 * Lists attached USB devices and lets the user pick a serial adapter for MainActivity to use.
 * While the activity is resumed, a Handler message loop re-probes the bus every five seconds. Each
 * probe runs in an AsyncTask that asks the usb-serial-for-android default prober for a driver and
 * yields one list entry per port, or a single entry with no driver. The results replace the
 * contents of mEntries, the list that backs the adapter. Tapping an entry that has a driver hands
 * the device to MainActivity's static fields, then either starts MainActivity with the saved port
 * or just finishes, depending on showactivity.
 */
package com.nordavex.atarget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TwoLineListItem;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.HexDump;

import java.util.ArrayList;
import java.util.List;

public class FindSerialActivity extends Activity{
	private static UsbManager mUsbManager;
	
    private final String TAG = FindSerialActivity.class.getSimpleName();

    private ProgressBar mProgressBar;
    private TextView mProgressBarTitle;

    /**
     * Static, so a value set by refreshDeviceListEx carries over to the instance it starts. When
     * false, picking a device saves it and opens MainActivity instead of finishing.
     */
    public static boolean showactivity=true;
    
    private ListView mListView;

    private static final int MESSAGE_REFRESH = 101;
    private static final long REFRESH_TIMEOUT_MILLIS = 5000;
    private int LANG_ID = 2;
    
    private MainActivity _main;
    
    /**
     * Self-rescheduling refresh: each MESSAGE_REFRESH triggers a probe and posts the next one
     * REFRESH_TIMEOUT_MILLIS (5 s) later. The loop runs until onPause removes the pending
     * messages.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH:
                    refreshDeviceList();
                    
                    
                    mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, REFRESH_TIMEOUT_MILLIS);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    };
    
    private ArrayAdapter<UsbDeviceEntry> mAdapter;
    private List<UsbDeviceEntry> mEntries = new ArrayList<UsbDeviceEntry>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_find_serial);
        // The language index comes from the ini key LangID and defaults to 2. It drives both
        // NastavitJazyk and the titles set below.
        LANG_ID=MainActivity.GetInt(MainActivity.ReadFromIni("LangID", "2"),2);
		MainActivity.NastavitJazyk(this,LANG_ID);
		_main = new MainActivity();
		setTitle(_main.GetResString1(LANG_ID, R.string.title_com));
		TextView tw=(TextView)findViewById(R.id.demoTitle);
		tw.setText(_main.GetResString1(LANG_ID, R.string.select_target));
		mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        mListView = (ListView) findViewById(R.id.deviceList);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBarTitle = (TextView) findViewById(R.id.progressBarTitle);

        // The adapter holds mEntries itself, so onPostExecute updates that same list in place
        // rather than assigning a new one.
        mAdapter = new ArrayAdapter<UsbDeviceEntry>(this, android.R.layout.simple_expandable_list_item_2, mEntries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TwoLineListItem row;
                // Reuses the recycled row when the list offers one; otherwise it inflates a
                // two-line system row.
                if (convertView == null){
                    final LayoutInflater inflater =
                            (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = (TwoLineListItem) inflater.inflate(android.R.layout.simple_list_item_2, null);
                } else {
                    row = (TwoLineListItem) convertView;
                }

                final UsbDeviceEntry entry = mEntries.get(position);
                String title=entry.device.getDeviceName();
                String drivername;
                if(entry.driver!=null) {
                	drivername=entry.driver.getClass().getSimpleName();
                }
                else
                {
                	drivername=GetResString(R.string.strNoDriver);
                }
                // The subtitle shows the driver class name, or the no-driver label, followed by
                // the ids as four hex digits. Example: vendor id 0x1A2B appears as 1A2B between
                // the vendor and product labels.
                String txt = "%s ("+GetResString(R.string.strVendor)+" %s "+GetResString(R.string.strProduct)+" %s)";
                final String subtitle =
                		String.format(txt, drivername,HexDump.toHexString((short)entry.device.getVendorId()),HexDump.toHexString((short)entry.device.getProductId()));
                
                row.getText1().setText(title);
                row.getText2().setText(subtitle);

                return row;
            }

        };

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a click on a position outside the current list. Entries without a driver
                // are also ignored, so only devices the prober recognised can be chosen.
                if (position < mEntries.size()) {
                    final UsbDeviceEntry entry = mEntries.get(position);
                    final UsbSerialDriver driver = entry.driver;
                    if (driver != null) {
                    	
                    	showConsoleActivity(entry);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the loop at once, though the first list only appears after the probe's one-second
        // sleep.
        mHandler.sendEmptyMessage(MESSAGE_REFRESH);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending message ends the five-second loop until the next onResume.
        mHandler.removeMessages(MESSAGE_REFRESH);
    }

    /**
     * Marks the next selection to return to MainActivity. NO_HISTORY keeps this picker off the
     * back stack once it is left, and SINGLE_TOP reuses it if it is already on top.
     */
    public static void refreshDeviceListEx(Context context) {
    	showactivity=false;
    	Intent intent = new Intent(context, FindSerialActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
        		Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        
    }
    
    private void refreshDeviceList() {
        showProgressBar();

        new AsyncTask<Void, Void, List<UsbDeviceEntry>>() {
            @Override
            protected List<UsbDeviceEntry> doInBackground(Void... params) {
                SystemClock.sleep(1000);

                final List<UsbDeviceEntry> result = new ArrayList<UsbDeviceEntry>();
                try {
                	
                	UsbSerialProber usbDefaultProber = UsbSerialProber.getDefaultProber();
	                // A driver with several ports becomes several entries that share one
	                // UsbDevice, each with its own port index.
	                for (final UsbDevice device : mUsbManager.getDeviceList().values()) {
	                    UsbSerialDriver driver = usbDefaultProber.probeDevice(device);
	                    if (driver != null) {
	                        for(int port = 0; port < driver.getPorts().size(); port++)
		                            result.add(new UsbDeviceEntry(device, port, driver));
	                    } else {
	                        result.add(new UsbDeviceEntry(device, 0, null));
	                    }
	                }
                } catch (final Exception ex) {
                	// The Toast is posted to the UI thread because this code runs on the
                	// background thread. Entries gathered before the failure are still returned.
                	runOnUiThread(new Runnable() {
                		@Override
                		public void run() {
                			Toast.makeText(getApplicationContext(), ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                		}
                	});
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<UsbDeviceEntry> result) {
                // Runs on the UI thread, so replacing the list contents here and then notifying
                // the adapter keeps getView from seeing a half-built list.
                mEntries.clear();
                mEntries.addAll(result);
                mAdapter.notifyDataSetChanged();
                // Example: three entries show the found label, then 3, then the devices label.
                String txt=GetResString(R.string.strFound)+" %s "+GetResString(R.string.strDevices);
                mProgressBarTitle.setText(
                        String.format(txt, mEntries.size()));
                hideProgressBar();
            }

        }.execute((Void)null);
    }

    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBarTitle.setText(R.string.refreshing);
    }

    private void hideProgressBar() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }
    private static class UsbDeviceEntry {
        public UsbDevice device;
        public int port;
        public UsbSerialDriver driver;

        UsbDeviceEntry(UsbDevice device, int port, UsbSerialDriver driver) {
            this.device = device;
            this.port = port;
            this.driver = driver;
        }
    }

    private void showConsoleActivity(UsbDeviceEntry device) {
    	MainActivity.sUsbDevice=device.device;
    	// When showactivity is false, the chosen device name and port go to MainActivity's
    	// statics, the name is saved under CommPort and MainActivity is started. Otherwise this
    	// picker just finishes, leaving the choice in sUsbDevice.
    	if(showactivity==false && device!=null) {
    		MainActivity.strCommPort=device.device.getDeviceName();
    		MainActivity.portNum = device.port;
        	MainActivity.WriteToIni("CommPort",MainActivity.strCommPort);
        	Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
    	}
    	else 
    		{
    	    	if(device!=null) {
    	    		finish();
    	    	}
	    }
	}
    
	/**
	 * Scans attached devices for one whose name matches devicename ignoring case, stores it in
	 * MainActivity.sUsbDevice and returns true at the first match. If nothing matches it returns
	 * false and leaves sUsbDevice unchanged.
	 */
	public static Boolean NajdiDriver(Context c,String devicename, int portNum) {
        mUsbManager = (UsbManager) c.getSystemService(Context.USB_SERVICE);
        Boolean b=false;
        
            for (final UsbDevice device : mUsbManager.getDeviceList().values()) {
	            if(device.getDeviceName().equalsIgnoreCase(devicename)) {
		                        	MainActivity.sUsbDevice=device;
		                        	b=true;
		                        	return b;
	            }
		     }
        return b;
    }
    /**
     * Reads from this activity's resources directly, unlike the titles in onCreate, which are
     * fetched through MainActivity.GetResString1 with LANG_ID.
     */
    private String GetResString(int id){
    	return getResources().getString(id);
    }
   }

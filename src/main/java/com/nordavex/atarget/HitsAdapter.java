/*
 * Feeds a list of hit records, each a map of string values, into list rows whose columns are sized
 * to match a header row in the host activity. getView finds that header as the parent of the
 * R.id.NumOfRow view. Depending on showxy, it adds or removes two coordinate header columns and
 * inflates a row layout with or without coordinate cells. Each row cell then takes the width of
 * its header column and is filled from map keys such as rowid, col_body and col_hit_img.
 */
package com.nordavex.atarget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class HitsAdapter extends BaseAdapter {
	 
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so all adapters share it and each constructor call replaces it.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;
    /**
     * Values above zero show the X and Y coordinate columns; zero or less hides them.
     */
    private int Zobrazit_Soradnice_zasahu;
    
    public HitsAdapter(Activity a, ArrayList<HashMap<String, String>> hitData, int showxy) {
        activity = a;
        data=hitData;
        Zobrazit_Soradnice_zasahu = showxy;
        
        inflater =(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }
 
    public int getCount() {
        return data.size();
    }
 
    public Object getItem(int position) {
        return data.get(position);
    }
 
    public long getItemId(int position) {
        return position;
    }
       
    /**
     * A recycled convertView is reused as is, so the layout chosen by showxy applies only to newly
     * inflated rows.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        
        TextView pom = (TextView) activity.findViewById(R.id.NumOfRow);
    	LinearLayout layout = (LinearLayout)pom.getParent();
        
        if(convertView==null){
        	if(Zobrazit_Soradnice_zasahu>0)
        	{
	            // The child count check keeps the two coordinate headers from being added again on
	            // later getView calls.
	            if(layout.getChildCount()<8)
	            {
	        		TextView valueTV = new TextView(activity);
	        		valueTV.setId(R.id.HitX); 
	        		// Width 0 with weight 0.8 makes the column share the header's remaining width
	        		// by weight.
	        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT, (float) 0.8);
					valueTV.setLayoutParams(params);	        		
					valueTV.setGravity(Gravity.CENTER);	        		
	        		valueTV.setText(GetResString(R.string.col_x_h));
	        		layout.addView(valueTV);

	        		valueTV = new TextView(activity);
	        		valueTV.setId(R.id.HitY);
					params = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT, (float) 0.8);
					valueTV.setLayoutParams(params);	        		
					valueTV.setGravity(Gravity.CENTER);	        		
	        		valueTV.setText(GetResString(R.string.col_y_h));
	        		layout.addView(valueTV);	        		
	            }
	            
	            vi = inflater.inflate(R.layout.grid_item, null);        		
        	}
        	else
        	{
        		// Without coordinates, any X and Y headers left from an earlier setting are
        		// removed from their parent.
        		TextView textview = (TextView)activity.findViewById(R.id.HitX);
        		if(textview != null)
        			((ViewGroup)textview.getParent()).removeView(textview);
        		textview = (TextView)activity.findViewById(R.id.HitY);
        		if(textview != null)
        			((ViewGroup)textview.getParent()).removeView(textview);
        		
            	vi = inflater.inflate(R.layout.grid_item_noxy, null);
        	}
        }
    	TextView col_x=null;
    	TextView col_y=null;
    	int sirka;
    	
        // Widths are read from the header at call time, so cells line up with it only after the
        // header has been laid out; before that, getWidth returns 0.
        if(Zobrazit_Soradnice_zasahu>0) {
	    	col_x = (TextView) vi.findViewById(R.id.item7); 
	    	sirka = layout.findViewById(R.id.HitX).getWidth();
	    	col_x.setWidth(sirka);
	    	
	    	col_y = (TextView) vi.findViewById(R.id.item8); 
	    	sirka = layout.findViewById(R.id.HitY).getWidth();
	    	col_y.setWidth(sirka);
        }        

    	TextView rowid = (TextView) vi.findViewById(R.id.item1); 
    	sirka = layout.findViewById(R.id.NumOfRow).getWidth();
    	rowid.setWidth(sirka);
    	
    	ImageView col_hit_img = (ImageView)vi.findViewById(R.id.item2img); 
    	sirka = layout.findViewById(R.id.HitNoHitLED).getWidth();
    	// The image width is set through its layout params because ImageView has no setWidth.
    	col_hit_img.getLayoutParams().width = sirka;
    	
    	TextView col_body = (TextView)vi.findViewById(R.id.item3); 
    	sirka = layout.findViewById(R.id.NumOfPoints).getWidth();
    	col_body.setWidth(sirka);
    	    	
    	TextView col_cas = (TextView) vi.findViewById(R.id.item4); 
    	sirka = layout.findViewById(R.id.HitTimeDiff).getWidth();
    	col_cas.setWidth(sirka);
    	
    	TextView col_hitcas = (TextView) vi.findViewById(R.id.item5); 
    	sirka = layout.findViewById(R.id.HitTime).getWidth();
    	col_hitcas.setWidth(sirka);
        
        HashMap<String, String> hits = data.get(position);
 
        // Setting all values in listview
        rowid.setText(hits.get("rowid"));

		//Zobrazuji obrazek zasahu nebo nasku
		int id = activity.getApplicationContext()
				.getResources()
				.getIdentifier(hits.get("col_hit_img"), "drawable", activity.getPackageName());
		col_hit_img.setImageResource(id);
        col_body.setText(hits.get("col_body"));
        col_cas.setText(hits.get("col_cas"));
        col_hitcas.setText(hits.get("col_hitcas"));
        
        if(Zobrazit_Soradnice_zasahu>0) {
        	if(col_x!=null) {
        		col_x.setText(hits.get("col_x"));         
        	}
        	if(col_y!=null) {
        		col_y.setText(hits.get("col_y"));
        	}                	
        }
        return vi;
    }
    
    private String GetResString(int id)
	{
		return activity.getResources().getString(id);
	}
}

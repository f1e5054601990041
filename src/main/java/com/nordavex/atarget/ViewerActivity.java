/*
 * Lets the user browse stored shooting results through four cascading spinners (spinDatum,
 * spinMisto, spinCas, spinKolo) and shows the chosen set of hits on the mTerc target and in a list
 * of hit rows. Each spinner is filled from SaveHits using the selection above it, and choosing an
 * entry in spinKolo loads its hits into mTerc and rebuilds the list through fillMapsHits. The
 * first load runs in LoadTask: InitVyber builds all four adapters in the background, onPostExecute
 * attaches them, and only then does the handler attach the selection listeners. Delete buttons
 * open a confirmation dialog, then a progress dialog and an AsyncTask that deletes through
 * SaveHits and refills the affected spinner. A one-time layout listener sizes the target as a
 * square and gives the remaining space to the table.
 */
package com.nordavex.atarget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity state is shared between the UI thread and the AsyncTasks below: the Init* methods fill
 * the adapter fields from background threads, while the Naplnit* methods and the task callbacks
 * attach those adapters to the spinners on the UI thread.
 */
public class ViewerActivity extends Activity {

    private Spinner spinDatum;
    private Spinner spinMisto;
    private Spinner spinCas;
    private Spinner spinKolo;
    /**
     * List of hit rows; its adapter is adapterHits and its rows come from fillMapsHits.
     */
    private ListView mTabulkaView;
    private TargetView mTerc;
    private LinearLayout mTercView;
    LinearLayout zoom_containerTab;
    LinearLayout zoom_containerTerc;
    HitsAdapter adapterHits;
    /**
     * Backing list of adapterHits, one map per hit row; VynulujTabulku and NaplnitTabulkuZasahy
     * change it in place and then call notifyDataSetChanged, so the adapter keeps this same list
     * instance.
     */
    ArrayList<HashMap<String, String>> fillMapsHits = new ArrayList<HashMap<String, String>>();
    private ArrayAdapter<String>  DADatum;
    private ArrayAdapter<String>  DAMisto;
    private SpinAdapter DACas;
    private ArrayAdapter<String>  DAKolo;
    private ImageButton btnDelDatum;
    private ImageButton btnDelMisto;
    private ImageButton btnDelCas;
    private ImageButton btnDelKolo;
    /**
     * Shared by every task: each ...ProcessDialog method replaces it, and the running task
     * dismisses it in onPostExecute or onCancelled.
     */
    private ProgressDialog pd = null;
    /**
     * Taken from the HITMISS_KRUHY intent extra and handed unchanged to mTerc; it stays null when
     * the intent has no extras.
     */
    private ArrayList<Double> KRUHY;
    /**
     * From the HITMISS_TARGET extra, 0 when missing; a value above 0 turns on KRESLIT_HITMISS when
     * a row is clicked.
     */
    private int TercZasahNezasah = 0;
    /**
     * Starts at 2, and onCreate also passes "2" and 2 as the fallbacks when reading the stored
     * LangID setting.
     */
    private int LANG_ID = 2;
    private MainActivity _main;
    private Context _context;
    private ZoomView zoomViewTab;
    private ZoomView zoomViewTerc;

    /**
     * Attaches the four selection listeners when its message arrives. LoadTask.onPostExecute sends
     * the message only after it has set all four adapters, so the listeners are registered after
     * the first fill.
     */
    protected Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {

            // Every spinner gets its own listener instance; MyOnItemSelectedListener tells them
            // apart by comparing parent with the spinner fields.
            spinDatum.setOnItemSelectedListener(new MyOnItemSelectedListener());
            spinMisto.setOnItemSelectedListener(new MyOnItemSelectedListener());
            spinCas.setOnItemSelectedListener(new MyOnItemSelectedListener());
            spinKolo.setOnItemSelectedListener(new MyOnItemSelectedListener());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);

        _context = this;

        // ReadFromIni gets "2" and GetInt gets 2 as fallback values, so a missing or unreadable
        // setting yields LANG_ID 2.
        String s_lang_id = MainActivity.ReadFromIni("LangID", "2");
        LANG_ID = MainActivity.GetInt(s_lang_id, 2);
        MainActivity.NastavitJazyk(this, LANG_ID);

        // This instance serves only as the receiver for GetResString1, which turns a resource id
        // into text for LANG_ID.
        _main = new MainActivity();

        setTitle(_main.GetResString1(LANG_ID, R.string.title_activity_viewer));

        TextView tw = (TextView)findViewById(R.id.lblDatum);
        tw.setText(_main.GetResString1(LANG_ID, R.string.lblDatum));

        TextView tw1 = (TextView)findViewById(R.id.lblMisto);
        tw1.setText(_main.GetResString1(LANG_ID, R.string.lblMisto));

        TextView tw2 = (TextView)findViewById(R.id.lblCas);
        tw2.setText(_main.GetResString1(LANG_ID, R.string.lblCas));

        TextView tw3 = (TextView)findViewById(R.id.lblKolo);
        tw3.setText(_main.GetResString1(LANG_ID, R.string.lblKolo));

        // Extras are optional; without them TercZasahNezasah stays 0 and KRUHY stays null, and
        // both are still copied to mTerc below.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            TercZasahNezasah = extras.getInt("HITMISS_TARGET", 0);
            // Unchecked cast: the extra must have been stored as a list of Double.
            KRUHY = (ArrayList<Double>)extras.get("HITMISS_KRUHY");
        }

        // The table layout is inflated on its own and wrapped in a ZoomView, and that ZoomView is
        // what goes into the tabulkaZoom container; the target layout below is wrapped in the same
        // way.
        LayoutInflater li1 = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li1.inflate(R.layout.zoomable_view, null, false);

        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // ZoomView is given the inflated view as its child; the ListView and TargetView looked up
        // afterwards are found inside these inflated layouts once they are in the activity's
        // hierarchy.
        zoomViewTab = new ZoomView(this);
        zoomViewTab.addView(v);

        zoom_containerTab = (LinearLayout)findViewById(R.id.tabulkaZoom);
        zoom_containerTab.addView(zoomViewTab);

        LayoutInflater liTerc = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vterc = liTerc.inflate(R.layout.zoomtargetviewer_view, null, false);

        vterc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        zoomViewTerc = new ZoomView(this);
        zoomViewTerc.addView(vterc);

        zoom_containerTerc = (LinearLayout)findViewById(R.id.tercZoom);
        zoom_containerTerc.addView(zoomViewTerc);


        // These lookups must come after both zoom containers have been added, since the list and
        // target views belong to the inflated layouts.
        mTabulkaView = (ListView) findViewById(R.id.listview);
        mTerc = (TargetView) findViewById(R.id.targetView1);

        //Předání informací o uspořádání kruhů
        mTerc.TercZasahNezasah = TercZasahNezasah;
        // The target takes the ring layout and the hit/miss flag before any hits are loaded.
        mTerc.KRUHY = KRUHY;

        mTercView = (LinearLayout)findViewById(R.id.tercView);

        spinDatum = (Spinner) findViewById(R.id.spinDatum);
        spinMisto = (Spinner) findViewById(R.id.spinMisto);
        spinCas = (Spinner) findViewById(R.id.spinCas);
        spinKolo = (Spinner) findViewById(R.id.spinKolo);

        btnDelDatum = (ImageButton) findViewById(R.id.btnImgDelDatum);
        btnDelDatum.setOnClickListener(new MyImgbuttonAddOnClickListener());
        // Each delete button starts disabled and is enabled only when its spinner gets at least
        // one entry, so a click always finds a selected item.
        btnDelDatum.setEnabled(false);

        btnDelMisto = (ImageButton) findViewById(R.id.btnImgDelMisto);
        btnDelMisto.setOnClickListener(new MyImgbuttonAddOnClickListener());
        btnDelMisto.setEnabled(false);

        btnDelCas = (ImageButton) findViewById(R.id.btnImgDelCas);
        btnDelCas.setOnClickListener(new MyImgbuttonAddOnClickListener());
        btnDelCas.setEnabled(false);

        btnDelKolo = (ImageButton) findViewById(R.id.btnImgDelKolo);
        btnDelKolo.setOnClickListener(new MyImgbuttonAddOnClickListener());
        btnDelKolo.setEnabled(false);

        // Zobrazit_Soradnice_zasahu is passed to the adapter; NaplnitTabulkuZasahy fills the col_x
        // and col_y keys only when that value is above 0.
        adapterHits = new HitsAdapter(this, fillMapsHits, MainActivity.Zobrazit_Soradnice_zasahu);
        mTabulkaView.setAdapter(adapterHits);

        // Gives the table its starting rows before any hits are loaded; VynulujTabulku calls the
        // same method after it empties the list.
        MainActivity.PridejPrazdnyRadek(mTerc, fillMapsHits, adapterHits);

        mTabulkaView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override public void onScrollStateChanged(AbsListView v, int scrollState) {
                // 0 is AbsListView.OnScrollListener.SCROLL_STATE_IDLE, so the highlight is redone
                // once scrolling stops.
                if (scrollState == 0) {
                    int first = v.getFirstVisiblePosition();
                    int last = v.getLastVisiblePosition();
                    int count = last - first;
                    // count is last minus first, so with rows 10 to 15 visible count is 5; the
                    // selected hit index from mTerc decides which row gets the highlight.
                    MainActivity.ZvyraznitVybranyRadek(v, first, count, mTerc.VYBRANY_ZASAH);

                }
            }
            @Override public void onScroll(AbsListView lv, int first, int count, int totalitemcount) {

                // Also runs on every scroll step, so recycled row views are re-highlighted while
                // the list moves.
                MainActivity.ZvyraznitVybranyRadek(lv, first, count, mTerc.VYBRANY_ZASAH);

            }
        });

        mTabulkaView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> lv,
                                    View v, int position, long id) {
                //Nastavení boolean, zda kreslit zásahy
                if (mTerc.TercZasahNezasah > 0) {
                    // Hit/miss drawing is decided on every click from TercZasahNezasah, which was
                    // copied into mTerc in onCreate.
                    mTerc.KRESLIT_HITMISS = true;
                }
                else
                {
                    mTerc.KRESLIT_HITMISS = false;
                }
                // Click: position - ty jsou ovlivněny při aktuálním zobrazení listview

                mTerc.NastavVybranyZasah(position);
                // getChildCount counts only the row views on screen, not all adapter items.
                int count = lv.getChildCount();
                int first = lv.getFirstVisiblePosition();
                // position is an adapter index and the children are indexed from the first visible
                // row, so the selected row is given as position - first; for example first visible
                // 10 and clicked 13 gives child 3.
                MainActivity.ZvyraznitVybranyRadek((AbsListView)lv, 0, count - 1, position - first);
            }
        });

        // Sizing waits for a global layout pass, the point at which display size and view heights
        // such as vyberLayout's are known.
        final TextView item = (TextView) findViewById(R.id.NumOfRow);
        ViewTreeObserver observer = item.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                try {
                    //Získám velikost layoutů z Andruidního API a nastavím dynamicky velikost
                    Display display = getWindowManager().getDefaultDisplay();
                    LinearLayout li = (LinearLayout) findViewById(R.id.container);
                    LinearLayout tabulka = (LinearLayout) findViewById(R.id.tabulka);

                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    int height = size.y;

                    int velikost = 0;
                    int vyska = 0;
                    int sirka = 0;
                    LinearLayout.LayoutParams parameters;
                    // The same padding is set on all four sides before any size is worked out, so
                    // every later sum of left+right or top+bottom padding uses these values.
                    li.setPadding(MainActivity.convertPxtoDip(16), MainActivity.convertPxtoDip(16), MainActivity.convertPxtoDip(16), MainActivity.convertPxtoDip(16));

                    //Je na výšku
                    if (width < height) {
                        //Vypočítám plochu pro terč tak, aby byl vždy čtvercový
                        velikost = width - (li.getPaddingLeft() + li.getPaddingRight());
                        // Portrait: target above the data. The target side is the screen width
                        // less horizontal padding; for example width 1080 with 40 px padding each
                        // side gives velikost 1000.
                        li.setOrientation(LinearLayout.VERTICAL);

                        // DELKA1 keeps the target's side length in pixels so TargetView can scale
                        // to it; the landscape branch reads it back to size the table.
                        mTerc.DELKA1 = velikost;
                        parameters = new LinearLayout.LayoutParams(velikost, velikost);
                        mTercView.setLayoutParams(parameters);

                        //Nastavím tabulku s daty
                        vyska = height - (li.getPaddingTop() + li.getPaddingBottom());
                        vyska -= GetDimPixelSize("status_bar_height", "dimen", "android");
                        // The data area takes the height left after padding, status bar, action
                        // bar and the square target; for example 1920 - 80 - 63 - 0 - 1000 = 777.
                        // GetDimPixelSize returns 0 for any dimension the platform lacks.
                        vyska = vyska - GetDimPixelSize("action_bar_default_height", "dimen", "android") - velikost;

                        LinearLayout childLayout = (LinearLayout) findViewById(R.id.LinearLayout2);
                        // The data block is exactly as wide as the target so the two line up in
                        // the vertical layout.
                        childLayout.setLayoutParams(new LinearLayout.LayoutParams(velikost, vyska));

                    }

                    //Je na šířku
                    if (width > height) {

                        //Vypočítám plochu pro terč tak, aby byl vždy čtvercový
                        velikost = height - (li.getPaddingTop() + li.getPaddingBottom());
                        // Landscape: the target side is the usable height, so for height 1080,
                        // padding 80 and status bar 63 the square is 937 px.
                        velikost -= GetDimPixelSize("status_bar_height", "dimen", "android");
                        velikost -= GetDimPixelSize("action_bar_default_height", "dimen", "android");

                        // When width equals height neither branch runs, so orientation and sizes
                        // stay as the layout file sets them.
                        li.setOrientation(LinearLayout.HORIZONTAL);

                        mTerc.DELKA1 = velikost;
                        parameters = new LinearLayout.LayoutParams(velikost, velikost);
                        mTercView.setLayoutParams(parameters);

                        //Nastavím tabulku s daty
                        sirka = width - (li.getPaddingLeft() + li.getPaddingRight()) - velikost;
                        vyska = height - (li.getPaddingTop() + li.getPaddingBottom());
                        vyska -= GetDimPixelSize("status_bar_height", "dimen", "android");
                        vyska -= GetDimPixelSize("action_bar_default_height", "dimen", "android");

                        LinearLayout childLayout = (LinearLayout) findViewById(R.id.LinearLayout2);
                        childLayout.setLayoutParams(new LinearLayout.LayoutParams(sirka, vyska));

                        // The table height is the target side less the height of the selection row
                        // (vyberLayout), so selectors plus table match the target; for example 937
                        // - 120 = 817.
                        vyska = mTerc.DELKA1;
                        LinearLayout vyber = (LinearLayout) findViewById(R.id.vyberLayout);
                        vyska -= vyber.getHeight();

                        ViewGroup.LayoutParams params = tabulka.getLayoutParams();
                        // Changes the existing LayoutParams object in place, with no new params
                        // object set.
                        params.height = vyska;

                    }

                    // ensure you remove the listener else you'll get this everytime the layout
                    // changes including those you make
                    ViewTreeObserver obs = mTercView.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                }
                catch(Exception e)
                {
                    String msg = e.getMessage().toString();
                }

            }
        });

        // Default target geometry; NactiTercZDB overwrites these fields when SaveHits returns a
        // stored target configuration.
        mTerc.Prehodit_Soradnice_Terce = 3;
        mTerc.MAX_ROZMER_TERCE = 320;
        mTerc.ROZMER_TERCE = 160;
        mTerc.STRED_TERC_X = 159;
        mTerc.STRED_TERC_Y = 159;
        mTerc.Prumer_naboje = 4.5;
        mTerc.PRESNOST = 0.5;

        //Načtu data
        InitProcessDialog();
    }

    private void InitProcessDialog(){
        // The last two arguments make the dialog indeterminate and not cancelable, so it stays
        // open until LoadTask dismisses it.
        pd = ProgressDialog.show(this, GetResString(R.string.txtWaiting), GetResString(R.string.txtReadData), true, false);
        // Only the first load runs here; the spinners are filled later in LoadTask.onPostExecute.
        new LoadTask().execute();

    }

    /**
     * Every delete helper follows the same pattern: show a non-cancelable progress dialog in pd,
     * then start the task that dismisses it.
     */
    private void DeleteAllHitsProcessDialog(){
        pd = ProgressDialog.show(this, GetResString(R.string.txtWaiting), GetResString(R.string.txtDeleteData), true, false);
        new DeleteAllHitsTask().execute();
    }

    /**
     * The date text is passed to the task as params[0] so the background thread does not read the
     * spinner.
     */
    private void DeleteDateProcessDialog(String textdatum){
        pd = ProgressDialog.show(this, GetResString(R.string.txtWaiting), GetResString(R.string.txtDeleteData), true, false);
        new DeleteDateTask().execute(textdatum);
    }

    private void DeleteMistoProcessDialog(String textdatum, String textmisto){
        pd = ProgressDialog.show(this, GetResString(R.string.txtWaiting), GetResString(R.string.txtDeleteData), true, false);
        new DeleteMistoTask().execute(textdatum, textmisto);
    }

    /**
     * Takes no arguments: DeleteCasTask reads the selected spinCas entry, its successor and every
     * spinKolo entry itself.
     */
    private void DeleteCasProcessDialog(){
        pd = ProgressDialog.show(this, GetResString(R.string.txtWaiting), GetResString(R.string.txtDeleteData), true, false);
        new DeleteCasTask().execute();
    }

    /**
     * The round text comes from spinKolo; DeleteKoloTask works out the spinCas id range on its
     * own.
     */
    private void DeleteKoloProcessDialog(String textkolo){
        pd = ProgressDialog.show(this, GetResString(R.string.txtWaiting), GetResString(R.string.txtDeleteData), true, false);
        new DeleteKoloTask().execute(textkolo);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete-all and exit items are handled here; other ids go to the superclass.
        switch (item.getItemId()) {

            // Asks for confirmation first; the deletion happens only if the user presses Yes.
            case R.id.action_deldb:
                DeleteAllHits();
                return true;
            case R.id.action_exitdb:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private String GetResString(int id)
    {
        return getResources().getString(id);
    }

    /**
     * Copies the stored target configuration from SaveHits into the existing mTerc instead of
     * replacing the view. Returns true even when nothing is stored (temp is null), false only when
     * an exception occurs. It changes fields TargetView draws from, so LoadTask runs it on the UI
     * thread.
     */
    private boolean NactiTercZDB()
    {
        boolean result = false;

        try {

            SaveHits savehits = new SaveHits(getApplicationContext());
            TargetView temp = savehits.NactiKonfTerce(this);
            // Without a stored configuration the defaults set in onCreate remain.
            if (temp != null) {
                mTerc.Prehodit_Soradnice_Terce = temp.Prehodit_Soradnice_Terce;
                mTerc.MAX_ROZMER_TERCE = temp.MAX_ROZMER_TERCE;
                mTerc.ROZMER_TERCE = temp.ROZMER_TERCE;
                mTerc.STRED_TERC_X = temp.STRED_TERC_X;
                mTerc.STRED_TERC_Y = temp.STRED_TERC_Y;
                mTerc.Prumer_naboje = temp.Prumer_naboje;
                mTerc.PRESNOST = temp.PRESNOST;
                mTerc.HitIs = temp.HitIs;
                mTerc.mBitmap = temp.mBitmap;
            }
            result = true;
        }
        catch(Exception ex) {
            String msg = ex.getMessage().toString();
            result = false;
        }

        return result;
    }

    /**
     * Confirmation dialog for wiping all stored hits; setCancelable(false) means back does not
     * close it, so only Yes or No ends it.
     */
    private void DeleteAllHits() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(GetResString(R.string.txtDeleteAllHits))
            .setTitle(GetResString(R.string.atarget))
            .setCancelable(false)
            .setPositiveButton(GetResString(R.string.btnYes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        DeleteAllHitsProcessDialog();
                    }
                })
            .setNegativeButton(GetResString(R.string.btnNo),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Confirms deleting everything under one spinDatum entry; the text is captured in a final so
     * the Yes handler gets the value shown in the message.
     */
    private void DelDatum(final String textdatum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(GetResString(R.string.txtDeleteSelHits) + " '" + textdatum + "'?")
               .setTitle(GetResString(R.string.atarget))
               .setCancelable(false)
               .setPositiveButton(GetResString(R.string.btnYes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            DeleteDateProcessDialog(textdatum);
                        }
                    })
               .setNegativeButton(GetResString(R.string.btnNo),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * The message shows the two levels joined by a backslash, such as 'A\B'.
     */
    private void DelMisto(final String txtdatum, final String txtmisto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(GetResString(R.string.txtDeleteSelHits) + " '" + txtdatum + "\\" + txtmisto + "'?")
                .setTitle(GetResString(R.string.atarget))
                .setCancelable(false)
                .setPositiveButton(GetResString(R.string.btnYes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                DeleteMistoProcessDialog(txtdatum, txtmisto);
                            }
                        })
                .setNegativeButton(GetResString(R.string.btnNo),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * cas is used only to build the message; the delete task rereads spinCas and spinKolo when it
     * runs, so the selection must not change between confirming and running.
     */
    private void DelCas(final SaveHits.SpinItem cas) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message lists the full path of the selection; txtMisto is put before the spinMisto
        // value as a label.
        builder.setMessage(GetResString(R.string.txtDeleteSelHits) + " '" + spinDatum.getSelectedItem().toString()
                                                     + "\\" + GetResString(R.string.txtMisto) + spinMisto.getSelectedItem().toString()
                                                     + "\\" + cas.getText() + "'?")
                .setTitle(GetResString(R.string.atarget))
                .setCancelable(false)
                .setPositiveButton(GetResString(R.string.btnYes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                DeleteCasProcessDialog();
                            }
                        })
                .setNegativeButton(GetResString(R.string.btnNo),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Like DelCas, but the message also ends with the txtKolo label and the round text.
     */
    private void DelKolo(final String txtkolo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Read from spinCas just for the message; spinCas must have a selected item, which the
        // enabled kolo button implies.
        SaveHits.SpinItem cas = (SaveHits.SpinItem)spinCas.getSelectedItem();
        builder.setMessage(GetResString(R.string.txtDeleteSelHits) + " '" + spinDatum.getSelectedItem().toString()
                + "\\" + GetResString(R.string.txtMisto) + spinMisto.getSelectedItem().toString()
                + "\\" + cas.getText()
                + "\\" + GetResString(R.string.txtKolo) + txtkolo + "'?")
                .setTitle(GetResString(R.string.atarget))
                .setCancelable(false)
                .setPositiveButton(GetResString(R.string.btnYes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                DeleteKoloProcessDialog(txtkolo);
                            }
                        })
                .setNegativeButton(GetResString(R.string.btnNo),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Looks up a platform dimension by name and returns its size in pixels. getIdentifier returns
     * 0 when no such resource exists, and then the method returns 0, so callers subtract nothing.
     */
    private int GetDimPixelSize(String name, String defType, String defPackage)
    {
        int result = 0;
        int resId = getResources().getIdentifier(name, defType, defPackage);
        // Resource ids are positive, so the check also treats any non-positive result as missing.
        if (resId > 0)
        {
            result = getResources().getDimensionPixelSize(resId);
        }

        return result;
    }

    /**
     * Rebuilds spinDatum from getAllDate on the UI thread and sets its delete button. When no
     * entries are left it also empties and disables every lower spinner and clears the target and
     * table, because nothing remains to show.
     */
    private void NaplnitDatum() {
        try {
            btnDelDatum.setEnabled(false);

            SaveHits savehits = new SaveHits(this);
            List<String> datumy = savehits.getAllDate();
            // Clearing the old adapter empties the list it was built on before a new adapter is
            // made from the fresh query.
            if (DADatum != null) DADatum.clear();

            // adding list of data to spinner
            DADatum = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, datumy);

            DADatum.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinDatum.setAdapter(DADatum);
            // The button follows the new count; it was disabled at the start, so an empty result
            // leaves it off.
            if (DADatum.getCount() > 0) {
                btnDelDatum.setEnabled(true);
            }
            // Bottom-up cleanup: spinKolo, then spinCas, then spinMisto lose their adapters and
            // buttons.
            if (DADatum.getCount() == 0) {
                if (DAKolo != null) DAKolo.clear();
                spinKolo.setAdapter(null);
                btnDelKolo.setEnabled(false);

                if (DACas != null) {
                    if (DACas.getCount() > 0) DACas.clear();
                }
                spinCas.setAdapter(null);
                btnDelCas.setEnabled(false);

                if (DAMisto != null) DAMisto.clear();
                spinMisto.setAdapter(null);
                btnDelMisto.setEnabled(false);

                // With no entries at all, the target's hits and the table are reset too.
                MainActivity.VynulujZasahy(mTerc);
                VynulujTabulku();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);

        }
    }

    /**
     * Builds the spinDatum adapter without touching any view, so InitVyber can call it from
     * LoadTask's background thread; LoadTask.onPostExecute attaches it later.
     */
    private void InitDatum() {
        try {

            SaveHits savehits = new SaveHits(this);
            List<String> datumy = savehits.getAllDate();
            if (DADatum != null) DADatum.clear();

            // adding list of data to spinner
            DADatum = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, datumy);

            DADatum.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        } catch (Exception ex) {
            throw new RuntimeException(ex);

        }
    }

    /**
     * Refills spinMisto for one spinDatum value and sets its button. If the value has no entries
     * left, it empties the lower spinners, clears hits and table, and calls NaplnitDatum so the
     * upper level is re-read too; that is how an emptied branch disappears after a delete.
     */
    private void NaplnitMisto(String datum) {
        try{
            btnDelMisto.setEnabled(false);

            SaveHits savehits = new SaveHits(this);
            List<String> mista = savehits.getShootPlaces(datum);
            if (DAMisto != null) DAMisto.clear();

            // adding list of data to spinner
            DAMisto = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mista);

            DAMisto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinMisto.setAdapter(DAMisto);
            if (DAMisto.getCount() > 0) {
                btnDelMisto.setEnabled(true);
            }

            // A count of 0 triggers the cascade upward after the lower levels are cleared.
            if (DAMisto.getCount() == 0) {
                if (DAKolo != null) DAKolo.clear();
                spinKolo.setAdapter(null);
                btnDelKolo.setEnabled(false);

                if (DACas != null) {
                    if (DACas.getCount()> 0) DACas.clear();
                }
                spinCas.setAdapter(null);
                btnDelCas.setEnabled(false);

                MainActivity.VynulujZasahy(mTerc);
                VynulujTabulku();

                // Reloads the top spinner; if that is also empty, NaplnitDatum clears spinMisto as
                // well.
                NaplnitDatum();
            }

        }
        catch(Exception ex)
        {
            String msg = ex.getMessage().toString();
        }

    }

    private void InitMisto(String datum) {
        try{

            SaveHits savehits = new SaveHits(this);
            List<String> mista = savehits.getShootPlaces(datum);
            if (DAMisto != null) DAMisto.clear();

            // adding list of data to spinner
            DAMisto = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mista);

            DAMisto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        } catch (Exception ex) {
            throw new RuntimeException(ex);

        }
    }

    /**
     * Refills spinCas for one spinMisto value and the selected spinDatum value. If the result is
     * empty it clears spinKolo, the hits and the table, then refills spinMisto for the current
     * date, continuing the upward cascade.
     */
    private void NaplnitCas(String mista) {
        try {
            btnDelCas.setEnabled(false);

            SaveHits savehits = new SaveHits(this);
            List<SaveHits.SpinItem> cas;
            // With spinDatum empty the query gets "0" as the date.
            if (spinDatum.getCount() > 0) {
                cas = savehits.getActCas(spinDatum.getSelectedItem().toString(), mista);
            }
            else
            {
                // Same query with "0" as the date.
                cas = savehits.getActCas("0", mista);
            }
            if (DACas != null) DACas.clear();

            DACas = new SpinAdapter(this, android.R.layout.simple_spinner_item, cas);

            DACas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinCas.setAdapter(DACas);
            // getActCas may give null; SpinAdapter then reports a count of 0, which the block
            // below treats as empty.
            if (cas != null) {
                if (cas.size() > 0) {
                    btnDelCas.setEnabled(true);
                }
            }
            // Checks the adapter and not cas, so a null result also counts as empty.
            if (DACas.getCount() == 0) {
                if (DAKolo != null) DAKolo.clear();
                spinKolo.setAdapter(null);
                btnDelKolo.setEnabled(false);

                MainActivity.VynulujZasahy(mTerc);
                VynulujTabulku();

                String str_datum="";
                // -1 means nothing is selected; then the date passed on stays "".
                if (spinDatum.getSelectedItemPosition() > -1) str_datum = spinDatum.getSelectedItem().toString();
                NaplnitMisto(str_datum);
            }
        }
        catch(Exception ex)
        {
            String msg = ex.getMessage().toString();
        }

    }

    /**
     * Background-safe counterpart of NaplnitCas: uses the first spinDatum adapter entry, or "0"
     * when there is none, and only builds DACas.
     */
    private void InitCas(String mista) {
        try {

            SaveHits savehits = new SaveHits(this);
            String datum;
            // Uses the first entry because during the first load the spinners have no selection
            // yet; spinDatum will show position 0 once attached.
            if (DADatum.getCount() > 0)
                datum = DADatum.getItem(0);
            else
                datum = "0";
            List<SaveHits.SpinItem> cas = savehits.getActCas(datum, mista);
            if (DACas != null) DACas.clear();

            DACas = new SpinAdapter(this, android.R.layout.simple_spinner_item, cas);

            DACas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        } catch (Exception ex) {
            throw new RuntimeException(ex);

        }
    }

    /**
     * Refills spinKolo for one spinCas entry. id is the selected entry's id and next_id the id of
     * the entry after it, or -1 when it is the last; getKola gets this range together with the
     * selected date and place. If no rounds come back, spinCas is refilled for the current place
     * so the cascade can drop the empty entry.
     */
    private void NaplnitKolo(String cas, int id, int next_id) {
        try {
            btnDelKolo.setEnabled(false);

            SaveHits savehits = new SaveHits(this);
            List<String> kola;
            // Both upper spinners need a selection; otherwise the list stays empty and the upward
            // refill below runs.
            if (spinDatum.getSelectedItemPosition() > -1 && spinMisto.getSelectedItemPosition() > -1) {
                kola = savehits.getKola(spinDatum.getSelectedItem().toString(), spinMisto.getSelectedItem().toString(), cas, id, next_id);
            }
            else
            {
                kola = new ArrayList<String>();
            }
            if (DAKolo != null) DAKolo.clear();

            // adding list of data to spinner
            DAKolo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, kola);

            DAKolo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinKolo.setAdapter(DAKolo);
            if (DAKolo.getCount() > 0) {
                btnDelKolo.setEnabled(true);
            }
            // No rounds left: spinCas is refilled from the selected spinMisto entry, which may in
            // turn cascade further up.
            if (DAKolo.getCount() == 0) {
                int position = spinMisto.getSelectedItemPosition();
                if (position > -1) {
                    String str_misto = spinMisto.getItemAtPosition(position).toString();
                    NaplnitCas(str_misto);
                }
            }
        }
        catch(Exception ex)
        {
            String msg = ex.getMessage().toString();
        }
    }

    /**
     * Background-safe counterpart of NaplnitKolo, using the first entries of DADatum and DAMisto
     * instead of spinner selections.
     */
    private void InitKolo(String cas, int id, int next_id) {
        try {

            SaveHits savehits = new SaveHits(this);
            List<String> kola;
            // Both adapters must have entries; otherwise an empty list is used so DAKolo is never
            // null afterwards.
            if (DADatum.getCount() > 0 && DAMisto.getCount() > 0) {
                String datum = DADatum.getItem(0);
                String misto = DAMisto.getItem(0);
                kola = savehits.getKola(datum, misto, cas, id, next_id);
            }
            else {
                kola = new ArrayList<String>();
            }
            if (DAKolo != null) DAKolo.clear();

            // adding list of data to spinner
            DAKolo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, kola);

            DAKolo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        } catch (Exception ex) {
            String msg = ex.getMessage().toString();
        }
    }

    /**
     * Runs the first load: builds all adapters off the UI thread, then attaches them, sets the
     * delete buttons, and loads hits for the first round.
     */
    protected class LoadTask extends AsyncTask<String, Void, String> {

        public LoadTask(){
        }

        @Override
        protected String doInBackground(String... params) {

            // Returns "OK" or an error text; onPostExecute does not look at the value and attaches
            // whatever adapters were built.
            return InitProhlizec();
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // Attaching adapters in order from top to bottom; every one is expected to be
                // non-null, which InitVyber ensures when it finishes.
                spinDatum.setAdapter(DADatum);
                btnDelDatum.setEnabled(false);
                if (DADatum.getCount() > 0) {
                    btnDelDatum.setEnabled(true);
                }

                spinMisto.setAdapter(DAMisto);
                btnDelMisto.setEnabled(false);
                if (DAMisto.getCount() > 0) {
                    btnDelMisto.setEnabled(true);
                }

                spinCas.setAdapter(DACas);
                btnDelCas.setEnabled(false);
                if (DACas.getCount() > 0) {
                    btnDelCas.setEnabled(true);
                }

                spinKolo.setAdapter(DAKolo);
                btnDelKolo.setEnabled(false);
                if (DAKolo.getCount() > 0) {
                    btnDelKolo.setEnabled(true);
                    // The first round's hits load at once, since the selection listeners are not
                    // yet attached to do it.
                    NaplnitZasahy(DAKolo.getItem(0));
                }

                // The message is handled later on the main looper, so the listeners get attached
                // only after this method returns.
                Message message = handler.obtainMessage();
                handler.sendMessage(message);

                // pd is dismissed on both the normal and the exception path.
                pd.dismiss();
            }
            catch(Exception ex)
            {
                String msg = ex.getMessage().toString();
                pd.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            pd.dismiss();
        }

        /**
         * Runs on the background thread; the target configuration is posted to the UI thread, and
         * InitVyber goes on without waiting for it.
         */
        private String InitProhlizec() {
            String ret = "OK";
            try {

                //načíst terč (pole terče se mění na vlákně UI, kde se kreslí)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NactiTercZDB();
                    }
                });

                //vybrat datum, misto, cas
                ret = InitVyber();

            } catch (Exception e) {
                ret = "InitProhlizec Exception: " + e.getMessage();
            }
            return ret;
        }
    }

    /**
     * Deletes every stored hit through VymazatVse and, on "OK", removes all spinner adapters,
     * detaches the table adapter and empties the target's hits.
     */
    protected class DeleteAllHitsTask extends AsyncTask<String, Void, String> {

        public DeleteAllHitsTask(){
        }

        @Override
        protected String doInBackground(String... params) {

            return DeleteHits();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                String ret = result;
                String msg;

                if (ret.equals("OK")) {
                    msg = GetResString(R.string.txtDeleteSelHitsOK);
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                    // All four buttons go off together with their spinners, since nothing is left
                    // to delete.
                    btnDelDatum.setEnabled(false);
                    spinDatum.setAdapter(null);

                    btnDelMisto.setEnabled(false);
                    spinMisto.setAdapter(null);

                    btnDelCas.setEnabled(false);
                    spinCas.setAdapter(null);

                    btnDelKolo.setEnabled(false);
                    spinKolo.setAdapter(null);

                    // The table adapter is removed entirely, not reset; fillMapsHits keeps
                    // whatever rows it held.
                    mTabulkaView.setAdapter(null);
                    if (mTerc.ZASAHY != null) mTerc.ZASAHY.clear();
                    mTerc.Refresh();
                }
                else
                {
                    msg = ret;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }

                pd.dismiss();
            }
            catch(Exception ex)
            {
                String msg = ex.getMessage().toString();
                pd.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            pd.dismiss();
        }

        /**
         * Runs in the background; any exception becomes an error text, which onPostExecute shows
         * as a toast.
         */
        private String DeleteHits() {
            String ret = "";
            try {

                SaveHits savehits = new SaveHits(getApplicationContext());
                // VymazatVse returns a status string, and only "OK" counts as success in
                // onPostExecute.
                ret = savehits.VymazatVse();

            } catch (Exception e) {
                ret = "DeleteHits Exception: " + e.getMessage();
            }
            return ret;
        }
    }

    /**
     * Deletes everything under one spinDatum value; on success NaplnitDatum rebuilds the top
     * spinner, and if it is empty the lower ones are cleared too.
     */
    protected class DeleteDateTask extends AsyncTask<String, Void, String> {

        public DeleteDateTask(){
        }

        @Override
        protected String doInBackground(String... params) {

            return DeleteHits(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                String ret = result;
                String msg;

                if (ret.equals("OK")) {
                    msg = GetResString(R.string.txtDeleteSelHitsOK);
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                    // spinDatum gets a new adapter; any further cascade depends on the selection
                    // listener firing for the new selection.
                    NaplnitDatum();
                }
                else
                {
                    msg = ret;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }

                pd.dismiss();
            }
            catch(Exception ex)
            {
                String msg = ex.getMessage().toString();
                pd.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            pd.dismiss();
        }

        private String DeleteHits(String textdatum) {
            String ret = "";
            try {

                SaveHits savehits = new SaveHits(getApplicationContext());
                ret = savehits.VymazatDatum(textdatum);

            } catch (Exception e) {
                ret = "DeleteHits Exception: " + e.getMessage();
            }
            return ret;
        }
    }

    /**
     * Deletes one spinMisto entry under a spinDatum entry, passed as params[0] and params[1], then
     * refills spinMisto for the selected date.
     */
    protected class DeleteMistoTask extends AsyncTask<String, Void, String> {

        public DeleteMistoTask(){
        }

        @Override
        protected String doInBackground(String... params) {

            return DeleteHits(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                String ret = result;
                String msg;

                if (ret.equals("OK")) {
                    msg = GetResString(R.string.txtDeleteSelHitsOK);
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                    // A selection is needed to know which date to reload; with none, the spinners
                    // are left as they are.
                    if(spinDatum.getSelectedItemPosition()>-1) {
                        String str_datum = spinDatum.getSelectedItem().toString();
                        NaplnitMisto(str_datum);
                    }
                }
                else
                {
                    msg = ret;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }

                pd.dismiss();
            }
            catch(Exception ex)
            {
                String msg = ex.getMessage().toString();
                pd.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            pd.dismiss();
        }

        private String DeleteHits(String textdatum, String textmisto) {
            String ret = "";
            try {

                SaveHits savehits = new SaveHits(getApplicationContext());
                ret = savehits.VymazatMisto(textdatum, textmisto);

            } catch (Exception e) {
                ret = "DeleteHits Exception: " + e.getMessage();
            }
            return ret;
        }
    }

    /**
     * Deletes one spinCas entry by deleting each round shown in spinKolo with the same id range,
     * then refills spinCas for the selected place.
     */
    protected class DeleteCasTask extends AsyncTask<String, Void, String> {

        public DeleteCasTask(){
        }

        @Override
        protected String doInBackground(String... params) {

            return DeleteHits();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                String ret = result;
                String msg;

                if (ret.equals("OK")) {
                    msg = GetResString(R.string.txtDeleteSelHitsOK);
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                    if(spinMisto.getSelectedItemPosition()>-1) {
                        String str_misto = spinMisto.getSelectedItem().toString();
                        NaplnitCas(str_misto);
                    }
                }
                else
                {
                    msg = ret;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }

                pd.dismiss();
            }
            catch(Exception ex)
            {
                String msg = ex.getMessage().toString();
                pd.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            pd.dismiss();
        }

        /**
         * Reads the spinners from the background thread; the selection at the moment the task runs
         * is what gets deleted.
         */
        private String DeleteHits() {
            String ret = "";
            try {

                SaveHits savehits = new SaveHits(getApplicationContext());
                // -1 marks that the selected entry is last and has no successor; for entries with
                // ids 5, 9, 14, selecting 9 gives nextid 14 and selecting 14 keeps -1.
                int nextid = -1;
                int i = spinCas.getSelectedItemPosition();
                SaveHits.SpinItem cas = (SaveHits.SpinItem)spinCas.getSelectedItem();
                // Only an entry before the last has a successor whose id can close the range.
                if (i < spinCas.getCount() - 1)
                {
                    SaveHits.SpinItem dalsicas = (SaveHits.SpinItem)spinCas.getItemAtPosition(i + 1);
                    nextid = dalsicas.getId();
                }
                // One VymazatKolo call per spinKolo entry, all with the same date, place and id
                // range.
                for(i=0; i < spinKolo.getCount();i++)
                {
                    ret = savehits.VymazatKolo(spinDatum.getSelectedItem().toString(), spinMisto.getSelectedItem().toString(), spinKolo.getItemAtPosition(i).toString(), cas.getId(), nextid);
                    // Stops at the first failure and returns that status; rounds already deleted
                    // stay deleted.
                    if (!ret.equals("OK")) break;
                }

            } catch (Exception e) {
                ret = "DeleteHits Exception: " + e.getMessage();
            }
            return ret;
        }
    }

    /**
     * Deletes one round inside the selected spinCas entry, then refills spinKolo with the same
     * range and clears the target and table.
     */
    protected class DeleteKoloTask extends AsyncTask<String, Void, String> {

        /**
         * Set in doInBackground and read in onPostExecute, so the refill uses the same range as
         * the delete.
         */
        int nextid;

        public DeleteKoloTask(){
        }

        @Override
        protected String doInBackground(String... params) {

            return DeleteHits(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                String ret = result;
                String msg;

                if (ret.equals("OK")) {
                    msg = GetResString(R.string.txtDeleteSelHitsOK);
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                    SaveHits.SpinItem cas = (SaveHits.SpinItem)spinCas.getSelectedItem();
                    // If this refill leaves spinKolo empty, NaplnitKolo cascades up to refill
                    // spinCas.
                    NaplnitKolo(cas.getText(), cas.getId(), nextid);

                    // Clears the shown hits because they may belong to the deleted round.
                    MainActivity.VynulujZasahy(mTerc);
                    VynulujTabulku();
                }
                else
                {
                    msg = ret;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }

                pd.dismiss();
            }
            catch(Exception ex)
            {
                String msg = ex.getMessage().toString();
                pd.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            pd.dismiss();
        }

        /**
         * Works out the range the same way as DeleteCasTask: the selected entry's id and the next
         * entry's id, or -1 for the last entry.
         */
        private String DeleteHits(String textkolo) {
            String ret = "";
            try {

                SaveHits savehits = new SaveHits(getApplicationContext());
                nextid = -1;
                int id = spinCas.getSelectedItemPosition();
                SaveHits.SpinItem cas = (SaveHits.SpinItem)spinCas.getSelectedItem();
                if (id < spinCas.getCount() - 1)
                {
                    SaveHits.SpinItem dalsicas = (SaveHits.SpinItem)spinCas.getItemAtPosition(id + 1);
                    nextid = dalsicas.getId();
                }
                ret = savehits.VymazatKolo(spinDatum.getSelectedItem().toString(), spinMisto.getSelectedItem().toString(), textkolo, cas.getId(), nextid);

            } catch (Exception e) {
                ret = "DeleteHits Exception: " + e.getMessage();
            }
            return ret;
        }
    }

    /**
     * Loads the hits of one round: clears target and table, works out the spinCas id range, has
     * SaveHits fill mTerc, then builds the rows from mTerc.ZASAHY.
     */
    private void NaplnitZasahy(String kolo) {

        try {

            SaveHits savehits = new SaveHits(this);
            int nextid = -1;

            // Resetting first means a failure further on leaves an empty view rather than hits
            // from the previous round.
            MainActivity.VynulujZasahy(mTerc);
            VynulujTabulku();

            // Needs a selected spinCas entry; with none, getItemAtPosition gives no item and the
            // exception ends the load quietly.
            int pos = spinCas.getSelectedItemPosition();
            SaveHits.SpinItem cas = (SaveHits.SpinItem)spinCas.getItemAtPosition(pos);
            int id = cas.getId();
            // Same successor rule as elsewhere: the next entry's id, or -1 for the last entry.
            if (pos < spinCas.getCount() - 1)
            {
                SaveHits.SpinItem dalsicas = (SaveHits.SpinItem)spinCas.getItemAtPosition(pos + 1);
                nextid = dalsicas.getId();
            }
            // fillHits writes the hits into mTerc, and NaplnitTabulkuZasahy reads them from
            // mTerc.ZASAHY.
            savehits.fillHits(mTerc, spinDatum.getSelectedItem().toString(), spinMisto.getSelectedItem().toString(), cas.getText(), id, nextid, kolo);
            NaplnitTabulkuZasahy();
        }
        catch(Exception ex)
        {
            String msg = ex.getMessage().toString();
        }

    }

    /**
     * Builds one table row per hit in mTerc.ZASAHY. It first removes index 0 of fillMapsHits, the
     * list VynulujTabulku has just rebuilt through PridejPrazdnyRadek, so it expects that list to
     * hold an entry there.
     */
    private void NaplnitTabulkuZasahy() {
        try {
            // remove(0) throws on an empty list, and the catch below then skips the whole table.
            fillMapsHits.remove(0);
            adapterHits.notifyDataSetChanged();

            // "#.#" prints at most one decimal and drops a trailing zero, so 10.0 shows as "10".
            DecimalFormat df = new DecimalFormat("#.#");
            for (int i=0; i < mTerc.ZASAHY.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("rowid", (i+1) + "");
                if (mTerc.ZASAHY.get(i).hit == 1) {
                    map.put("col_hit_img", "drawable/led_green");
                    map.put("col_hit", this.getResources().getString(R.string.str_col_hit));
                } else {
                    map.put("col_hit_img", "drawable/led_red");
                    map.put("col_hit", this.getResources().getString(R.string.str_col_nohit));
                }
                // Points are cut, not rounded, to one decimal: 9.87 × 10 = 98.7, the int cast
                // gives 98, / 10.0 gives 9.8.
                map.put("col_body", df.format((int) (mTerc.ZASAHY.get(i).points * 10)/10.0));
                String txt;
                // The first hit has no earlier hit, so its difference column shows "-"; later rows
                // pass difftime / 10 to Double2Time.
                if (i > 0)
                    txt = MainActivity.Double2Time( mTerc.ZASAHY.get(i).difftime / 10);
                else
                    txt = "-";
                map.put("col_cas", txt);
                // The hit's own time is divided by 10 before Double2Time in the same way as the
                // difference.
                map.put("col_hitcas", MainActivity.Double2Time(mTerc.ZASAHY.get(i).cas / 10));
                // A gun value of 255 is shown as "-" and any other value as its number.
                if (mTerc.ZASAHY.get(i).gun == 255) {
                    map.put("col_gun", "-");
                } else {
                    map.put("col_gun", mTerc.ZASAHY.get(i).gun + "");
                }

                // The coordinate columns are filled only when the same setting given to
                // HitsAdapter is above 0.
                if (MainActivity.Zobrazit_Soradnice_zasahu > 0)
                {
                    map.put("col_x", mTerc.ZASAHY.get(i).X + "");
                    map.put("col_y", mTerc.ZASAHY.get(i).Y + "");
                }

                fillMapsHits.add(map);

                adapterHits.notifyDataSetChanged();

                // Each added row scrolls the list to its last position, so after the loop the last
                // hit is in view.
                int position = mTabulkaView.getCount() - 1;
                mTabulkaView.setSelection(position);

                //Zvýraznit aktuální zásah
                final Runnable mRun = new Runnable(){ @Override public void run() {
                    int first = mTabulkaView.getFirstVisiblePosition();
                    int last = mTabulkaView.getLastVisiblePosition();
                    int count = last - first;
                    // count is last minus first, and it is passed both as the range end and as the
                    // selected index, which marks the last visible row; it is posted so it runs
                    // after the list has laid out the new rows.
                    MainActivity.ZvyraznitVybranyRadek(mTabulkaView, 0, count, count);

                }};

                mTabulkaView.post(mRun);
            }
        }
        catch(Exception ex)
        {
            String msg = ex.getMessage().toString();
        }
    }

/**
 * One listener type for all four delete buttons, dispatching on the clicked view's id; each case
 * reads the current selection and opens the matching confirmation dialog.
 */
public class MyImgbuttonAddOnClickListener implements View.OnClickListener {
    public void onClick(View v) {
        // Each case needs a selected item in its spinner and in the ones above; the buttons are
        // enabled only when their spinners have entries.
        switch (v.getId()) {
            case R.id.btnImgDelDatum:
                DelDatum(spinDatum.getSelectedItem().toString());
                break;
            case R.id.btnImgDelMisto:
                DelMisto(spinDatum.getSelectedItem().toString(), spinMisto.getSelectedItem().toString());
                break;
            case R.id.btnImgDelCas:
                DelCas((SaveHits.SpinItem)spinCas.getSelectedItem());
                break;
            case R.id.btnImgDelKolo:
                DelKolo(spinKolo.getSelectedItem().toString());
                break;
        }

    }

}

/**
 * Drives the cascade: a selection in a spinner refills the one below it, and the new adapter's
 * selection then fires this listener again for that spinner, down to spinKolo, which loads the
 * hits.
 */
public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {

        // The spinner is found by comparing references, so only the four spinner fields reach the
        // branches below.
        if (parent == spinDatum) {
            String str_datum = parent.getItemAtPosition(pos).toString();

            NaplnitMisto(str_datum);
        }

        if (parent == spinMisto)
        {
            String str_misto = parent.getItemAtPosition(pos).toString();

            NaplnitCas(str_misto);
        }

        // The round query gets the selected entry's text and id plus the next entry's id, or -1
        // when the selected entry is last; for ids 5, 9, 14 selecting position 1 gives (9, 14).
        if(parent == spinCas)
        {
            int nextid = -1;
            SaveHits.SpinItem cas = (SaveHits.SpinItem)parent.getItemAtPosition(pos);
            if (pos < parent.getCount() - 1)
            {
                SaveHits.SpinItem dalsicas = (SaveHits.SpinItem)parent.getItemAtPosition(pos + 1);
                nextid = dalsicas.getId();
            }
            NaplnitKolo(cas.getText(), cas.getId(), nextid);
        }

        // The last level: loads this round's hits into the target and the table.
        if (parent == spinKolo)
        {
            String kolo = parent.getItemAtPosition(pos).toString();

            NaplnitZasahy(kolo);
        }
    }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Background part of the first load: builds the adapters top-down, each from the first entry
     * of the level above, so the spinners open on their first entries. It returns "OK" or an error
     * text with the exception message.
     */
    private String InitVyber()
    {
        String ret;
        try {
            String str_datum="";
            String str_misto="";
            int nextid = -1;

            //inicializace vybraných položek
            InitDatum();

            // With no entries the lower queries get "" as the date and, below, as the place.
            if (DADatum.getCount() > 0)
                str_datum = DADatum.getItem(0);

            InitMisto(str_datum);
            if (DAMisto.getCount() > 0)
                str_misto = DAMisto.getItem(0);

            InitCas(str_misto);

            // Range for the first spinCas entry: its own id, and the second entry's id when there
            // is one, else -1.
            if (DACas.getCount() > 0) {
                SaveHits.SpinItem cas = DACas.getItem(0);
                // A second entry exists only when the count is above 1; otherwise nextid stays -1.
                if (DACas.getCount() > 1) {
                    SaveHits.SpinItem dalsicas = DACas.getItem(1);
                    nextid = dalsicas.getId();
                }
                InitKolo(cas.getText(), cas.getId(), nextid);
            } else {
                InitKolo("", -1, -1);
            }

            // Target hits are cleared on the UI thread, where TargetView is drawn; VynulujTabulku
            // posts its own work to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.VynulujZasahy(mTerc);
                }
            });
            VynulujTabulku();

            ret = "OK";
        }
        catch(Exception e)
        {
            ret = "InitVyber Exception: " + e.getMessage();
        }
        return ret;
    }

    /**
     * Refills all four spinners top-down while keeping each one's selected position. A position
     * past the end of the new list is cut to the last entry; for example 4 with 3 entries becomes
     * 2. The target and table are then cleared.
     */
    private void NaplnitVyber()
    {
        try {
            int position;
            String str_datum = "";
            String str_misto = "";
            int nextid = -1;

            // The position is read before NaplnitDatum replaces the adapter, since setting a new
            // adapter changes the selection.
            position = spinDatum.getSelectedItemPosition();
            NaplnitDatum();
            // An empty list gives count - 1 = -1, and then no selection is made and the date stays
            // "".
            if (position > spinDatum.getCount()-1) position = spinDatum.getCount()-1;
            if (position > -1) {
                spinDatum.setSelection(position);
                str_datum = spinDatum.getSelectedItem().toString();
            }

            //Vybrat položku u Spinu
            position = spinMisto.getSelectedItemPosition();
            NaplnitMisto(str_datum);
            if (position > spinMisto.getCount()-1) position = spinMisto.getCount()-1;
            if (position > -1) {
                spinMisto.setSelection(position);
                str_misto = spinMisto.getSelectedItem().toString();
            }

            //Vybrat položku u Spinu
            position = spinCas.getSelectedItemPosition();
            NaplnitCas(str_misto);
            if (position > spinCas.getCount()-1) position = spinCas.getCount()-1;
            if (position > -1) {
                spinCas.setSelection(position);
                int id = spinCas.getSelectedItemPosition();
                SaveHits.SpinItem cas = (SaveHits.SpinItem)spinCas.getSelectedItem();
                // Same successor rule: an entry before the last takes the next entry's id as
                // nextid.
                if (id < spinCas.getCount() - 1)
                {
                    SaveHits.SpinItem dalsicas = (SaveHits.SpinItem)spinCas.getItemAtPosition(id + 1);
                    nextid = dalsicas.getId();
                }
                NaplnitKolo(cas.getText(), cas.getId(), nextid);
            }
            else {
                // With spinCas empty, the rounds query runs with "" and no range, giving an empty
                // spinKolo.
                NaplnitKolo("", -1, -1);
            }
            MainActivity.VynulujZasahy(mTerc);
            VynulujTabulku();
        }
        catch(Exception ex)
        {
            String msg = ex.getMessage().toString();
        }

    }

    /**
     * Adapter for spinCas holding SaveHits.SpinItem entries; the text of each is shown and the id
     * is read by the code above for the range queries.
     */
    public class SpinAdapter extends ArrayAdapter<SaveHits.SpinItem>
    {
        private Context context;
        private List<SaveHits.SpinItem> values;

        public SpinAdapter(Context context, int textViewResourceId, List<SaveHits.SpinItem> values) {
            super(context, textViewResourceId, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the count checks in this class handle a null result
            // from getActCas.
            return values != null ? values.size() : 0;
        }

        @Override
        public SaveHits.SpinItem getItem(int position) {
            return values != null ? values.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // A new TextView is made on every call; convertView is not reused.
                TextView view = new TextView(context);
                String name = values.get(position).getText();
                view.setText(name);

                return view;
            }
            catch(Exception ex) {
                String msg = ex.getMessage().toString();
                return null;
            }
        }

        @Override
        public View getDropDownView(int position, View convertView,ViewGroup parent) {
            try {
                TextView view = new TextView(context);
                // Each dropdown row is three text lines high, with its text at the left and
                // centred vertically.
                view.setHeight(view.getLineHeight() * 3);
                view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                view.setText(values.get(position).getText());
                return view;
            }
            catch(Exception ex) {
                String msg = ex.getMessage().toString();
                return null;
            }
        }
    }

    /**
     * Empties fillMapsHits on the UI thread, notifies the adapter and adds the starting rows again
     * through PridejPrazdnyRadek; it posts its work, so background code such as InitVyber can call
     * it.
     */
    public void VynulujTabulku()
    {
        // runOnUiThread runs at once when called on the UI thread and queues the work otherwise.
        runOnUiThread(
            new Runnable()
            {
                @Override
                public void run() {
                    try {
                        int delka = fillMapsHits.size();

                        // Removing index 0 as many times as the starting size empties the list
                        // while keeping the same instance that adapterHits holds.
                        for(int i=0;i<delka;i++)
                        {
                            fillMapsHits.remove(0);
                        }
                        adapterHits.notifyDataSetChanged();

                        // Run after the notify, so the table goes from its emptied state to the
                        // starting rows.
                        MainActivity.PridejPrazdnyRadek(mTerc, fillMapsHits, adapterHits);
                    }
                    catch(Exception e) {
                        String msg = e.getMessage().toString();
                    }
                }
            }
        );

    }
}

/*
 * Stores shooting hits and one target configuration in a local SQLite database, and reads them
 * back in steps that each narrow the last. getAllDate lists days, getShootPlaces lists the places
 * used on a day, getActCas lists the start times of shootings at a place, getKola lists the rounds
 * of one shooting, and fillHits draws one round's hits onto a TargetView. Each day filter turns a
 * locale date string into a text range from 00:00:00 to 23:59:59 and compares it with ActTime. A
 * shooting is bounded by hit IDs: from its own first ID up to the next shooting's, or open-ended
 * when that bound is -1.
 */
package com.nordavex.atarget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SaveHits {

    /**
     * File name passed to SQLiteOpenHelper; the database is opened under this name in the app's
     * private storage.
     */
    protected static final String DATABASE_NAME = "ATarget";

    /**
     * When this differs from the version stored in an existing file, SQLiteOpenHelper calls
     * onUpgrade, which drops and recreates both tables, so every stored hit and the saved target
     * configuration are lost.
     */
    protected static final int DATABASE_VERSION = 4;

    protected static final String TAB_HITS = "Hits";

    /**
     * Column names of the Hits table, used both by onCreate and by every query; a renamed constant
     * only matches tables created after a version bump, because existing files keep their old
     * column names.
     */
    public static final String COLHITS_ID = "ID";
    public static final String COLHITS_TARGET = "Target";
    public static final String COLHITS_SHOOTPLACE = "ShootPlace";
    public static final String COLHITS_SHOOTING = "Shooting";
    public static final String COLHITS_ROUND = "Round";
    public static final String COLHITS_LINENUM = "LineNum";
    public static final String COLHITS_HITTIME = "HitTime";
    /**
     * ActTime is the only TEXT time column and must hold yyyy-MM-dd HH:mm:ss text, because
     * getAllDate parses that layout and every day filter compares it as a string range.
     */
    public static final String COLHITS_ACTTIME = "ActTime";
    public static final String COLHITS_DIFFTIME = "DiffTime";
    public static final String COLHITS_GUN = "Gun";
    public static final String COLHITS_POINTS= "Points";
    public static final String COLHITS_HIT = "Hit";
    public static final String COLHITS_HITS = "Hits";
    public static final String COLHITS_X = "X";
    public static final String COLHITS_Y = "Y";
    public static final String COLHITS_ZONA = "Zona";

    /**
     * Projection for getHits and getHit, so cursor column 0 is ID, 1 is Target and so on in this
     * order.
     */
    public static final String[] columns_hits = {COLHITS_ID, COLHITS_TARGET, COLHITS_SHOOTPLACE, COLHITS_SHOOTING, COLHITS_ROUND, COLHITS_LINENUM, COLHITS_HITTIME, COLHITS_ACTTIME, COLHITS_DIFFTIME,
                                                            COLHITS_GUN, COLHITS_POINTS, COLHITS_HIT, COLHITS_HITS, COLHITS_X, COLHITS_Y, COLHITS_ZONA};

    /**
     * Table meant to hold a single row of target geometry and image; UlozKonfTerce inserts only
     * when it is empty and otherwise updates every row with an ID above 0.
     */
    protected static final String TAB_TARGETCONF = "TargetConf";

    public static final String COLCONF_ID = "ID";
    public static final String COLCONF_ITIMAGE = "TImage";
    public static final String COLCONF_ISIZE = "TSize";
    public static final String COLCONF_MAXSIZE = "MaxSize";
    public static final String COLCONF_CENTERX = "CenterX";
    public static final String COLCONF_CENTERY = "CenterY";
    public static final String COLCONF_COORDROT = "CoordRotation";
    public static final String COLCONF_TARPRECIS = "TargetPrecision";
    public static final String COLCONF_BULCALIBRE = "BulletCalibre";
    public static final String COLCONF_HITIS = "HitIs";

    /**
     * One helper shared by all methods; each method asks it for a database itself, and most of
     * them close that database again before returning.
     */
    private SQLiteOpenHelper openHelper;

    public SaveHits(Context ctx) {

        // Only the helper is built here; the file and tables are created later, on the first
        // getReadableDatabase or getWritableDatabase call, which runs DatabaseHelper.onCreate.
        this.openHelper = new DatabaseHelper(ctx);
    }

    /**
     * Returns a cursor over every hit row in SQLite's storage order; the database stays open so
     * the cursor can be read, and the caller must close the cursor.
     */
    public Cursor getHits() {
        SQLiteDatabase db;
        Cursor cursor;
        try {
            db = this.openHelper.getReadableDatabase();
            cursor = db.query(TAB_HITS,columns_hits,null,null,null,null,null);
        } catch (Exception se) {
            String err = se.getMessage().toString();
            // Any exception while opening or querying turns into a null result, so callers must
            // check for null.
            cursor =  null;
        }
        return cursor;
    }

    /**
     * ID is the primary key, so the cursor holds zero or one row; unlike getHits, exceptions reach
     * the caller here, and the caller closes the cursor.
     */
    public Cursor getHit(long hitid) {
        SQLiteDatabase db = this.openHelper.getReadableDatabase();
        String[] selectionArgs = {String.valueOf(hitid)};
        return db.query(TAB_HITS, columns_hits, COLHITS_ID + "= ?", selectionArgs, null, null, null);
    }

    /**
     * Copies every field of the hit except ID, so SQLite assigns a new ID, normally one more than
     * the largest existing one; the ID ranges used for shootings rely on IDs growing in insertion
     * order.
     */
    public long insertHit(stHitDB hit) {
        SQLiteDatabase db;
        long result;
        try {
            db = this.openHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLHITS_TARGET, hit.target);
            values.put(COLHITS_SHOOTPLACE, hit.shoot_place);
            values.put(COLHITS_SHOOTING, hit.shooting);
            values.put(COLHITS_ROUND, hit.round);
            values.put(COLHITS_LINENUM, hit.linenum);
            values.put(COLHITS_HITTIME, hit.hittime);
            values.put(COLHITS_ACTTIME, hit.acttime);
            values.put(COLHITS_DIFFTIME, hit.difftime);
            values.put(COLHITS_GUN, hit.gun);
            values.put(COLHITS_POINTS, hit.points);
            values.put(COLHITS_HIT, hit.hit);
            values.put(COLHITS_HITS, hit.hits);
            values.put(COLHITS_X, hit.x);
            values.put(COLHITS_Y, hit.y);
            values.put(COLHITS_ZONA, hit.zona);
            // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
            // and an exception caught below also yields -1, so callers see one failure value.
            result =  db.insert(TAB_HITS, null, values);
            db.close();
        } catch (Exception se) {
            String err = se.getMessage().toString();
            result = -1;
        }
        return result;
    }

    /**
     * Closes the helper and any database it still holds open, such as the one left open for
     * cursors from getHits or getHit.
     */
    public void close() {

        this.openHelper.close();
    }

    /**
     * Returns one entry per distinct calendar day that has hits, oldest first, as locale date
     * text; for example, rows at 09:00 and 17:30 on one day and 08:15 on the next give two
     * entries.
     */
    public List<String> getAllDate()
    {
        // Select All Query
        String lastden = "";
        List<String> datumy = new ArrayList<String>();
        // Sorting the text column gives date order because the stored layout is zero-padded and
        // starts with the year, and it keeps rows of the same day next to each other.
        String selectQuery = "SELECT " + COLHITS_ACTTIME + " FROM " + TAB_HITS + " ORDER BY " + COLHITS_ACTTIME + " ASC";

        SQLiteDatabase db = this.openHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        SimpleDateFormat formater1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The yyyyMMdd key identifies a day independently of locale, and comparing it only with
        // the previous row's key is enough because same-day rows are adjacent.
        DateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");

        Calendar den = Calendar.getInstance();
        Date datum;
        String currentDateTimeString;

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                try {
                    // A row whose ActTime does not match the layout throws here; the catch skips
                    // it, and lastden stays unchanged.
                    datum = formater1.parse(cursor.getString(0));
                    den.setTime(datum);
                    if (formatter2.format(den.getTime()).equals(lastden) == false) {
                        // The day is emitted in the default locale's date style, the same form
                        // that getShootPlaces, getActCas, getKola, fillHits and the delete methods
                        // parse back with DateFormat.getDateInstance().
                        currentDateTimeString = DateFormat.getDateInstance().format(den.getTime());
                        datumy.add(currentDateTimeString);
                        lastden = formatter2.format(den.getTime());
                    }
                } catch (Exception se) {
                    se.getMessage().toString();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // returning lables
        return datumy;
    }

    /**
     * Returns the distinct shooting places used on the given day, in ascending numeric order as
     * text; it returns an empty list when the date cannot be parsed or nothing matches.
     */
    public List<String> getShootPlaces(String datum) {
        int lastshp;
        int aktshp;
        List<String> mista = new ArrayList<String>();
        Calendar datumstart = Calendar.getInstance();
        DateFormat df = DateFormat.getDateInstance();
        String strdatumstart;
        String strdatumkonec;
        Date dat;

        try {
            // parse throws on text that is not in the default locale's date style; the outer catch
            // then returns the list as it stands, which is empty.
            dat = df.parse(datum);
            datumstart.setTime(dat);
            strdatumstart = DateToString(datumstart);
            strdatumkonec = DateEndToString(datumstart);
            // Both bounds are inclusive, so the range covers the whole day from 00:00:00 to
            // 23:59:59 at one-second resolution.
            String selectQuery = "SELECT " + COLHITS_SHOOTPLACE + " FROM " + TAB_HITS + " WHERE " + COLHITS_ACTTIME + ">='" + strdatumstart + "' AND "
                    + COLHITS_ACTTIME + "<='" + strdatumkonec + "'" + " ORDER BY " + COLHITS_SHOOTPLACE + " ASC";

            SQLiteDatabase db = this.openHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Starting at 0 means that a place stored as 0 is never added, since it never
                // differs from the starting value.
                lastshp = 0;
                do {
                    try {
                        // Places are compared as numbers but added as text; sorted rows 1, 1, 3, 3
                        // give the list "1", "3".
                        aktshp = cursor.getInt(0);
                        if (aktshp != lastshp) {
                            mista.add(cursor.getString(0));
                            lastshp = aktshp;
                        }
                    } catch (Exception se) {
                        se.getMessage().toString();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception se) {
            String err = se.getMessage().toString();
        }
        // returning lables
        return mista;
    }

    /**
     * Lists the shootings at one place on one day as SpinItems holding the ID of each shooting's
     * first hit and its start time in locale time format; the result is null, not empty, when
     * nothing matches or an error occurs.
     */
    public ArrayList<SpinItem> getActCas(String datum, String misto) {
        ArrayList<SpinItem> ActCas = null;
        Calendar datumstart = Calendar.getInstance();
        Calendar cas = Calendar.getInstance();
        DateFormat df = DateFormat.getDateInstance();
        String strdatumstart;
        String strdatumkonec;
        Date dat;
        // A sentinel larger than any expected round number, so the first row always starts a
        // shooting as long as its round is at most 999999.
        int lastround = 999999;
        int kolo;

        try {
            dat = df.parse(datum);
            datumstart.setTime(dat);
            strdatumstart = DateToString(datumstart);
            strdatumkonec = DateEndToString(datumstart);

            // Only rows with LineNum 1 are read, giving one row per round, and they are ordered by
            // ID, which is insertion order.
            String selectQuery = "SELECT " + COLHITS_ID + ", " + COLHITS_ACTTIME + ", " + COLHITS_ROUND + " FROM " + TAB_HITS + " WHERE " + COLHITS_LINENUM +
                                     "=1 AND " + COLHITS_SHOOTPLACE + "=? AND " + COLHITS_ACTTIME +
                                     ">='" + strdatumstart + "' AND " + COLHITS_ACTTIME + "<='" + strdatumkonec + "'" + " ORDER BY " + COLHITS_ID;
            SQLiteDatabase db = this.openHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{misto});

            // looping through all rows and adding to list
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String currentTimeString;

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    try {
                        // Traced example: rounds 1, 2, 3, 1, 2 in ID order start shootings at the
                        // first and fourth rows, because only there is the round not greater than
                        // the one before.
                        kolo = cursor.getInt(2);
                        // a round number not higher than the previous one starts a new shooting
                        if (lastround >= kolo) {
                            dat = dateFormat.parse(cursor.getString(1));
                            cas.setTime(dat);
                            currentTimeString = DateFormat.getTimeInstance().format(cas.getTime());
                            if (ActCas == null) {
                                ActCas = new ArrayList<SpinItem>();
                            }
                            // The stored ID is the lower bound of this shooting, and the next
                            // item's ID is its exclusive upper bound, matching the id and next_id
                            // parameters of getKola, fillHits and VymazatKolo.
                            ActCas.add(new SpinItem(cursor.getInt(0),currentTimeString));
                        }
                        // Updated on every row, not only on rows that start a shooting, so each
                        // round is compared with the one just before it.
                        lastround = kolo;
                    } catch (Exception se) {
                        se.getMessage().toString();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception se) {
            String err = se.getMessage().toString();
        }
        return ActCas;
    }

    /**
     * Lists the round numbers of one shooting, limited by place, day and the ID range id to
     * next_id. It first reads the lowest and highest round in that range, then checks each round
     * number between them and adds the rounds that have rows.
     */
    public List<String> getKola(String datum, String misto, String cas, int id, int next_id) {
        List<String> kola = new ArrayList<String>();
        Calendar datumstart = Calendar.getInstance();
        DateFormat df = DateFormat.getDateInstance();
        String strdatumstart;
        String strdatumkonec;
        Date dat;
        int minround;
        int maxround;
        String selectQuery;

        try {
            dat = df.parse(datum);
            datumstart.setTime(dat);
            strdatumstart = DateToString(datumstart);
            strdatumkonec = DateEndToString(datumstart);
            // Fallback used if the aggregate cursor has no first row; an aggregate query always
            // returns exactly one row, whose value is NULL when nothing matches.
            minround = 0;
            String[] mistoArgs = {misto};
            // A next_id of -1 marks the last shooting of the day, so only the lower ID bound
            // applies.
            if (next_id > -1) {
                selectQuery = "SELECT MIN(" + COLHITS_ROUND + ") AS MinVal FROM " + TAB_HITS + " WHERE " + COLHITS_SHOOTPLACE + "=? AND "
                        + COLHITS_ACTTIME + ">='" + strdatumstart + "' AND " + COLHITS_ACTTIME + "<='" + strdatumkonec + "'" +
                        " AND " + COLHITS_ID + ">=" + String.valueOf(id) + " AND " + COLHITS_ID + "<" + String.valueOf(next_id);
            } else {
                selectQuery = "SELECT MIN(" + COLHITS_ROUND + ") AS MinVal FROM " + TAB_HITS + " WHERE " + COLHITS_SHOOTPLACE + "=? AND "
                        + COLHITS_ACTTIME + ">='" + strdatumstart + "' AND " + COLHITS_ACTTIME + "<='" + strdatumkonec + "'"
                        + " AND " + COLHITS_ID + ">=" + String.valueOf(id);
            }

            SQLiteDatabase db = this.openHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, mistoArgs);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                minround = cursor.getInt(0);
            }
            cursor.close();
            if (next_id > -1) {
                selectQuery = "SELECT MAX(" + COLHITS_ROUND + ") AS MaxVal FROM " + TAB_HITS + " WHERE " + COLHITS_SHOOTPLACE + "=? AND "
                        + COLHITS_ACTTIME + ">='" + strdatumstart + "' AND " + COLHITS_ACTTIME + "<='" + strdatumkonec + "'" +
                        " AND " + COLHITS_ID + ">=" + String.valueOf(id) + " AND " + COLHITS_ID + "<" + String.valueOf(next_id);
            } else {
                selectQuery = "SELECT MAX(" + COLHITS_ROUND + ") AS MaxVal FROM " + TAB_HITS + " WHERE " + COLHITS_SHOOTPLACE + "=? AND "
                        + COLHITS_ACTTIME + ">='" + strdatumstart + "' AND " + COLHITS_ACTTIME + "<='" + strdatumkonec + "'"
                        + " AND " + COLHITS_ID + ">=" + String.valueOf(id);
            }
            cursor = db.rawQuery(selectQuery, mistoArgs);
            maxround = 0;
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                maxround = cursor.getInt(0);
            }
            cursor.close();
            // Each round number from min to max is probed with its own queries, so a round with no
            // rows in the range is left out; for example, min 1, max 4 and no hits for round 3
            // give "1", "2", "4".
            for (int iround = minround; iround <= maxround; iround++) {
                if (next_id > -1) {
                    selectQuery = "SELECT MIN(" + COLHITS_LINENUM + ") AS MinVal FROM " + TAB_HITS + " WHERE " + COLHITS_ROUND + "=" + iround + " AND " + COLHITS_SHOOTPLACE + "=? AND " + COLHITS_ACTTIME + ">='"
                            + strdatumstart + "' AND " + COLHITS_ACTTIME + "<='" + strdatumkonec + "'" + " AND " + COLHITS_ID + ">=" + String.valueOf(id) + " AND " + COLHITS_ID + "<" + String.valueOf(next_id);
                } else {
                    selectQuery = "SELECT MIN(" + COLHITS_LINENUM + ") AS MinVal FROM " + TAB_HITS + " WHERE " + COLHITS_ROUND + "=" + iround + " AND " + COLHITS_SHOOTPLACE + "=? AND " + COLHITS_ACTTIME + ">='"
                            + strdatumstart + "' AND " + COLHITS_ACTTIME + "<='" + strdatumkonec + "'" + " AND " + COLHITS_ID + ">=" + String.valueOf(id);
                }
                Cursor cursor1 = db.rawQuery(selectQuery, mistoArgs);
                int minline = 0;
                if (cursor1.getCount() > 0) {
                    if (cursor1.moveToFirst()) {
                        minline = cursor1.getInt(0);
                    }
                    // A lowest line of 0, either a stored 0 or a NULL result for a round with no
                    // rows, means the round is skipped.
                    if (minline == 0) {
                        cursor1.close();
                        continue;
                    }
                }
                cursor1.close();
                if (next_id > -1) {
                    selectQuery = "SELECT " + COLHITS_ROUND + " FROM " + TAB_HITS + " WHERE " + COLHITS_ROUND + "=" + iround + " AND " + COLHITS_LINENUM + "=" + minline + " AND " +
                            COLHITS_SHOOTPLACE + "=? AND " + COLHITS_ACTTIME + ">='" + strdatumstart + "' AND " + COLHITS_ACTTIME + "<='" + strdatumkonec + "'"
                            + " AND " + COLHITS_ID + ">=" + String.valueOf(id) + " AND " + COLHITS_ID + "<" + String.valueOf(next_id) + " ORDER BY " + COLHITS_ROUND + " ASC";
                } else {
                    selectQuery = "SELECT " + COLHITS_ROUND + " FROM " + TAB_HITS + " WHERE " + COLHITS_ROUND + "=" + iround + " AND " + COLHITS_LINENUM + "=" + minline + " AND " +
                            COLHITS_SHOOTPLACE + "=? AND " + COLHITS_ACTTIME + ">='" + strdatumstart + "' AND " + COLHITS_ACTTIME + "<='" + strdatumkonec + "'"
                            + " AND " + COLHITS_ID + ">=" + String.valueOf(id) + " ORDER BY " + COLHITS_ROUND + " ASC";
                }
                // Adds one entry for each row of this round that has the lowest line number, which
                // is one entry when line numbers within a round are unique.
                cursor1 = db.rawQuery(selectQuery, mistoArgs);

                // looping through all rows and adding to list
                if (cursor1.getCount() > 0 && cursor1.moveToFirst()) {
                    do {
                        try {
                            kola.add(cursor1.getString(0));
                        } catch (Exception se) {
                            se.getMessage().toString();
                        }
                    } while (cursor1.moveToNext());
                }
                cursor1.close();
            }
            // Closed only after the loop, because every per-round query reuses the same database
            // object.
            db.close();
        } catch (Exception se) {
            String err = se.getMessage().toString();
        }
        // returning lables
        return kola;
    }

    /**
     * Loads every hit of round kolo within the shooting's ID range at one place on one day, in ID
     * order, and passes each one to PridejZasah to add it to mTercView; rows with line number 0
     * are not drawn.
     */
    public void fillHits(TargetView mTercView, String datum, String misto, String cas, int id, int next_id, String kolo) {
        int linenum = 0, x = 0, y = 0, gun = 0, hit = 0, zona = 0;
        double body = 0;

        long difftime = 0, hittime = 0;

        Calendar datumstart = Calendar.getInstance();
        DateFormat df = DateFormat.getDateInstance();
        String strdatumstart;
        String strdatumkonec;
        Date dat;

        try {
            dat = df.parse(datum);
            datumstart.setTime(dat);
            strdatumstart = DateToString(datumstart);
            strdatumkonec = DateEndToString(datumstart);
            // Select All Query
            String selectQuery;
            if (next_id > -1) {
                selectQuery = "SELECT * FROM " + TAB_HITS + " WHERE " + COLHITS_SHOOTPLACE + "=? AND " + COLHITS_ROUND + "=? AND " + COLHITS_ACTTIME + ">='" + strdatumstart + "' AND " + COLHITS_ACTTIME + "<='"
                        + strdatumkonec + "'" + " AND " + COLHITS_ID + ">=" + String.valueOf(id) + " AND " + COLHITS_ID + "<" + String.valueOf(next_id) + " ORDER BY " + COLHITS_ID + " ASC";
            } else {
                selectQuery = "SELECT * FROM " + TAB_HITS + " WHERE " + COLHITS_SHOOTPLACE + "=? AND " + COLHITS_ROUND + "=? AND " + COLHITS_ACTTIME + ">='" + strdatumstart + "' AND " + COLHITS_ACTTIME + "<='"
                        + strdatumkonec + "'" + " AND " + COLHITS_ID + ">=" + String.valueOf(id) + " ORDER BY " + COLHITS_ID + " ASC";
            }

            SQLiteDatabase db = this.openHelper.getReadableDatabase();
            // The round is bound as text, but SQLite applies the column's INTEGER affinity when
            // comparing, so "3" matches a stored 3.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{misto, kolo});

            // looping through all rows and adding to list
            int colid;
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    try {
                        colid = cursor.getColumnIndex(COLHITS_LINENUM);
                        if (colid > -1) {
                            linenum = cursor.getInt(colid);
                        }
                        // Only rows with a non-zero line number are added to the view.
                        if (linenum != 0) {
                            colid = cursor.getColumnIndex(COLHITS_X);
                            if (colid > -1) {
                                x = cursor.getInt(colid);
                            }
                            colid = cursor.getColumnIndex(COLHITS_Y);
                            if (colid > -1) {
                                y = cursor.getInt(colid);
                            }
                            colid = cursor.getColumnIndex(COLHITS_ZONA);
                            if (colid > -1) {
                                zona = cursor.getInt(colid);
                            }
                            colid = cursor.getColumnIndex(COLHITS_GUN);
                            if (colid > -1) {
                                gun = cursor.getInt(colid);
                            }
                            colid = cursor.getColumnIndex(COLHITS_HIT);
                            if (colid > -1) {
                                hit = cursor.getInt(colid);
                            }
                            colid = cursor.getColumnIndex(COLHITS_POINTS);
                            if (colid > -1) {
                                // Points is a REAL column and is read as a double, while the time
                                // values are read as long to keep their full range.
                                body = cursor.getDouble(colid);
                            }
                            colid = cursor.getColumnIndex(COLHITS_DIFFTIME);
                            if (colid > -1) {
                                difftime = cursor.getLong(colid);
                            }
                            colid = cursor.getColumnIndex(COLHITS_HITTIME);
                            if (colid > -1) {
                                hittime = cursor.getLong(colid);
                            }
                            PridejZasah(mTercView, x, y, gun, linenum, hit, body, hittime, difftime, zona);
                        }
                    } catch (Exception se) {
                        se.getMessage().toString();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception se) {
            String err = se.getMessage().toString();
        }
    }

    /**
     * Shifts stored coordinates by the target centre minus half of ROZMER_TERCE / PRESNOST. With
     * centre X 500, size 400 and precision 2.0, the offset is 500 - 100 = 400, so a stored x of
     * 450 becomes 50; the int cast drops any fraction toward zero.
     */
    private void PridejZasah(TargetView mTercView, int x_orig, int y_orig, int gunno, int linenum, int hit_nohit, double body, long hittime, long difftime, int zona) {
        int x, y;

        x = (int) (x_orig - (mTercView.STRED_TERC_X - (mTercView.ROZMER_TERCE / mTercView.PRESNOST / 2d)));
        y = (int) (y_orig - (mTercView.STRED_TERC_Y - (mTercView.ROZMER_TERCE / mTercView.PRESNOST / 2d)));

        mTercView.addHit(x, y, body, hittime, hit_nohit, difftime, gunno, zona);
    }

    /**
     * Formats the calendar's current moment; callers pass a day parsed from date-only text, so the
     * time is 00:00:00 and the result is the lower bound of that day.
     */
    private String DateToString (Calendar datum) {
        //formátovací řetězec pro datum i s časem
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setCalendar(datum);
        return dateFormat.format(datum.getTime());
    }

    /**
     * Gives the same day at 23:59:59 as the inclusive upper bound; the pattern has no
     * milliseconds, so those left over from Calendar.getInstance never show in the text.
     */
    private String DateEndToString (Calendar datum) {
        //formátovací řetězec pro datum i s časem
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar datumkonec = Calendar.getInstance();
        // Only year, month and day are copied from the input, so the time of day in datum does not
        // affect the end bound.
        datumkonec.set(datum.get(Calendar.YEAR), datum.get(Calendar.MONTH), datum.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        dateFormat.setCalendar(datumkonec);
        return dateFormat.format(datumkonec.getTime());
    }

    /**
     * Deletes every hit recorded on the given day, leaving the target configuration untouched, and
     * returns "OK" or the exception message.
     */
    public String VymazatDatum(String datum) {
        Calendar datumstart = Calendar.getInstance();
        DateFormat df = DateFormat.getDateInstance();
        String strdatumstart;
        String strdatumkonec;
        Date dat;
        SQLiteDatabase db = null;

        try {
            dat = df.parse(datum);
            datumstart.setTime(dat);
            strdatumstart = DateToString(datumstart);
            strdatumkonec = DateEndToString(datumstart);
            String selectQuery = "DELETE FROM " + TAB_HITS + " WHERE " + COLHITS_ACTTIME + ">='" + strdatumstart +
                                         "' AND " + COLHITS_ACTTIME + "<='" + strdatumkonec + "'";
            db = this.openHelper.getReadableDatabase();
            db.execSQL(selectQuery);
            db.close();
            return "OK";
        } catch (Exception se) {
            String err = se.getMessage().toString();
            if (db!=null && db.isOpen()) {
                db.close();
            }
            return err;
        }
    }

    /**
     * Deletes the hits of one place on one day, and returns "OK" or the exception message.
     */
    public String VymazatMisto(String datum, String misto) {

        Calendar datumstart = Calendar.getInstance();
        DateFormat df = DateFormat.getDateInstance();
        String strdatumstart;
        String strdatumkonec;
        Date dat;
        SQLiteDatabase db = null;

        try {
            dat = df.parse(datum);
            datumstart.setTime(dat);
            strdatumstart = DateToString(datumstart);
            strdatumkonec = DateEndToString(datumstart);
            db = this.openHelper.getReadableDatabase();
            String selectQuery = "DELETE FROM " + TAB_HITS + " WHERE " + COLHITS_SHOOTPLACE + "=? AND " + COLHITS_ACTTIME + ">='" + strdatumstart +
                                         "' AND " + COLHITS_ACTTIME + "<='" + strdatumkonec + "'";
            db.execSQL(selectQuery, new Object[]{misto});
            db.close();
            return "OK";
        } catch (Exception se) {
            String err = se.getMessage().toString();
            if (db!=null && db.isOpen()) {
                db.close();
            }
            return err;
        }
    }

    /**
     * Deletes one round of one shooting, using the same place, day and ID-range filter as
     * fillHits; an id2 of -1 leaves the range open at the top. It returns "OK" or the exception
     * message.
     */
    public String VymazatKolo(String datum, String misto, String kolo, int id1, int id2) {

        Calendar datumstart = Calendar.getInstance();
        DateFormat df = DateFormat.getDateInstance();
        String strdatumstart;
        String strdatumkonec;
        Date dat;
        SQLiteDatabase db = null;
        String selectQuery;

        try {
            dat = df.parse(datum);
            datumstart.setTime(dat);
            strdatumstart = DateToString(datumstart);
            strdatumkonec = DateEndToString(datumstart);
            db = this.openHelper.getReadableDatabase();
            if (id2 > -1) {
                selectQuery = "DELETE FROM " + TAB_HITS + " WHERE " + COLHITS_SHOOTPLACE + "=? AND " + COLHITS_ROUND + "=? AND " +
                                      COLHITS_ACTTIME + ">='" + strdatumstart + "' AND " + COLHITS_ACTTIME + "<='" + strdatumkonec + "'" +
                                      " AND " + COLHITS_ID + ">=" + String.valueOf(id1) + " AND " + COLHITS_ID + "<" + String.valueOf(id2);
            } else {
                selectQuery = "DELETE FROM " + TAB_HITS + " WHERE " + COLHITS_SHOOTPLACE + "=? AND " + COLHITS_ROUND + "=? AND " +
                                      COLHITS_ACTTIME + ">='" + strdatumstart + "' AND " + COLHITS_ACTTIME + "<='" + strdatumkonec + "'" +
                                      " AND " + COLHITS_ID + ">=" + String.valueOf(id1);
            }
            db.execSQL(selectQuery, new Object[]{misto, kolo});
            db.close();
            return "OK";
        } catch (Exception se) {
            String err = se.getMessage().toString();
            if (db!=null && db.isOpen()) {
                db.close();
            }
            return err;
        }
    }

    /**
     * Empties the Hits table only; the TargetConf row stays, so NactiKonfTerce still finds it.
     */
    public String VymazatVse() {
        SQLiteDatabase db = null;

        try {
            db = this.openHelper.getReadableDatabase();
            String selectQuery = "DELETE FROM " + TAB_HITS;
            db.execSQL(selectQuery);
            db.close();
            return "OK";
        } catch (Exception se) {
            String err = se.getMessage().toString();
            if (db!=null && db.isOpen()) {
                db.close();
            }
            return err;
        }
    }

    /**
     * Saves the target image as lossless PNG bytes together with its geometry values. It updates
     * the existing row when the table has one and inserts a row when it is empty, so repeated
     * calls keep a single configuration; it returns "OK" or the exception message.
     */
    public String UlozKonfTerce(TargetView terc) {
        SQLiteDatabase db = null;

        try {
            db = this.openHelper.getReadableDatabase();
            // LIMIT 1 is enough because only the existence of any row decides between update and
            // insert.
            String selectQuery = "SELECT " + COLCONF_ID + " FROM " + TAB_TARGETCONF + " LIMIT 1";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                //v databazi existuje uz nejaka konfigurace pro jednu terc -> upravim ji
                cursor.close();
                db.close();
                db = this.openHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                Bitmap img = terc.img;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // For PNG, Bitmap.compress ignores the quality value, so 100 does not change the
                // output.
                img.compress(Bitmap.CompressFormat.PNG, 100, stream);
                values.put(COLCONF_ITIMAGE, stream.toByteArray());
                values.put(COLCONF_ISIZE, terc.ROZMER_TERCE);
                values.put(COLCONF_MAXSIZE, terc.MAX_ROZMER_TERCE);
                values.put(COLCONF_CENTERX, terc.STRED_TERC_X);
                values.put(COLCONF_CENTERY, terc.STRED_TERC_Y);
                values.put(COLCONF_COORDROT, terc.Prehodit_Soradnice_Terce);
                values.put(COLCONF_TARPRECIS, terc.PRESNOST);
                values.put(COLCONF_BULCALIBRE, terc.Prumer_naboje);
                values.put(COLCONF_HITIS, terc.HitIs);
                // The filter ID > 0 covers any row created by insert, because automatic INTEGER
                // PRIMARY KEY values start at 1.
                db.update(TAB_TARGETCONF, values, COLCONF_ID + ">0", null);
                db.close();
            } else {
                //v databazi neexistuje konfigurace -> prida se
                cursor.close();
                db.close();
                db = this.openHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                Bitmap img = terc.img;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                img.compress(Bitmap.CompressFormat.PNG, 100, stream);
                values.put(COLCONF_ITIMAGE, stream.toByteArray());
                values.put(COLCONF_ISIZE, terc.ROZMER_TERCE);
                values.put(COLCONF_MAXSIZE, terc.MAX_ROZMER_TERCE);
                values.put(COLCONF_CENTERX, terc.STRED_TERC_X);
                values.put(COLCONF_CENTERY, terc.STRED_TERC_Y);
                values.put(COLCONF_COORDROT, terc.Prehodit_Soradnice_Terce);
                values.put(COLCONF_TARPRECIS, terc.PRESNOST);
                values.put(COLCONF_BULCALIBRE, terc.Prumer_naboje);
                values.put(COLCONF_HITIS, terc.HitIs);
                db.insert(TAB_TARGETCONF, null, values);
                db.close();
            }
            return "OK";
        } catch (Exception se) {
            String err = se.getMessage().toString();
            if (db!=null && db.isOpen()) {
                db.close();
            }
            return err;
        }
    }

    /**
     * Builds a new TargetView and fills it from the first configuration row, looking columns up by
     * name; it returns null when no configuration has been saved or reading fails.
     */
    public TargetView NactiKonfTerce(Context contex) {
        TargetView terc = new TargetView(contex);
        SQLiteDatabase db = null;
        int id;
        byte[] data;

        try {
            db = this.openHelper.getReadableDatabase();
            String selectQuery = "SELECT * FROM " + TAB_TARGETCONF + " LIMIT 1";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                //existuje konfigurace pro jednu terc -> nactu ji
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        id = cursor.getColumnIndex(COLCONF_ITIMAGE);
                        data = cursor.getBlob(id);
                        // The image is set from the stored PNG bytes before the geometry fields
                        // are overwritten with the stored values.
                        terc.SetImageFromByte(data);
                        id = cursor.getColumnIndex(COLCONF_ISIZE);
                        terc.ROZMER_TERCE = cursor.getInt(id);
                        id = cursor.getColumnIndex(COLCONF_MAXSIZE);
                        terc.MAX_ROZMER_TERCE = cursor.getInt(id);
                        id = cursor.getColumnIndex(COLCONF_CENTERX);
                        terc.STRED_TERC_X = cursor.getInt(id);
                        id = cursor.getColumnIndex(COLCONF_CENTERY);
                        terc.STRED_TERC_Y = cursor.getInt(id);
                        id = cursor.getColumnIndex(COLCONF_COORDROT);
                        terc.Prehodit_Soradnice_Terce = cursor.getInt(id);
                        id = cursor.getColumnIndex(COLCONF_TARPRECIS);
                        terc.PRESNOST = cursor.getDouble(id);
                        id = cursor.getColumnIndex(COLCONF_BULCALIBRE);
                        terc.Prumer_naboje = cursor.getDouble(id);
                        id = cursor.getColumnIndex(COLCONF_HITIS);
                        terc.HitIs = cursor.getDouble(id);
                    }
                    cursor.close();
                }
                db.close();
            } else {
                cursor.close();
                db.close();
                terc =  null;
            }
        } catch (Exception se) {
            se.getMessage().toString();
            if (db!=null && db.isOpen()) {
                db.close();
            }
            terc =  null;
        }
        return terc;
    }

    /**
     * Pairs a hit ID with its display text; getActCas builds these with the first hit ID of a
     * shooting and its start time. As an inner class, each instance needs an enclosing SaveHits.
     */
    public class SpinItem {
        private int _id;
        private String _text;

        public SpinItem(int id, String text) {
            _id = id;
            _text = text;
        }

        public void setId(int id) {
            _id = id;
        }

        public int getId() {
            return _id;
        }

        public void setText(String text) {
            _text = text;
        }

        public String getText() {
            return _text;
        }
    }


    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Passes a null CursorFactory, so SQLite's default cursors are used.
            super(context,DATABASE_NAME,null,DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // ID as INTEGER PRIMARY KEY becomes the row's rowid, which gives each insert a
                // new, normally increasing ID that the shooting ranges depend on.
                db.execSQL("CREATE TABLE " + TAB_HITS + " (" +
                                   COLHITS_ID + " INTEGER PRIMARY KEY," +
                                   COLHITS_TARGET + " INTEGER," +
                                   COLHITS_SHOOTPLACE + " INTEGER," +
                                   COLHITS_SHOOTING + " INTEGER," +
                                   COLHITS_ROUND + " INTEGER," +
                                   COLHITS_LINENUM + " INTEGER," +
                                   COLHITS_HITTIME + " INTEGER," +
                                   COLHITS_ACTTIME + " TEXT," +
                                   COLHITS_DIFFTIME + " INTEGER," +
                                   COLHITS_GUN + " INTEGER," +
                                   COLHITS_POINTS + " REAL," +
                                   COLHITS_HIT + " INTEGER," +
                                   COLHITS_HITS + " INTEGER," +
                                   COLHITS_X + " INTEGER," +
                                   COLHITS_Y + " INTEGER," +
                                   COLHITS_ZONA + " INTEGER);");
                // Geometry columns match the TargetView fields written by UlozKonfTerce and read
                // by NactiKonfTerce; the precision, calibre and HitIs values are REAL and are read
                // back as doubles.
                db.execSQL("CREATE TABLE " + TAB_TARGETCONF + " (" +
                                   COLCONF_ID + " INTEGER PRIMARY KEY," +
                                   COLCONF_ITIMAGE + " BLOB," +
                                   COLCONF_ISIZE + " INTEGER," +
                                   COLCONF_MAXSIZE + " INTEGER," +
                                   COLCONF_CENTERX + " INTEGER," +
                                   COLCONF_CENTERY + " INTEGER," +
                                   COLCONF_COORDROT + " INTEGER," +
                                   COLCONF_TARPRECIS + " REAL," +
                                   COLCONF_BULCALIBRE + " REAL," +
                                   COLCONF_HITIS + " REAL);");

            } catch (Exception se) {

                String err = se.getMessage().toString();
            }
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + TAB_HITS);
                db.execSQL("DROP TABLE IF EXISTS " + TAB_TARGETCONF);
                onCreate(db);
            } catch (Exception se) {
                String err = se.getMessage().toString();
            }
        }
    }
}

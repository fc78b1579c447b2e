/*
 * Keeps the music player's local SQLite data in Music_Data.db: startup settings, favourite file
 * paths, the shake action and its status, rating counters and stored question strings. onCreate
 * builds all six tables at version 1. The insert methods write rows, and the update methods then
 * change rows with fixed keys, so an insert with the matching key must come first. Each string
 * reader opens a separate helper from the given Context, scans every row of one table and returns
 * one column from the last row, or an empty string when the table has no rows. Every write uses
 * this helper's own writable database and leaves it open.
 */
package com.mellatro.myapplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

public class Database extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Music_Data.db";

    public static final String STARTUP_TABLE = "startup_data";
    public static final String STARTUP_COLUMN_ID = "_id";
    public static final String STARTUP_COLUMN_REPEAT_STATUS = "repeat_status";
    public static final String STARTUP_COLUMN_SHUFFLE_STATUS = "shuffle_status";
    public static final String STARTUP_COLUMN_CURRENT_SONG_PATH = "current_songpath";
    public static final String STARTUP_COLUMN_CURRENT_SONG_TIME = "current_songtime";

    public static final String FAVOURITE_TABLE = "favourite_data";
    public static final String FAVOURITE_COLUMN_PATH = "file_path";
    public static final String FAVOURITE_COLUMN_DATE_ADDED = "date_added";

    public static final String SHAKE_TABLE = "Shake_Data";
    public static final String SHAKE_ID = "ID";
    public static final String SHAKE_Name = "Name_of_Action";

    /**
     * Static flag shared by every instance. Deletesong sets it to true before its delete runs, so
     * it shows only that a writable database was obtained, not that a row was removed.
     */
    public static boolean delsuccess = false;

    public Database(Context context) {
        // Version 1 with the default cursor factory; onUpgrade is empty, so the tables stay as
        // onCreate first made them.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // startup_data's _id is an INTEGER primary key, and the startup update methods below
        // change only the row whose _id is 0.
        db.execSQL(
                "CREATE TABLE startup_data(_id INTEGER PRIMARY KEY NOT NULL,repeat_status INTEGER,shuffle_status TEXT,current_songpath TEXT,current_songtime TEXT)"
        );
        // Rate_Data keeps its id and both counters as TEXT; the rate updates match dataid against
        // the string "0".
        db.execSQL(
                "CREATE TABLE Rate_Data (dataid Text primary key,currentcount Text , Reachcount Text , Rate_status Text)"
        );
        db.execSQL(
                "CREATE TABLE favourite_data(file_path TEXT PRIMARY KEY NOT NULL,date_added TEXT)"
        );
        db.execSQL(
                "CREATE TABLE Shake_Data(ID TEXT PRIMARY KEY NOT NULL,Name_of_Action TEXT  )"
        );
        // STATUS is the primary key, so SHAKESTATUS can hold the value 'Active' at most once.
        db.execSQL(
                "CREATE TABLE SHAKESTATUS (STATUS TEXT PRIMARY KEY)"
        );
        // FAVSINTERVIEW has no key, so the same Question may be stored more than once; getstatus
        // only checks whether any row matches.
        db.execSQL(
                "CREATE TABLE FAVSINTERVIEW (Question TEXT)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Reads through a new helper built from context and closes it afterwards. The loop overwrites
     * straction on each row, so with several rows the last row's STATUS wins, and with none "" is
     * returned.
     */
    public String getShakeStatus(Context context)
    {
        String straction = "";
        Database dbshakeaction = new Database(context);
        SQLiteDatabase dbase = dbshakeaction.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + "SHAKESTATUS";
        Cursor res = dbase.rawQuery(selectQuery, null);
        res.moveToFirst();

        while (!res.isAfterLast()) {
            straction = res.getString(res.getColumnIndex("STATUS"));
            res.moveToNext();
        }
        res.close();
        dbshakeaction.close();
        return straction;

    }


 public void INSERTSHAKESTATUS()
    {

        // A second call breaks the STATUS primary key, execSQL throws, and the empty catch
        // discards it, so repeated calls leave one row.
        try {
            String status="INSERT INTO SHAKESTATUS VALUES ('Active')";


            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(status);
        }catch (Exception ex)
        {

        }



    }
    /**
     * Same pattern as getShakeStatus, returning Name_of_Action from the last Shake_Data row, or ""
     * when the table is empty.
     */
    public String getShakeAction(Context context)
    {
        String straction = "";
        Database dbshakeaction = new Database(context);
        SQLiteDatabase dbase = dbshakeaction.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + "Shake_Data";
        Cursor res = dbase.rawQuery(selectQuery, null);
        res.moveToFirst();

        while (!res.isAfterLast()) {
            straction = res.getString(res.getColumnIndex("Name_of_Action"));
            res.moveToNext();
        }
        res.close();
        dbshakeaction.close();
        return straction;

    }
    //Insert Startup Data
    public boolean insertStartup_Data(int id, int r_status, String shuffle_status, String path, String time)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(STARTUP_COLUMN_ID, id);
        contentValues.put(STARTUP_COLUMN_REPEAT_STATUS, r_status);
        contentValues.put(STARTUP_COLUMN_SHUFFLE_STATUS, shuffle_status);
        contentValues.put(STARTUP_COLUMN_CURRENT_SONG_PATH, path);
        contentValues.put(STARTUP_COLUMN_CURRENT_SONG_TIME, time);

        // insert reports a conflict, such as a second row with the same _id, by returning -1
        // rather than throwing; that value is not checked and true is returned.
        db.insert(STARTUP_TABLE, null, contentValues);
        return true;

    }

    public boolean insertShake_Data(String id, String name)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SHAKE_ID, id);
        contentValues.put(SHAKE_Name, name);

        // A repeated ID makes insert return -1 and keeps the old row; the method still returns
        // true.
        db.insert(SHAKE_TABLE, null, contentValues);
        return true;

    }

    public boolean insertfavourite_Data(String path, String datead) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(FAVOURITE_COLUMN_PATH, path);
        contentValues.put(FAVOURITE_COLUMN_DATE_ADDED, datead);

        // file_path is the primary key, so adding the same path twice keeps one row; true is
        // returned either way.
        db.insert(FAVOURITE_TABLE, null, contentValues);
        return true;

    }
    //update repeated
    public boolean updaterepeat(int new_value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(STARTUP_COLUMN_REPEAT_STATUS, new_value);

        // If insertStartup_Data was never called with id 0, no row matches and nothing changes.
        db.update(STARTUP_TABLE, contentValues, "_id = ? ", new String[]{
                Integer.toString(0)
        });
        return true;

    }


    public boolean update_shake_data(Context context, String new_value) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // With no WHERE clause, every Shake_Data row gets the new action, so getShakeAction
            // returns it whichever row is last.
            String query = "UPDATE Shake_Data set Name_of_Action = ? ";
            db.execSQL(query, new Object[]{new_value});


            // The dialog needs a context that can show windows, such as an Activity. Any failure
            // in the update or the dialog is shown as a Toast instead, and true is still returned.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Updated");
            builder.setCancelable(false);
            builder.create();
            builder.setMessage("Your Shake action is changed to be " + new_value
            ).setPositiveButton("OK", null)
                    .setCancelable(false)
                    .show();

        } catch (Exception ex) {
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return true;

    }

    //update shuffled
    public boolean updateshuffle(String new_value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(STARTUP_COLUMN_SHUFFLE_STATUS, new_value);

        // Targets the same _id 0 row as updaterepeat.
        db.update(STARTUP_TABLE, contentValues, "_id = ? ", new String[]{
                Integer.toString(0)
        });
        return true;

    }

    public boolean UpdateCurrentSong(String path, String Time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(STARTUP_COLUMN_CURRENT_SONG_PATH, path);
        contentValues.put(STARTUP_COLUMN_CURRENT_SONG_TIME, Time);

        db.update(STARTUP_TABLE, contentValues, "_id = ? ", new String[]{
                Integer.toString(0)
        });
        return true;

    }

    public Integer Deletesong(String path) {
        delsuccess = false;
        SQLiteDatabase db = this.getWritableDatabase();

        delsuccess = true;
        // file_path is the primary key, so the returned count is 0 when the path was not a
        // favourite and 1 when it was.
        return db.delete(FAVOURITE_TABLE, "file_path= ? ", new String[]{path});

    }

    public boolean getstatus(Context context, String strQuestion) {
        Database dbcartlist = new Database(context);
        SQLiteDatabase dbase = dbcartlist.getReadableDatabase();
        String selectQuery = "SELECT * FROM FAVSINTERVIEW where Question = ?";
        Cursor res = dbase.rawQuery(selectQuery, new String[]{strQuestion});
        // Only the row count is used: one or more matching Question rows give true.
        int count = res.getCount();
        res.close();
        dbcartlist.close();

        if (count > 0) {
            return true;
        } else {

            return false;

        }

    }

    public boolean InsertRateDate(String id, String Current, String reach, String status) {
        boolean created = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("dataid", id);
            contentValues.put("currentcount", Current);
            contentValues.put("Reachcount", reach);
            contentValues.put("Rate_status", status);
            // created becomes true once insert returns, even when it rejected a duplicate dataid
            // with -1. Only a thrown exception leaves it false.
            db.insert("Rate_Data", null, contentValues);
            created = true;
        } catch (Exception ex) {

        }
        return created;


    }

    public boolean UpdateTotaltoreach(String new_value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Reachcount", new_value);

        // Matches dataid "0", so InsertRateDate must have stored id "0" first; otherwise no row
        // changes.
        db.update("Rate_Data", contentValues, "dataid = ? ", new String[]{
                Integer.toString(0)
        });
        return true;

    }

    public boolean UpdateRateStatus(String new_value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Rate_status", new_value);

        db.update("Rate_Data", contentValues, "dataid = ? ", new String[]{
                Integer.toString(0)
        });
        return true;

    }

    /**
     * Like the other string readers, returns the column from the last Rate_Data row, or "" for an
     * empty table.
     */
    public String getRateStatus(Context context) {
        String straction = "";
        Database dbshakeaction = new Database(context);
        SQLiteDatabase dbase = dbshakeaction.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + "Rate_Data";
        Cursor res = dbase.rawQuery(selectQuery, null);
        res.moveToFirst();

        while (!res.isAfterLast()) {
            straction = res.getString(res.getColumnIndex("Rate_status"));
            res.moveToNext();
        }
        res.close();
        dbshakeaction.close();
        return straction;
    }

    public String getAcReeachcount(Context context) {
        String straction = "";
        Database dbshakeaction = new Database(context);
        SQLiteDatabase dbase = dbshakeaction.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + "Rate_Data";
        Cursor res = dbase.rawQuery(selectQuery, null);
        res.moveToFirst();

        while (!res.isAfterLast()) {
            straction = res.getString(res.getColumnIndex("Reachcount"));
            res.moveToNext();
        }
        res.close();
        dbshakeaction.close();
        return straction;
    }

    public String getActualcount(Context context) {
        String straction = "";
        Database dbshakeaction = new Database(context);
        SQLiteDatabase dbase = dbshakeaction.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + "Rate_Data";
        Cursor res = dbase.rawQuery(selectQuery, null);
        res.moveToFirst();

        while (!res.isAfterLast()) {
            straction = res.getString(res.getColumnIndex("currentcount"));
            res.moveToNext();
        }
        res.close();
        dbshakeaction.close();
        return straction;
    }

    public boolean UpdateactualCount(String new_value) {
        SQLiteDatabase db = this.getWritableDatabase();
        // SQLite does the addition and treats the TEXT value as a number: a stored "5" becomes 6
        // and is stored back as text. Every row is incremented, and new_value is not used.
        String query = "Update Rate_Data set  currentcount = (currentcount+1)";
        db.execSQL(query);
        return true;

    }
}

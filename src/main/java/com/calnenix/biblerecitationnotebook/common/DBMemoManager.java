/*
 * Keeps one shared handle on a user memo database that starts as an empty file in the app's
 * database folder. createDatabase makes the empty file, and the helper's getReadableDatabase then
 * finds version 0 and calls onCreate, which builds memoTable and memoIdxTable. openDataBase then
 * opens the separate handle that selectQuery and ctrlQuery use with bound arguments. Both query
 * methods reopen that handle whenever it has been closed.
 */
package com.calnenix.biblerecitationnotebook.common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class DBMemoManager extends SQLiteOpenHelper {

    private static DBMemoManager sInstance;

    // The Android's default system path of your application database.
    private final String DB_PATH;
    private static final String DB_NAME = "database.db";

    private SQLiteDatabase sqLiteDatabase;
    private Context context;

    public synchronized static DBMemoManager getInstance(Context context) {
        if (sInstance == null) {
            Log.d("DBMemoManager", "new getInstance() ***");
            // The application context keeps the static instance from holding an activity.
            sInstance = new DBMemoManager(context.getApplicationContext());
        } else {
            Log.d("DBMemoManager", "exist getInstance() ***");
            if ( !sInstance.sqLiteDatabase.isOpen() )
                sInstance.openDataBase();
        }
        return sInstance;
    }

    public DBMemoManager(Context context) {
        super(context, DB_NAME, null, 3);
        this.context = context;
        // The folder where the helper itself creates and upgrades DB_NAME.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        try {
            // create database file
            createDatabase();
            openDataBase();
        }catch (IOException ioe) {
            Log.d("DBMemoManager", ioe.toString());
        } catch(SQLException sqle){
            Log.d("DBMemoManager", sqle.toString());
        }
    }

    // call when db file not created
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the file's stored version is 0, which is the case for the freshly created
        // empty file. A failure is shown as a toast rather than thrown, so the helper still marks
        // the file as version 3.
        Log.d("DBMemoManager", "onCreate() ***");

        try{
            db.execSQL
                    ("CREATE TABLE memoTable ('_id' integer NOT NULL, regdate date, item text, sid integer, words text, bible text, read integer, memo text);");
            db.execSQL
                    ("CREATE TABLE memoIdxTable ('_id' integer NOT NULL, regdate date, item text, cnt integer);");
        }catch(Exception ex){
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Any version increase drops both memo tables and recreates them empty. Every stored memo and
     * index row is lost, because no data is carried over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DBMemoManager", "onUpgrade() ***");
        try
        {
            db.execSQL("DROP TABLE IF EXISTS memoTable");
            db.execSQL("DROP TABLE IF EXISTS memoIdxTable");
            onCreate(db);
        }catch(Exception ex){
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public synchronized void close() {
        super.close();
        if(sqLiteDatabase != null) {
            Log.d("DBMemoManager", "sqLiteDatabase close() ***");
            sqLiteDatabase.close();
        }
        else
            Log.d("DBMemoManager", "close() ***");
    }

    // select query
    public synchronized Cursor selectQuery(String query, String... args){
        // Each ? in the query is bound in order to args, and a call with no args passes an empty
        // array. Errors are logged and give null, and the caller closes any cursor it gets back.
        Log.d("DBMemoManager", "selectQuery()");
        Cursor cursor = null;
        try{
            if ( !sInstance.sqLiteDatabase.isOpen() ) {
                Log.d("DBMemoManager", "selectQuery() - openDB()");
                sInstance.openDataBase();
            }
            cursor = sqLiteDatabase.rawQuery(query, args);
        }
        catch(Exception ex){
            Log.d("DBMemoManager", ex.toString());
        }
        return cursor;
    }

    // insert, update, delete, drop table query
    public synchronized void ctrlQuery(String query, String... args){
        // Bind arguments go to execSQL as values, not as SQL text. Errors are only logged.
        Log.d("DBMemoManager", "ctrlQuery()");
        try
        {
            if ( !sInstance.sqLiteDatabase.isOpen() ) {
                Log.d("DBMemoManager", "ctrlQuery() - openDB()");
                sInstance.openDataBase();
            }
            sqLiteDatabase.execSQL(query, args);
        }
        catch(Exception ex){
            Log.d("DBMemoManager", ex.toString());
        }
    }

    /**
     * Ensures the file exists, probes it, then lets getReadableDatabase run onCreate or onUpgrade
     * before openDataBase opens the handle.
     */
    private void createDatabase() throws IOException{
        copyDatabase();
        if(checkDatabase()){
            this.getReadableDatabase();
        }
    }

    private boolean checkDatabase(){
        SQLiteDatabase checkDB = null;
        try{
            checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        catch(SQLiteException sqe){
            Log.d("checkDatabase", sqe.toString());
        }
        if(checkDB != null){
            checkDB.close();
        }
        return checkDB != null;
    }

    private void copyDatabase() throws IOException{
        File file = new File(DB_PATH);
        if ( !file.isDirectory() )
            file.mkdirs();

        file = new File(DB_PATH + DB_NAME);
        // Creates an empty file only when none exists or the existing one is empty. SQLite treats
        // a zero-length file as a new database, so the probe in checkDatabase succeeds.
        if( file.length() <= 0 ) {
            try{
                file.createNewFile();
            } catch(IOException ioe){
                Log.d("checkDatabase", ioe.toString());
            }
        }
    }
    private void openDataBase() throws SQLException{
        String dbPath = DB_PATH + DB_NAME;
        sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }
}

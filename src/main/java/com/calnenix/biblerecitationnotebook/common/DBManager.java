/*
 * Keeps one shared handle on an SQLite file that ships in the app assets and is copied into the
 * app's database folder on first run. The constructor runs createDatabase, which copies the asset,
 * checks that it opens and lets the helper apply its version step. It then calls openDataBase,
 * which opens the handle that selectQuery and ctrlQuery run raw SQL through. getInstance and both
 * query methods reopen that handle when it has been closed, so callers can close the instance and
 * later fetch it again.
 */
package com.calnenix.biblerecitationnotebook.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager extends SQLiteOpenHelper {

    private static DBManager sInstance;

    // The Android's default system path of your application database.
    private final String DB_PATH;
    private static final String DB_NAME = "pocket.db";

    /**
     * Handle used by the query methods. It is opened apart from the helper's own connection, so
     * close() has to shut both.
     */
    private SQLiteDatabase sqLiteDatabase;
    private Context context;

    /**
     * Synchronized so two threads cannot build two instances. The static field keeps only the
     * application context, so it holds no activity.
     */
    public synchronized static DBManager getInstance(Context context) {
        if (sInstance == null) {
            Log.d("DBManager", "new getInstance() ***");
            sInstance = new DBManager(context.getApplicationContext());
        } else {
            Log.d("DBManager", "exist getInstance() ***");
            if ( !sInstance.sqLiteDatabase.isOpen() )
                sInstance.openDataBase();
        }
        return sInstance;
    }

    public DBManager(Context context) {
        super(context, DB_NAME, null, 8);
        this.context = context;
        // The folder where the helper itself creates and upgrades DB_NAME.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        // The copy has to come before openDataBase, because opening a missing file fails. When
        // opening fails, the error is only logged and sqLiteDatabase stays null.
        try {
            createDatabase();
            openDataBase();
        }catch (IOException ioe) {
            Log.d("DBManager", ioe.toString());
        } catch(SQLException sqle){
            Log.d("DBManager", sqle.toString());
        }
    }

    /**
     * Left empty, so the helper adds no tables; every table comes from the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * The helper calls this inside its upgrade transaction when the version stored in the file is
     * lower than 8. It rewrites the bible or words column of fixed gbTable rows, picked by _id.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a move to version 8 applies these updates. The statements run in order, and a
        // failure skips the rest and shows the message as a toast. Because the exception is
        // caught, the earlier updates are kept and the stored version still becomes 8.
        if(newVersion == 8){
            try{
                Log.d("DBManager", "onUpgrade(8)");

                db.execSQL("UPDATE gbTable SET bible='시51:17' WHERE _id=182");
                db.execSQL("UPDATE gbTable SET bible='요일5:14~15' WHERE _id=193");
                db.execSQL("UPDATE gbTable SET bible='마26:41' WHERE _id=195");
                db.execSQL("UPDATE gbTable SET bible='시133:1~3' WHERE _id=202");
                db.execSQL("UPDATE gbTable SET bible='갈5:13~15' WHERE _id=212");

                db.execSQL("UPDATE gbTable SET words='징계는 다 받는 것이거늘 너희에게 없으면 사생자요 참 아들이 아니니라 또 우리 육체의 아버지가 우리를 징계하여도 공경 하였거든 하물며 모든 영의 아버지께 더욱 복종하여 살려하지 않겠느냐 저희는 잠시 자기의 뜻대로 우리를 징계 하였거니와 오직 하나님은 우리의 유익을 위하여 그의 거룩하심에 참예케 하시느니라' WHERE _id=229");
                db.execSQL("UPDATE gbTable SET words='무릇 율법 행위에 속한 자들은 저주아래 있나니 기록된 바 누구든지 율법책에 기록된 대로 온갖 일을 항상 행하지 아니하는 자는 저주 아래 있는 자라 하였음이라 또 하나님 앞에서 아무나 율법으로 말미암아 의롭게 되지못할 것이 분명하니 이는 의인이 믿음으로 살리라 하였음이니라' WHERE _id=116;");
                db.execSQL("UPDATE gbTable SET words='여호와여 나의 종말과 연한의 어떠함을 알게 하사 나로 나의 연약함을 알게 하소서 주께서 나의 날을 손 넓이 만큼 되게 하시매 나의 일생이 주의 앞에는 없는 것 같사오니 사람마다 그 든든히 선 때도 진실로 허사 뿐이니이다' WHERE _id=35;");
                db.execSQL("UPDATE gbTable SET words='전도자가 가로되 헛되고 헛되며 헛되고 헛되니 모든 것이 헛되도다 사람이 해 아래서 수고하는 모든 수고가 자기에게 무엇이 유익한고 한 세대는 가고 한 세대는 오되 땅은 영원히 있도다' WHERE _id=42;");
                db.execSQL("UPDATE gbTable SET words='네가 부를 때에는 나 여호와가 응답하겠고 네가 부르짖을 때에는 말하기를 내가 여기 있다하리라' WHERE _id=197;");
            }catch(Exception ex){
                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * super.close() closes the helper's own connection, and the separate handle is closed after
     * it. A later getInstance or query call reopens that handle.
     */
    @Override
    public synchronized void close() {
        super.close();
        if(sqLiteDatabase != null) {
            Log.d("DBManager", "sqLiteDatabase close() ***");
            sqLiteDatabase.close();
        }
        else
            Log.d("DBManager", "close() ***");
    }

    /**
     * Runs a read query with no bind arguments, reopening the shared handle first if it was
     * closed. On any error it logs and returns null; otherwise the caller owns the cursor and must
     * close it.
     */
    public synchronized Cursor selectQuery(String query){
        Log.d("DBManager", "selectQuery()");
        Cursor cursor = null;
        try{
            if ( !sInstance.sqLiteDatabase.isOpen() ) {
                Log.d("DBManager", "selectQuery() - openDB()");
                sInstance.openDataBase();
            }
            cursor = sqLiteDatabase.rawQuery(query, null);
        }
        catch(Exception ex){
            Log.d("DBManager", ex.toString());
        }
        return cursor;
    }

    /**
     * Runs one statement that returns no rows, reopening the shared handle first if needed. Errors
     * are logged and swallowed, so the caller gets no sign of failure.
     */
    public synchronized void ctrlQuery(String query){
        Log.d("DBManager", "ctrlQuery()");
        try
        {
            if ( !sInstance.sqLiteDatabase.isOpen() ) {
                Log.d("DBManager", "ctrlQuery() - openDB()");
                sInstance.openDataBase();
            }
            sqLiteDatabase.execSQL(query);
        }
        catch(Exception ex){
            Log.d("DBManager", ex.toString());
        }
    }

    /**
     * Order matters: copy the file, confirm that it opens, then call getReadableDatabase so the
     * helper records the version and runs onUpgrade when needed.
     */
    private void createDatabase() throws IOException{
        copyDatabase();
        if(checkDatabase()){
            this.getReadableDatabase();
        }
    }

    /**
     * Opens the file and closes it straight away as a probe. It returns false when SQLite cannot
     * open the file, for example when the file is missing.
     */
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
        // A missing file reports length 0, so this branch covers both a first install and an empty
        // leftover file. A non-empty file is never overwritten, even by a newer asset.
        if( file.length() <= 0 ) {
            try{
                InputStream in = context.getResources().getAssets().open(DB_NAME,
                        AssetManager.ACCESS_BUFFER);
                // Get the size of the file
                int size = in.available();
                // Read the entire asset into a local byte buffer.
                byte[] buffer = new byte[size];
                in.read(buffer);
                in.close();
                file.createNewFile();

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(buffer);
                fos.close();
            } catch(IOException ioe){
                Log.d("checkDatabase", ioe.toString());
                // A partial copy is removed, so the next start copies the asset again.
                file.delete();
            }
        }
    }

    private void openDataBase() throws SQLException{
        String dbPath = DB_PATH + DB_NAME;
        sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }
}

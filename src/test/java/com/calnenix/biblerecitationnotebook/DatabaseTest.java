package com.calnenix.biblerecitationnotebook;

import android.content.Context;

import com.calnenix.biblerecitationnotebook.common.DBManager;
import com.calnenix.biblerecitationnotebook.common.DBMemoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.calnenix.biblerecitationnotebook.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bundled and the memo databases. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
    }

    /** Drops the shared instances, as a new process would start. */
    private static void restart() throws Exception {
        DBManager.getInstance(RuntimeEnvironment.getApplication()).close();
        DBMemoManager.getInstance(RuntimeEnvironment.getApplication()).close();
        TestSupport.resetStatics();
    }

    @Test
    public void pocketDbIsCopiedOnceAndUpgradedTo8() throws Exception {
        DBManager db = DBManager.getInstance(app);
        assertTrue(app.getDatabasePath("pocket.db").length() > 0);
        assertEquals("244", read(db.selectQuery("SELECT count(*) FROM gbTable")));
        assertEquals("8", read(db.selectQuery("PRAGMA user_version")));
        assertEquals("시51:17", read(db.selectQuery("SELECT bible FROM gbTable WHERE _id=182")));
        assertTrue(read(db.selectQuery("SELECT words FROM gbTable WHERE _id=197")).startsWith("네가 부를 때에는"));

        db.ctrlQuery("UPDATE gbTable SET read=1 WHERE _id=5");
        restart();
        assertEquals("1", read(DBManager.getInstance(app).selectQuery("SELECT read FROM gbTable WHERE _id=5")));
    }

    @Test
    public void memoDbCreatesItsTablesAndItsUpgradeRecreatesThem() throws Exception {
        DBMemoManager db = DBMemoManager.getInstance(app);
        db.ctrlQuery("INSERT INTO memoIdxTable VALUES(1, datetime('now'), 'f', 1)");
        db.ctrlQuery("INSERT INTO memoTable VALUES(1, datetime('now'), 'f', 1, 'w', 'b', 0, '')");
        assertEquals("1", read(db.selectQuery("SELECT count(*) FROM memoTable WHERE item = ?", "f")));

        db.ctrlQuery("PRAGMA user_version = 2");
        restart();
        db = DBMemoManager.getInstance(app);
        assertEquals("3", read(db.selectQuery("PRAGMA user_version")));
        assertEquals("0", read(db.selectQuery("SELECT count(*) FROM memoTable")));
        assertEquals("0", read(db.selectQuery("SELECT count(*) FROM memoIdxTable")));
    }
}

package com.calnenix.biblerecitationnotebook;

import android.app.Application;

import com.calnenix.biblerecitationnotebook.common.DBManager;
import com.calnenix.biblerecitationnotebook.common.DBMemoManager;
import com.calnenix.biblerecitationnotebook.common.Util;

/**
 * The application object: hands out the shared database managers and the text size of the lists.
 */
public class ApplicationClass extends Application {

    // The font-size choice (0 to 5) given to Util.getRealFontSize; nothing sets another one.
    private int fontPosition = 2;

    public DBManager getDbManager() {
        return DBManager.getInstance(this);
    }

    public DBMemoManager getDbMemoManager() {
        return DBMemoManager.getInstance(this);
    }

    public float getFontSize() {
        return Util.getRealFontSize(fontPosition);
    }
}

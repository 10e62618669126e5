package com.calnenix.biblerecitationnotebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;

import com.calnenix.biblerecitationnotebook.common.MyValueFormatter;
import com.calnenix.biblerecitationnotebook.common.ShareData;
import com.calnenix.biblerecitationnotebook.common.Util;
import com.calnenix.biblerecitationnotebook.component.SimpleProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The library pieces. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void valueFormatterWritesAWholeNumber() {
        assertEquals("3", new MyValueFormatter().getFormattedValue(3.9f, null, 0, null));
    }

    @Test
    public void shareDataSurvivesAParcel() {
        ShareData sent = new ShareData(7, "item", 1, "memo", 3, "words", "bible", 18f, 4);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ShareData got = ShareData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("7 item 1 memo 3 words bible 18.0 4", got.getId() + " " + got.getItem() + " " + got.getRead()
                + " " + got.getMemo() + " " + got.getItemId() + " " + got.getWords() + " " + got.getBible()
                + " " + got.getFontSize() + " " + got.getPosition());
    }

    @Test
    public void realFontSizeMapsTheSixChoicesAndFallsBackTo18() {
        float[] sizes = {12, 15, 18, 22, 26, 30};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(sizes[i], Util.getRealFontSize(i), 0f);
        }
        assertEquals(18f, Util.getRealFontSize(6), 0f);
        assertEquals(18f, Util.getRealFontSize(-1), 0f);
    }

    @Test
    public void convertDrawableTintsADrawableOfTheApp() {
        Drawable plain = app.getDrawable(R.drawable.ic_play);
        Bitmap tinted = ((BitmapDrawable) Util.convertDrawable(app, R.drawable.ic_play, 0xFF0000FF)).getBitmap();
        assertEquals(plain.getIntrinsicWidth(), tinted.getWidth());
        assertEquals(plain.getIntrinsicHeight(), tinted.getHeight());
        int centre = tinted.getPixel(tinted.getWidth() / 2, tinted.getHeight() / 2);
        // green 0x2E7D32 multiplied by blue keeps only its blue 0x32, and the add colour 1 adds one
        assertEquals(0xFF000033, centre);
    }

    @Test
    public void progressBarTakesItsLayoutAttributesAndFillsItsShare() {
        View row = LayoutInflater.from(app).inflate(R.layout.fragment_words, null);
        SimpleProgressBar bar = row.findViewById(R.id.progressView);
        assertEquals(0xFFBDBDBD, bar.getmBgColor());
        assertEquals(0xFF2E7D32, bar.getmPosColor());
        assertEquals(0f, bar.getmValue(), 0f);

        bar.setmValue(25f);
        bar.layout(0, 0, 200, 10);
        Bitmap bitmap = Bitmap.createBitmap(200, 10, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        assertEquals(0xFF2E7D32, bitmap.getPixel(49, 5));
        assertEquals(0xFFBDBDBD, bitmap.getPixel(50, 5));
    }
}

/*
 * A custom View that draws a horizontal bar: a full-width background rectangle with a foreground
 * rectangle over its left part, sized by a percentage. The value and both colours come from the
 * simpleprogressbar XML attributes, falling back to 50, light grey and red. Each setter updates
 * its state and calls invalidate() so the bar redraws.
 */
package com.calnenix.biblerecitationnotebook.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calnenix.biblerecitationnotebook.R;

public class SimpleProgressBar extends View {

    private Paint bgPaint, posPaint;

    private float mValue = 50f;

    public int getmBgColor() {
        return mBgColor;
    }

    public int getmPosColor() {
        return mPosColor;
    }

    private int mBgColor = Color.LTGRAY, mPosColor = Color.RED;

    public SimpleProgressBar(Context context) {
        super(context);
        init(null, 0);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Every constructor routes here; with null attrs, as from the code-only constructor, the
     * defaults in the field initialisers stay in effect.
     */
    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.simpleprogressbar, defStyle, 0);

        mValue = a.getFloat(R.styleable.simpleprogressbar_value, mValue);
        mBgColor = a.getColor(R.styleable.simpleprogressbar_bgColor, mBgColor);
        mPosColor = a.getColor(R.styleable.simpleprogressbar_posColor, mPosColor);

        // The TypedArray has to be recycled once it has been read, because these arrays are pooled
        // by the framework.
        a.recycle();

        posPaint = new Paint();
        posPaint.setColor(mPosColor);

        bgPaint = new Paint();
        bgPaint.setColor(mBgColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
        // The fill width is mValue percent of the view: width 200 px and value 75 give 150 px.
        // Values outside 0 to 100 are drawn as given, without clamping.
        canvas.drawRect(0, 0, mValue * getWidth() / 100f, getHeight(), posPaint);
    }

    public float getmValue() {
        return mValue;
    }

    public void setmValue(float mValue) {
        this.mValue = mValue;
        invalidate();
    }

    /**
     * Both colour setters update the Paints as well, because onDraw reads only the Paints, not
     * these fields.
     */
    public void setmBgColor(int mBgColor) {
        this.mBgColor = mBgColor;
        bgPaint.setColor(mBgColor);
        invalidate();
    }

    public void setmPosColor(int mPosColor) {
        this.mPosColor = mPosColor;
        posPaint.setColor(mPosColor);
        invalidate();
    }
}

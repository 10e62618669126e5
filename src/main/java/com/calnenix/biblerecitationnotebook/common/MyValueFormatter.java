/*
 * Formats chart values as whole numbers by dropping the fractional part.
 */
package com.calnenix.biblerecitationnotebook.common;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class MyValueFormatter implements ValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // The cast truncates toward zero: 3.9 shows as 3 and -2.7 as -2.
        return String.format("%d", (int)value);
    }
}

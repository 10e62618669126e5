// Stand-in for MPAndroidChart's Entry, which no registry here serves: the type only, as
// MyValueFormatter calls none of its members.
package com.github.mikephil.charting.data;

/**
 * Empty here, unlike MPAndroidChart's Entry, which holds the plotted values.
 */
public class Entry {
}

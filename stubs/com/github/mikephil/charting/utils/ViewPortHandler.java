// Stand-in for MPAndroidChart's ViewPortHandler, which no registry here serves: the type only, as
// MyValueFormatter calls none of its members.
package com.github.mikephil.charting.utils;

/**
 * Empty here, unlike MPAndroidChart's ViewPortHandler, which holds chart bounds and zoom.
 */
public class ViewPortHandler {
}

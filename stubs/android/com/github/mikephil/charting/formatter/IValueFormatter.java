/* Stand-in for MPAndroidChart 3.0.x written for this project (the library is served by no registry);
 * it holds only the members the app calls. */
package com.github.mikephil.charting.formatter;

/** Turns a slice's value into the text drawn on it. */
public interface IValueFormatter {

    String getFormattedValue(float value);
}

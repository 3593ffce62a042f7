/* Stand-in for MPAndroidChart 3.0.x written for this project (the library is served by no registry);
 * it holds only the members the app calls. */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Shows a value as a percentage with one decimal, e.g. "42.5 %". */
public class PercentFormatter implements IValueFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}

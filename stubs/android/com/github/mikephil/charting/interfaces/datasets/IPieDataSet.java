/* Stand-in for MPAndroidChart 3.0.x written for this project (the library is served by no registry);
 * it holds only the members the app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/** What PieChart reads from a data set to draw it. */
public interface IPieDataSet {

    List<PieEntry> getEntries();

    String getLabel();

    /** The colour of the slice at index; the colours repeat when there are fewer than slices. */
    int getColor(int index);

    /** Space between slices, in dp. */
    float getSliceSpace();

    boolean isDrawValuesEnabled();

    IValueFormatter getValueFormatter();
}

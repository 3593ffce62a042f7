/* Stand-in for MPAndroidChart 3.0.x written for this project (the library is served by no registry);
 * it holds only the members the app calls. */
package com.github.mikephil.charting.data;

/** One slice of a pie. */
public class PieEntry extends Entry {

    /** The app tags each slice with its index as data; nothing reads it back. */
    public PieEntry(float value, Object data) {
        super(value);
    }
}

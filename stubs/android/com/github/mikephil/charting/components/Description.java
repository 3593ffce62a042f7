/* Stand-in for MPAndroidChart 3.0.x written for this project (the library is served by no registry);
 * it holds only the members the app calls. */
package com.github.mikephil.charting.components;

/** A chart's description text; the app only ever passes null, so this stand-in carries nothing. */
public class Description {
}

/* Stand-in for MPAndroidChart 3.0.x written for this project (the library is served by no registry);
 * it holds only the members the app calls. */
package com.github.mikephil.charting.highlight;

/** A highlighted slice; the app names it only as a parameter type and never creates one. */
public class Highlight {
}

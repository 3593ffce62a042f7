/*
 * Plain holder pairing a float percentage with an int color value.
 */
package com.management.bestspace.sm_objects;

public class ProgressItem {
	 
    public float progressItemPercentage;
    public int color;
}

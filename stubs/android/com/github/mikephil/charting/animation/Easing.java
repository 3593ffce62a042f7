/* Stand-in for MPAndroidChart 3.0.x written for this project (the library is served by no registry);
 * it holds only the members the app calls. */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    /** The easing curves the app animates its charts with. */
    public enum EasingOption implements TimeInterpolator {
        EaseInOutQuad, EaseInOutSine;

        @Override
        public float getInterpolation(float t) {
            if (this == EaseInOutSine) {
                return (float) (1 - Math.cos(Math.PI * t)) / 2f;
            }
            return t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
        }
    }
}

// Small working replacement for MPAndroidChart (not served by any registry here), written from this app's calls.
package com.github.mikephil.charting.animation;

public final class Easing {
    /** The charts draw their end state at once, so an easing only names itself. */
    public interface EasingFunction {
    }

    public static final EasingFunction EaseInOutQuad = new EasingFunction() {
    };

    private Easing() {
    }
}

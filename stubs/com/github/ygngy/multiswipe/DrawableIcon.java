package com.github.ygngy.multiswipe;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the swipe icon of the multi-swipe library (not on Maven Central): a drawable drawn at
 * its own size, centred vertically beside the row's edge.
 */
public class DrawableIcon {
    public final Drawable drawable;

    public DrawableIcon(Drawable drawable) {
        this.drawable = drawable;
    }
}

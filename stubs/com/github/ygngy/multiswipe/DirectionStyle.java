package com.github.ygngy.multiswipe;

/**
 * Stand-in for one swipe of the multi-swipe library (not on Maven Central): its id, passed to
 * MultiSwipe.onSwipeDone, and how it looks before (normal) and after (activated) the drag passes the
 * swipe threshold.
 */
public class DirectionStyle {
    public final int id;
    public final IconColorStyle normal;
    public final IconColorStyle activated;

    public DirectionStyle(int id, IconColorStyle normal, IconColorStyle activated) {
        this.id = id;
        this.normal = normal;
        this.activated = activated;
    }
}

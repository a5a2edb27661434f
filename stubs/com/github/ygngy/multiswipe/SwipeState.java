package com.github.ygngy.multiswipe;

/**
 * Stand-in for the swipe state of the multi-swipe library (not on Maven Central), shared by the
 * contents of one swipe: how far (0..1 of the row width) the row is dragged, and whether it is past
 * the threshold.
 */
public class SwipeState {
    public float progress;
    public boolean activated;

    public SwipeState() {
    }
}

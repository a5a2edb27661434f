package com.github.ygngy.multiswipe;

/**
 * Stand-in for com.github.ygngy.multiswipe.LeftSwipeList (multi-swipe library, not on Maven
 * Central): the swipes on the left side of a row, shown while it is dragged to the right.
 */
public class LeftSwipeList extends SwipeList {
    public LeftSwipeList(DirectionStyle... swipes) {
        super(swipes);
    }
}

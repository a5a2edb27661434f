package com.github.ygngy.multiswipe;

/**
 * Stand-in for com.github.ygngy.multiswipe.RightSwipeList (multi-swipe library, not on Maven
 * Central): the swipes on the right side of a row, shown while it is dragged to the left.
 */
public class RightSwipeList extends SwipeList {
    public RightSwipeList(DirectionStyle... swipes) {
        super(swipes);
    }
}

package com.github.ygngy.multiswipe;

/**
 * Stand-in for the swipe list base of the multi-swipe library (not on Maven Central): the swipes of
 * one side of a row, the first one reached first while dragging.
 */
public abstract class SwipeList {
    final DirectionStyle[] swipes;

    SwipeList(DirectionStyle... swipes) {
        this.swipes = swipes;
    }

    public int size() {
        return swipes == null ? 0 : swipes.length;
    }

    public DirectionStyle get(int index) {
        return swipes[index];
    }
}

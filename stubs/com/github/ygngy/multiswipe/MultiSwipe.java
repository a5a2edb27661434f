package com.github.ygngy.multiswipe;

/**
 * Stand-in for com.github.ygngy.multiswipe.MultiSwipe (multi-swipe library, not on Maven Central):
 * a RecyclerView.ViewHolder that can be swiped. It gives the swipes shown while its row is dragged
 * to the right (left list) or to the left (right list); null means no swipe that way.
 */
public interface MultiSwipe {
    LeftSwipeList getLeftSwipeList();

    RightSwipeList getRightSwipeList();

    /** Called when a swipe with this id was dragged past its threshold and let go. */
    Object onSwipeDone(int swipeId);
}

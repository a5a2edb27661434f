package com.github.ygngy.multiswipe;

/**
 * Stand-in for the swipe content of the multi-swipe library (not on Maven Central): an icon drawn on
 * a background colour behind the dragged row.
 */
public class IconColorStyle {
    public final DrawableIcon icon;
    public final SwipeState state;
    public final int backgroundColor;

    public IconColorStyle(DrawableIcon icon, SwipeState state, int backgroundColor) {
        this.icon = icon;
        this.state = state;
        this.backgroundColor = backgroundColor;
    }
}

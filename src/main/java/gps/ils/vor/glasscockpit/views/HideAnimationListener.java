/*
 * On each animation frame, sets the numeric keyboard's height to the animated value. The animator
 * must produce Integer values, as ValueAnimator.ofInt does, or the cast fails.
 */
package gps.ils.vor.glasscockpit.views;

import android.animation.ValueAnimator;

public final class HideAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final NumericKeyboardView keyboard;

    public HideAnimationListener(NumericKeyboardView keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        this.keyboard.setHeight((Integer) animator.getAnimatedValue());
    }
}

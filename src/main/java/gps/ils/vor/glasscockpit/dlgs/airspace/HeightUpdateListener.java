/*
 * Drives a view's height from an integer ValueAnimator. Each frame writes the animated value into
 * the shared LayoutParams and sets them again so the view is laid out anew.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    final ViewGroup.LayoutParams params;
    final View area;


    public HeightUpdateListener(View area, ViewGroup.LayoutParams params)
    {
        this.params = params;
        this.area = area;
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animator)
    {
        // The cast needs an animator built with ofInt, as ExpandClickListener does.
        params.height = (Integer)animator.getAnimatedValue();
        area.setLayoutParams(params);
    }
}

/*
 * Ends an expand animation by switching the area's height from the last animated pixel value to
 * wrap_content.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public final class ShowAreaListener extends AnimatorListenerAdapter
{
    final View area;
    final ViewGroup.LayoutParams params;


    public ShowAreaListener(View area, ViewGroup.LayoutParams params)
    {
        this.params = params;
        this.area = area;
    }


    @Override
    public void onAnimationEnd(Animator animation)
    {
        // With wrap_content the area can grow or shrink with its content after the animation,
        // instead of staying fixed at the measured height.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        area.setLayoutParams(params);
    }
}

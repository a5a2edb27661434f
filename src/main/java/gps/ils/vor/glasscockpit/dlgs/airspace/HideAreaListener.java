/*
 * Finishes a collapse animation by hiding the area and giving it back a content-sized height.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public final class HideAreaListener extends AnimatorListenerAdapter
{
    final View area;
    final ViewGroup.LayoutParams params;


    public HideAreaListener(View area, ViewGroup.LayoutParams params)
    {
        this.area = area;
        this.params = params;
    }


    @Override
    public void onAnimationEnd(Animator animation)
    {
        // GONE keeps the collapsed area from taking any space in the row.
        area.setVisibility(View.GONE);
        // Replaces the 0 px left by the animation, so the area sizes to its content once it is
        // shown again.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        area.setLayoutParams(params);
    }
}

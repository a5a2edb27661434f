/*
 * Toggles a filter row's text area open or closed. The expand arrow rotates to 180 degrees when
 * open and back to 0 when closed. The area's height animates over 200 ms between 0 and its full
 * height. HeightUpdateListener applies each frame, and ShowAreaListener or HideAreaListener
 * restore a wrap_content height at the end, with GONE added when hiding. A row without an item, or
 * one whose entry holds filter text, ignores the click.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class ExpandClickListener implements View.OnClickListener
{
    final FilterItemHolder holder;
    final AirspaceFilterAdapter adapter;


    public ExpandClickListener(
            FilterItemHolder holder,
            AirspaceFilterAdapter adapter)
    {
        this.holder = holder;
        this.adapter = adapter;
    }


    @Override
    public void onClick(View v)
    {
        FilterListItem item = holder.item;
        if(item == null)
            return;

        // A row with filter text never toggles, so its text area stays visible.
        if(holder.adapter.hasFilterText(item))
            return;

        item.expanded = !item.expanded;

        View filterArea = holder.filterArea;
        View expandIcon = holder.expandIcon;
        AirspaceFilterAdapter adapter = holder.adapter;
        // The area stays open while it holds filter text
        boolean expanded = item.expanded || adapter.hasFilterText(item);

        expandIcon.animate()
                .rotation(expanded ? 180f: 0f)
                .setDuration(200)
                .start();

        // This one LayoutParams object is shared with the update and end listeners, which each
        // change its height in place.
        ViewGroup.LayoutParams params = filterArea.getLayoutParams();
        ValueAnimator animator;
        if(expanded)
        {
            // The area is made visible before measuring so the growing height is drawn from the
            // first frame.
            filterArea.setVisibility(View.VISIBLE);
            // Measures at exactly the parent's width with unlimited height to get the full wrapped
            // height. For example, if it wraps to 240 px, the animation runs from 0 to 240.
            filterArea.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            ((View)filterArea.getParent()).getWidth(),
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));

            animator = ValueAnimator.ofInt(
                    0,
                    filterArea.getMeasuredHeight());

            animator.addListener(new ShowAreaListener(filterArea, params));
        }
        else
        {
            // Collapsing starts from the current laid-out height, so the area shrinks from its
            // shown size rather than jumping.
            animator = ValueAnimator.ofInt(filterArea.getHeight(), 0);
            animator.addListener(new HideAreaListener(filterArea, params));
        }
        animator.addUpdateListener(new HeightUpdateListener(filterArea, params));
        animator.setDuration(200);
        animator.start();
    }
}

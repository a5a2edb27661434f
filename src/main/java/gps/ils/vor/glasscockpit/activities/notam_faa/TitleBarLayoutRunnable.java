/*
 * Sets the query activity's top toast offset to twice the title bar's height. If this runs before
 * layout, getHeight returns 0 and so does the offset.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.views.TitleBarView;

public final class TitleBarLayoutRunnable implements Runnable
{
    final NotamFaaQueryActivity activity;
    final TitleBarView titleBar;

    public TitleBarLayoutRunnable( NotamFaaQueryActivity a, TitleBarView v )
    {
        activity = a;
        titleBar = v;
    }

    @Override
    public final void run()
    {
        NotamFaaQueryActivity.setYTopToastOffset( activity, 2*titleBar.getHeight());
    }
}

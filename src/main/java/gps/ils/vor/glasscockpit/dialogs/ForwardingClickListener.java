package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Passes any click on to BriefingLog.startSearch for the owner.
 */
public final class ForwardingClickListener
    implements android.view.View.OnClickListener
{

    final BriefingLog owner;

    public ForwardingClickListener(BriefingLog mylog)
    {
        owner = mylog;
    }

    @Override
    public final void onClick(View view)
    {
        BriefingLog.startSearch(owner);
    }
}

/*
 * Long-click listener that plays tap feedback on the pager activity and then runs the Runnable it
 * was given.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/** Generic long-click that plays a tap feedback and runs the supplied action. */
public final class LongClickActionListener implements View.OnLongClickListener {
    final ObjectsCustomizeFragment fragment;
    final Runnable action;

    public LongClickActionListener(ObjectsCustomizeFragment fragment, Runnable action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public boolean onLongClick(View view) {
        ScreenCustomizePager p = (ScreenCustomizePager) fragment.requireActivity();
        // Feedback is played before the action runs.
        AppUtils.playLongTapFeedback(p, 100);
        action.run();
        // Returning true consumes the long press, so the view does not also deliver a normal click
        // for it.
        return true;
    }
}

package gps.ils.vor.glasscockpit.dialogs;

import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Deferred UI action. Modes 0 and 1 scroll a ScrollView to a TextView; any other mode
 * passes text to the owner of a {@link NearbyInfoThread} while that owner is still showing.
 */
public final class DeferredAction implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;

    public DeferredAction(Object target, int mode, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }


    public final void run() {
        // The first switch scrolls the ScrollView so the TextView's top edge is at the top of the
        // view.
        switch(this.mode) {
            case 0:
                ((ScrollView)this.target).scrollTo(0, ((TextView)this.payload).getTop());
                break;
            case 1:
                ScrollView scrollView = (ScrollView)this.target;
                int unusedFlags = 1 | 2;
                ((ScrollView)scrollView).scrollTo(0, ((TextView)this.payload).getTop());
        }

        NearbyInfoThread thread;
        String text;
        switch(this.mode) {
            case 0:
                return;
            case 1:
                return;
            default:
                thread = (NearbyInfoThread)this.target;
                text = (String)this.payload;
                // The isShowing check avoids touching a dialog that was closed while the thread
                // was working.
                if (thread.owner.isShowing()) {
                    thread.owner.setFrequencies(text);
                    return;
                }

        }
    }
}

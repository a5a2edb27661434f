/*
 * Runnable that shows or hides the intro dialog's message area. An empty message makes the message
 * layout invisible; any other text makes it visible and puts that text in the message view.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;

public final class MessageTextUpdater
        implements Runnable
{
    final IntroDialog owner;
    final String msg;

    public MessageTextUpdater(IntroDialog introDialog, String s)
    {
        owner = introDialog;
        msg = s;
    }

    @Override
    public void run() {
        try {
            // INVISIBLE rather than GONE keeps the layout's space reserved, so the rest of the
            // dialog does not shift when the message disappears.
            if (msg.isEmpty()) {
                android.widget.LinearLayout msgLayout = (LinearLayout)owner
                        .findViewById(R
                                .id.messageLayout);
                msgLayout.setVisibility(View.INVISIBLE);

            }
            else {
                android.widget.LinearLayout msgLayout = (LinearLayout)owner
                        .findViewById(R
                                .id.messageLayout);
                msgLayout.setVisibility(View.VISIBLE);

                android.widget.TextView tv = (TextView)owner
                        .findViewById(R.id
                                .message);
                tv.setText(msg);
            }
        }
        catch (Exception e) {
            // A null message or a view missing from the layout lands here and is only printed.
            e.printStackTrace();
        }
    }
}

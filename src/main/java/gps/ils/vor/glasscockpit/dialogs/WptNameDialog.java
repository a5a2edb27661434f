/*
 * Renames a route waypoint. The constructor builds the layout and fills the name field from the
 * waypoint's nav item. OK trims the text, rejects an empty result, writes the name into the
 * waypoint, notifies the callback and dismisses; the dismiss button calls onCancel first. Outside
 * touches and the back key cannot close the dialog, so these two buttons are the only way out.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

public final class WptNameDialog extends Dialog implements View.OnClickListener {

    private Waypoint mWPT = null;
    private ConfirmAnswerCallback mListener = null;
    private boolean mHideUI = false;


    /**
     * The layout is set in the constructor, so the views exist before show. wpt and its navItem
     * must be non-null.
     */
    public WptNameDialog(FIFActivity faf, Waypoint wpt, ConfirmAnswerCallback listener, boolean hideUI) {
        super(faf);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_route_map_edit_wpt_name);

        mWPT = wpt;
        mListener = listener;
        mHideUI = hideUI;

        ((ImageButton) findViewById(R.id.buttonOK)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.buttonDismiss)).setOnClickListener(this);

        ((EditTextWithDelete) findViewById(R.id.wptName)).setText(mWPT.navItem.name);

        setCanceledOnTouchOutside(false); // Prevent dismissal when clicking outside dialog
        setCancelable(false); // Prevent dialog from being dismissed with back key
    }


    public void onClick(View v) {
        // The callback hears about cancellation before the dialog closes.
        if (v == findViewById(R.id.buttonDismiss)) {
            mListener.onCancel();
            try {
                dismiss();
            } catch (Exception e) {
            }
            return;
        }
        if (v == findViewById(R.id.buttonOK)) {
            String name = ((EditTextWithDelete) findViewById(R.id.wptName)).getText().toString().trim();
            // A name that is empty or only whitespace shows a short toast and leaves the dialog
            // open, with the waypoint unchanged.
            if (name.length() == 0) {
                InfoDialogManager.showToastResource(this.getContext(), R.string.error_BadName, InfoDialogManager.LENGTH_SHORT);
                return;
            }

            // Set new name

            mWPT.navItem.name = name;

            // Notify listener

            mListener.onConfirm();

            try {
                dismiss();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Any exception from showing is swallowed, so a failed show leaves no dialog instead of
     * crashing the caller.
     */
    public void show() {
        try {
            if (mHideUI) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                super.show();
                FIFActivity.hideSystemUi(getWindow().getDecorView());
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                super.show();
            }
        } catch (Exception e) {
        }
    }

}

/*
 * Dialog that shows one of a few fixed texts, chosen by message id, with a checkbox to suppress it
 * in future. A caller checks shouldShow before showing. Closing with the button runs
 * saveNoShowAndDismiss, which writes a true flag under the id's key in default SharedPreferences.
 * The hideUI option changes how show brings up the window, so the system bars stay hidden.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;

/**
 * One-off information dialog that the user can suppress; each message id has its own "do not show
 * again" flag.
 */
public final class DoNotShowAgainDialog
        extends Dialog
            implements android.view.View.OnClickListener {

    /**
     * The stored key is this prefix followed by the message id, e.g. "DoNotShowAgainInfoDialog7".
     */
    public static final String KEY_PREF = "DoNotShowAgainInfoDialog";
    /**
     * Message ids. They choose the text in onCreate and form the preference key suffix, so
     * changing a value orphans any flag already saved under the old key.
     */
    public static final int DISCLAIMER = 0;
    public static final int MAP_ELEV_SELECT = 7;
    public static final int ELEVATION_DATA = 2;
    public static final int NAVIGATION_DATA = 3;
    /**
     * Fixed at construction. shouldShow and saveNoShowAndDismiss both build the key from it, so
     * they always read and write the same flag.
     */
    private int mID;
    /**
     * Used for strings and for default SharedPreferences; it is the same object that is passed to
     * the Dialog superclass.
     */
    private android.content.Context mOwnerContext;
    private Activity mOwnerActivity;

    /**
     * context and ownerActivity are separate parameters, and only context is used for the window,
     * strings and preferences.
     */
    public DoNotShowAgainDialog(Activity context, Activity ownerActivity, int ID,
                       boolean hideUI)
    {
        super(context);
        mOwnerContext = context;
        mID = ID;
        mOwnerActivity = ownerActivity;
        mHideUI = hideUI;
    } // DoNotShowAgainDialog()

    /**
     * Returns true until the flag for this id has been saved, since a missing flag reads as false.
     */
    public final boolean shouldShow()
    {
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
        // Preferences are read on every call, so a flag saved by another instance with the same id
        // takes effect at once.
        return !prefs.getBoolean(KEY_PREF + mID, false);
    } // shouldShow()

    public final void saveNoShowAndDismiss()
    {
        // Relies on onCreate having set the layout that contains the checkbox; called before that,
        // the lookup finds no view.
        final CheckBox cb = (CheckBox)findViewById(R.id.donotshow);
        // The flag is only ever set to true here, so once suppressed a message stays hidden.
        if (cb.isChecked()) {
            // Save DoNotShow flag to shared preferences
            final SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(
                    KEY_PREF + mID,
                    true);
            // commit writes synchronously, so the flag is stored before the dialog closes.
            editor.commit();
        }

        // Dismiss errors are caught, so a dialog that is no longer attached does not crash the
        // click.
        try {
            dismiss();
        }
        catch (Exception ignored) {
        }
    } // saveNoShowAndDismiss()

    @Override
    public final void onClick(View v)
    {
        // Any other id is ignored; only the two buttons register this listener.
        int id = v.getId();
        if (id == R.id.cancelButton) {
            // Cancel and OK do the same thing, so the checkbox is honored whichever way the dialog
            // is closed.
            saveNoShowAndDismiss();
        }
        else if (id == R.id.okButton) {
            saveNoShowAndDismiss(); // Currently we show only
            // one button "Ok". No
            // additional action.
        }
    } // onClick()

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_do_not_show_again);

        TextView tv = (TextView)findViewById(R.id.infotext);
        String txt;
        // Each known id maps to one string resource. Ids such as 1, 4, 5 and 6 have no constant
        // and fall to the default branch.
        switch (mID) {
            case DISCLAIMER:
                txt = mOwnerContext.getString(R.string.Disclaimer);
                break;
            case MAP_ELEV_SELECT:
                txt = mOwnerContext.getString(R.string.mapElevSelect);
                break;
            case ELEVATION_DATA:
                txt = mOwnerContext.getString(R.string.TerrainDownload);
                break;
            case NAVIGATION_DATA:
                txt = mOwnerContext.getString(R.string.NavDataDownload);
                break;
            default:
                // An unknown id still shows, with a fixed text, and its flag is still stored under
                // its own key.
                txt = "Unknown message";
                break;
        } // switch
        tv.setText(txt);
        // Set button listeners
        android.widget.ImageButton ok = (ImageButton)findViewById(R.id.okButton);
        // Both buttons route to onClick in this class, which handles them the same way.
        ok.setOnClickListener(this);
        android.widget.ImageButton cancel = (ImageButton)findViewById(R.id.cancelButton);
        cancel.setOnClickListener(this);
        // We at present show only one button "Ok". Hide cancel
        // button.
        cancel.setVisibility(View.GONE);
    } // onCreate()

    /**
     * Set at construction and read only by show.
     */
    private boolean mHideUI;
    @Override
    public final void show()
    {
        if (mHideUI) {
            // The window is shown non-focusable so it does not take focus while it appears. This
            // lets the system bars be hidden on its decor view before focus is restored.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            // hide system UI
            FIFActivity.hideSystemUi(getWindow() .getDecorView());
            // focusable again
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }

} // class DoNotShowAgainDialog

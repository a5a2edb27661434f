/*
 * Shows a floating, non-modal, draggable panel with the distance, radial and bearing between two
 * coordinates parsed from a semicolon-separated string. The constructor sets up the window and
 * restores a per-orientation position from default shared preferences, or else places the panel
 * near the top and centered. It then computes and fills in the values. dispatchTouchEvent moves
 * the window once a drag passes a density-scaled threshold, clamping it to the owner's size, and
 * savePosition stores the result under the orientation read at construction.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.NavigationState;

public final class DistRdlBrgDialog extends Dialog
{
    private static final String PREF_POS_X_LANDSCAPE = "DistRdlBrgDlgPosXLandscape";
    private static final String PREF_POS_Y_LANDSCAPE = "DistRdlBrgDlgPosYLandscape";
    private static final String PREF_POS_X_PORTRAIT = "DistRdlBrgDlgPosXPortrait";
    private static final String PREF_POS_Y_PORTRAIT = "DistRdlBrgDlgPosYPortrait";
    /**
     * Sentinel default for getInt; a position counts as saved only when both X and Y differ from
     * it.
     */
    private static final int POS_NOT_SAVED = Integer.MIN_VALUE;

    private boolean mIsLandscape = false;
    /**
     * Set in the constructor; the posted centering task reads it and skips centering when a stored
     * position was applied.
     */
    private boolean mHasSavedPos = false;

    private float mDragStartX = 0, mDragStartY = 0;
    private int mWindowStartX = 0, mWindowStartY = 0;
    private boolean mIsDragging = false;
    /**
     * Minimum Manhattan distance in pixels before a move counts as a drag; the constructor
     * rescales it by display density.
     */
    private int mDragThreshold = 10;

    /**
     * Owner size bounds both the default centering and the drag clamping.
     */
    private int mOwnerWidth;
    public int mOwnerHeight;
    private boolean mHideUI;

    public DistRdlBrgDialog(FIFActivity activity,
                            int ownerWidth, int ownerHeight,
                            String callsignDistRdlBrg,
                            boolean hideUI)
    {
        super(activity);
        mOwnerWidth = ownerWidth;
        mOwnerHeight = ownerHeight;
        mHideUI = hideUI;

        Resources res = activity.getResources();
        mIsLandscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // E.g. density 2.0 gives 20 px, so a move of dx 12, dy 9 (sum 21) starts a drag.
        mDragThreshold = (int)(10 * res.getDisplayMetrics().density);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // NOT_FOCUSABLE with NOT_TOUCH_MODAL lets touches outside the panel reach the activity
        // behind, and KEEP_SCREEN_ON holds the display on while the panel shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Must come before setContentView, which installs the decor; requesting a feature
        // afterward throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_dist_rdl_brg);

        // Load saved position for current orientation
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // Keys depend on the orientation captured above, so portrait and landscape positions are
        // kept separately.
        int savedX = sp.getInt(mIsLandscape ? PREF_POS_X_LANDSCAPE : PREF_POS_X_PORTRAIT, POS_NOT_SAVED);
        int savedY = sp.getInt(mIsLandscape ? PREF_POS_Y_LANDSCAPE : PREF_POS_Y_PORTRAIT, POS_NOT_SAVED);
        mHasSavedPos = (savedX != POS_NOT_SAVED && savedY != POS_NOT_SAVED);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0f;
        if (mHasSavedPos)
        {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = savedX;
            params.y = savedY;
        }
        else
        {
            // Default: near the top; the horizontal position is set once the width is known.
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // E.g. owner height 1920 puts the top edge at 38 px.
            params.y = (int)(mOwnerHeight * 0.02f);
        }
        getWindow().setAttributes(params);

        // When no saved position, center horizontally once the dialog is measured
        final Window window = getWindow();
        final View decorView = window.getDecorView();
        // Posted so it runs after layout, when decorView.getWidth() is known; e.g. owner width
        // 1080 and dialog width 400 give x = 340.
        decorView.post(new Runnable()
        {
            public void run()
            {
                if (mHasSavedPos)
                    return;
                WindowManager.LayoutParams p = window.getAttributes();
                int dialogWidth = decorView.getWidth();
                p.x = (mOwnerWidth - dialogWidth)/2;
                window.setAttributes(p);
            }
        });

        TextView txtView = (TextView)findViewById(R.id.rdlUnit);
        txtView.setText(NavigationState.getDirUnit());
        txtView = (TextView)findViewById(R.id.brgUnit);
        txtView.setText(NavigationState.getDirUnit());
        txtView = (TextView)findViewById(R.id.distUnit);
        txtView.setText(NavigationState.getDistUnitLabel());

        // Expects at least four fields, lat1;lon1;lat2;lon2. Fewer fields throw
        // ArrayIndexOutOfBoundsException and non-numeric ones throw NumberFormatException.
        String [] pair = callsignDistRdlBrg.split("[;]");
        double lat1 = Double.valueOf(pair[0]);
        double lon1 = Double.valueOf(pair[1]);
        double lat2 = Double.valueOf(pair[2]);
        double lon2 = Double.valueOf(pair[3]);

        // Divided by 1000 and rounded to one decimal for display.
        double dist = NavigationState.getDistance(lat1, lon1, lat2, lon2)/1000;
        dist = NavigationState.round(dist, 1);

        // left is the bearing from the first point to the second, and right is the reverse.
        double left = NavigationState.getBearing(lat1, lon1, lat2, lon2);
        double right = NavigationState.getBearing(lat2, lon2, lat1, lon1);
        left = NavigationState.normalizeDir(left);
        right = NavigationState.normalizeDir(right);
        if (NavigationState.isDirMagnetic)
        {
            // Declination is taken at the first point and subtracted from both directions, which
            // are then normalized again because subtraction can leave the range.
            double declination = NavigationState.getDeclination((float) lat1, (float) lon1);
            left -= declination;
            right -= declination;
            left = NavigationState.normalizeDir(left);
            right = NavigationState.normalizeDir(right);
        }

        // Truncates rather than rounds, so 359.9 shows as 359; a value reaching 360 is mapped to 0
        // below.
        int rdlInt = (int)left;
        int brgInt = (int)right;
        if (brgInt == 360)
            brgInt = 0;
        if (rdlInt == 360)
            rdlInt = 0;
        txtView = (TextView)findViewById(R.id.distValue);
        // String.format uses the default locale, so the decimal separator may be a comma; %03d
        // pads, e.g. 7 becomes 007.
        txtView.setText(String.format("%.1f", dist));
        txtView = (TextView)findViewById(R.id.rdlValue);
        // The radial field shows the second-to-first bearing and the bearing field shows the
        // first-to-second one.
        txtView.setText(String.format("%03d", brgInt));
        txtView = (TextView)findViewById(R.id.brgValue);
        txtView.setText(String.format("%03d", rdlInt));
    }

    /**
     * Stores the current window x and y under the orientation captured at construction; apply
     * writes asynchronously.
     */
    public final void savePosition()
    {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putInt(mIsLandscape ? PREF_POS_X_LANDSCAPE : PREF_POS_X_PORTRAIT, params.x);
        editor.putInt(mIsLandscape ? PREF_POS_Y_LANDSCAPE : PREF_POS_Y_PORTRAIT, params.y);
        editor.apply();
    }

    @Override
    public void dismiss()
    {
        // Dismissing mid-drag would otherwise lose the new position, since no UP event arrives.
        if (mIsDragging)
        {
            mIsDragging = false;
            savePosition();
        }
        super.dismiss();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the window itself moves during the drag,
                // which would shift view-relative coordinates.
                mDragStartX = ev.getRawX();
                mDragStartY = ev.getRawY();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                mWindowStartX = params.x;
                mWindowStartY = params.y;
                // Reset so that each gesture must cross the threshold again.
                mIsDragging = false;
                // Let the touch pass through to child views
                return super.dispatchTouchEvent(ev);

            case MotionEvent.ACTION_MOVE:
            {
                // Deltas are measured from the down point, and the new position is the start
                // position plus the total delta, so truncation does not accumulate across moves.
                float deltaX = ev.getRawX() - mDragStartX;
                float deltaY = ev.getRawY() - mDragStartY;

                // Once dragging, it continues even if the finger comes back within the threshold;
                // the event is consumed so child views don't react.
                if (mIsDragging || Math.abs(deltaX) + Math.abs(deltaY) > mDragThreshold)
                {
                    mIsDragging = true;
                    View decorView = getWindow().getDecorView();
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    int newX = mWindowStartX + (int)deltaX;
                    int newY = mWindowStartY + (int)deltaY;

                    // Keep dialog fully on screen
                    int dialogWidth = decorView.getWidth();
                    int dialogHeight = decorView.getHeight();
                    // E.g. owner width 1080 and dialog width 400 cap x at 680; the lower bound is
                    // checked last, so a dialog wider than the owner ends at 0.
                    if (newX > mOwnerWidth - dialogWidth)
                        newX = mOwnerWidth - dialogWidth;
                    if (newX < 0)
                        newX = 0;
                    if (newY > mOwnerHeight - dialogHeight)
                        newY = mOwnerHeight - dialogHeight;
                    if (newY < 0)
                        newY = 0;

                    attrs.x = newX;
                    attrs.y = newY;
                    getWindow().setAttributes(attrs);
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A finished drag is saved and consumed so children don't treat its release as a
                // click; a plain tap falls through.
                if (mIsDragging)
                {
                    mIsDragging = false;
                    savePosition();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void show()
    {
        if(mHideUI)
        {
            super.show();
        }
        else
        {
            super.show();
        }
    }
}

/*
 * A control panel for a Simulator that floats over the screen and can be dragged. onCreate sets
 * the layout and wires each control button through setRepeatTouchListener to a SimControlRunnable
 * with its own code, 0 to 6. The adjust methods change the simulator's bank, speed and vertical
 * speed in the units chosen in NavigationState, rounding to whole steps, and updateLabels shows
 * the current values. dispatchTouchEvent moves the whole window when a gesture is allowed to drag.
 * Methods that look up views only work after onCreate has set the layout.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FIFActivityConfirmListener;
import gps.ils.vor.glasscockpit.location.Simulator;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;

public final class FlySimDialog
extends Dialog
implements View.OnClickListener {
    public static final int OPEN_SIM_SET_DLG = 0;
    private static final long REPEAT_DELAY_MS = 300L;
    private static final int SKIP_SECS = 30;
    private Handler appHandler;
    private boolean dragAllowed = false;
    /**
     * Raw screen coordinates of the ACTION_DOWN that began the current gesture; every move offset
     * is measured from here.
     */
    private float dragStartX = 0.0f;
    private float dragStartY = 0.0f;
    private int dragThreshold = 0;
    private boolean hideUI;
    /**
     * Once set, stays true until UP or CANCEL, so the window keeps following the finger even if it
     * comes back inside the threshold.
     */
    private boolean isDragging = false;
    private FlySimDialogListener listener;
    private Context context;
    private Simulator simulatorLocation;
    /**
     * Window position at ACTION_DOWN; the total offset is added to these rather than to the
     * current position, so successive moves do not compound.
     */
    private int windowStartX = 0;
    private int windowStartY = 0;

    public FlySimDialog(FIFActivity activity, Handler handler, Simulator simulator, FIFActivityConfirmListener listener, boolean hideUI) {
        super(activity);
        this.context = activity;
        this.appHandler = handler;
        this.simulatorLocation = simulator;
        this.listener = listener;
        this.hideUI = hideUI;
        // 10 dp in pixels: for example, density 2.0 gives 20 px of finger travel before a drag
        // starts.
        this.dragThreshold = (int)(activity.getResources().getDisplayMetrics().density * 10.0f);
    }

    public static void skipForward(FlySimDialog flySimDialog) {
        flySimDialog.simulatorLocation.fastForward();
    }

    public final void adjustBank(float delta) {
        float newBank = this.simulatorLocation.getBank() + delta;
        // Clamps only beyond ±61, to ±60: bank 55 plus 10 gives 65, which is stored as 60, while
        // 60.5 is below the limit and stays as it is.
        if (newBank < -61.0f) {
            newBank = -60.0f;
        }
        // delta is reused to hold the clamped bank.
        if ((delta = newBank) > 61.0f) {
            delta = 60.0f;
        }
        this.simulatorLocation.setBank(delta);
    }

    public final void adjustSpeed(float step) {
        // Converts the stored speed into the display unit, with code 1 given as the unit of
        // getSpeedKmh, so that the step applies in the units the user sees.
        float speed = NavigationState.convertSpeedBasic(this.simulatorLocation.getSpeedKmh(), 1, NavigationState.getSpeedUnit());
        // Rounds to the nearest 10 display units: a speed of 123 and a step of 10 give 133, then
        // 13.3, which rounds to 13 and so to 130.
        step = Math.round((speed + step) / 10.0f) * 10.0f;
        this.simulatorLocation.setSpeedKmh(NavigationState.convertSpeedBasic(step, NavigationState.getSpeedUnit(), 1));
    }

    public final void adjustVerticalSpeed(float step) {
        // For any unit code other than 0, the step is added to the raw simulator value and rounded
        // to an integer, with no conversion.
        if (NavigationState.getVsUnit() != 0) {
            Simulator simulator = this.simulatorLocation;
            float verticalSpeed = Simulator.getVerticalSpeed();
            simulator.setVerticalSpeed(Math.round(verticalSpeed + step));
            return;
        }
        // For unit 0, the step counts hundreds: a display value of 480 rounds to 500, and a step
        // of 1 adds 100 to make 600, which is then converted back from unit 0 to unit 1.
        step = step * 100.0f + Math.round(NavigationState.convertVerticalSpeed(Simulator.getVerticalSpeed(), 1, NavigationState.getVsUnit()) / 100.0f) * 100.0f;
        Simulator simulator = this.simulatorLocation;
        step = NavigationState.convertVerticalSpeed(step, NavigationState.getVsUnit(), 1);
        simulator.setVerticalSpeed(step);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // ACTION_DOWN records the finger and window start points and resets the drag, so
                // every gesture starts fresh.
                this.dragStartX = motionEvent.getRawX();
                this.dragStartY = motionEvent.getRawY();
                WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
                this.windowStartX = layoutParams.x;
                this.windowStartY = layoutParams.y;
                this.isDragging = false;
                // dragging is only allowed when the touch does not start on a control
                this.dragAllowed = !AppUtils.isTouchOnView(this.getWindow().getDecorView(), motionEvent.getRawX(), motionEvent.getRawY(), null);
                // The down is always passed on, so a button under the finger still receives it.
                return super.dispatchTouchEvent(motionEvent);
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = motionEvent.getRawX() - this.dragStartX;
                float dy = motionEvent.getRawY() - this.dragStartY;
                if (!this.dragAllowed) {
                    return super.dispatchTouchEvent(motionEvent);
                }
                // Compares the Manhattan distance with the threshold: with a 20 px threshold, a
                // move of 12 right and 9 down gives 21, which starts the drag.
                if (this.isDragging || Math.abs(dx) + Math.abs(dy) > (float)this.dragThreshold) {
                    this.isDragging = true;
                    WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
                    layoutParams.x = this.windowStartX + (int)dx;
                    layoutParams.y = this.windowStartY + (int)dy;
                    // Returning true consumes the move, so views inside the dialog do not see it
                    // while dragging.
                    this.getWindow().setAttributes(layoutParams);
                    return true;
                }
                return super.dispatchTouchEvent(motionEvent);
            }
            case MotionEvent.ACTION_UP: 
            case MotionEvent.ACTION_CANCEL: {
                // The up or cancel that ends a drag is consumed and not passed to the views.
                if (this.isDragging) {
                    this.isDragging = false;
                    return true;
                }
                return super.dispatchTouchEvent(motionEvent);
            }
            default: {
                return super.dispatchTouchEvent(motionEvent);
            }
        }
    }

    public final void setRepeatTouchListener(int viewId, Runnable runnable) {
        View view = this.findViewById(viewId);
        // A missing id is skipped silently; before onCreate sets the layout, no id will be found.
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new RepeatTouchListener(this, runnable));
    }

    public final void updateLabels() {
        TextView vsView = (TextView)this.findViewById(R.id.vs_value);
        TextView speedView = (TextView)this.findViewById(R.id.speed);
        // Both values are rounded to whole units of the current display settings.
        vsView.setText("" + Math.round(NavigationState.convertVerticalSpeedToCurrent(Simulator.getVerticalSpeed())));
        speedView.setText("" + Math.round(NavigationState.convertToCurrentSpeed(this.simulatorLocation.getSpeedKmh(), 1)));
        TextView bankLeftView = (TextView)this.findViewById(R.id.bankLeft);
        TextView bankRightView = (TextView)this.findViewById(R.id.bankRight);
        // The bank goes into one of two labels by its sign, cut to a whole number: -15.7 shows 15
        // on the left with the right blank, and 0 blanks both.
        if (this.simulatorLocation.getBank() == 0.0f) {
            bankLeftView.setText("");
            bankRightView.setText("");
            return;
        }
        if (this.simulatorLocation.getBank() < 0.0f) {
            bankLeftView.setText("" + (int)(-this.simulatorLocation.getBank()));
            bankRightView.setText("");
            return;
        }
        bankLeftView.setText("");
        bankRightView.setText("" + (int)this.simulatorLocation.getBank());
    }

    @Override
    public final void onClick(View view) {
        // Buttons are matched by view identity. The settings button dismisses first and then
        // notifies the listener, and with no listener it does nothing.
        if (view == this.findViewById(R.id.openSimSetDlg)) {
            if (this.listener != null) {
                try {
                    this.dismiss();
                }
                catch (Exception exception) {
                    // dismissing can fail if the window is already gone
                }
                ((FIFActivityConfirmListener)this.listener).onConfirmed();
            }
        } else if (view == this.findViewById(R.id.showHide)) {
            // The show/hide button only closes the panel, ignoring any error from dismiss.
            try {
                this.dismiss();
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setContentView; Android rejects a window feature requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dlg_fly_sim);
        ((ImageButton)this.findViewById(R.id.openSimSetDlg)).setOnClickListener(this);
        ((ImageButton)this.findViewById(R.id.showHide)).setOnClickListener(this);
        this.setRepeatTouchListener(R.id.vs_up, new SimControlRunnable(this, 0));
        this.setRepeatTouchListener(R.id.vs_down, new SimControlRunnable(this, 1));
        this.setRepeatTouchListener(R.id.bank_left, new SimControlRunnable(this, 2));
        this.setRepeatTouchListener(R.id.bank_right, new SimControlRunnable(this, 3));
        this.setRepeatTouchListener(R.id.speed_up, new SimControlRunnable(this, 4));
        this.setRepeatTouchListener(R.id.speed_down, new SimControlRunnable(this, 5));
        this.setRepeatTouchListener(R.id.skip30s, new SimControlRunnable(this, 6));
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        // Posting defers WindowPositioner until the decor view's queue runs it, after this
        // onCreate has returned.
        decorView.post(new WindowPositioner(this, decorView, window));
        // Labels are filled once here from the simulator's current values, now that the layout
        // exists.
        this.updateLabels();
    }

    @Override
    public final void show() {
        // Same unfocusable sequence as DirectToDialog.show: the system bars are hidden before the
        // window takes focus.
        if (this.hideUI) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(this.getWindow().getDecorView());
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            return;
        }
        super.show();
    }
}

/*
 * Bottom-anchored keypad dialog that edits one navigation value picked by dlgType: course,
 * altitude correction, heading bug, speed bug or altitude bug. The constructor sets the label,
 * keypad mode and button tints for that type, shows the current value and stores it in oldValue.
 * submitValue parses the field, applies it at once through applyValueForType and redraws. Cancel
 * or back calls close(true), which writes oldValue back. The right button runs confirmValue, and
 * the left button runs a per-type action such as direct-to or hiding a bug; both close without
 * restoring. A static isOpened flag is shared by all instances.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import gps.ils.vor.glasscockpit.views.NumericKeyboardView;

public final class NumericValueDialog extends Dialog implements View.OnClickListener {
    public static final int TYPE_ALTITUDE_BUG = 5;
    public static final int TYPE_ALTITUDE_CORRECTION = 2;
    public static final int TYPE_COURSE = 1;
    /**
     * close() writes this into dlgType so later calls match no type case and do nothing
     * type-specific.
     */
    public static final int TYPE_DLG_CLOSED = 0;
    public static final int TYPE_HEADING_BUG = 3;
    public static final int TYPE_SPEED_BUG = 4;

    /**
     * Static, so it reflects the last dialog opened or closed; cleared by close, markClosed and
     * onDetachedFromWindow.
     */
    private static boolean isOpened = false;

    private int dlgType;
    private NavigationState navEngine;
    private EditText valueView;
    private NumericKeyboardView keyboard;
    /**
     * Sentinel for no saved value; close skips the restore while oldValue still equals it, for
     * example when getAltCorrection returned this same sentinel.
     */
    private double oldValue = -1E06D;
    private boolean hideUI;
    /**
     * When true, refreshValueText shows a value of 0 as an empty field; set through setValueEmpty.
     */
    private boolean isValueEmpty = false;

    public NumericValueDialog(FIFActivity fifActivity, NavigationState navigationState, int dlgType, boolean hideUI) {
        super(fifActivity);
        navEngine = navigationState;
        this.dlgType = dlgType;
        isOpened = true;
        this.hideUI = hideUI;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_value_set_keyboard);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        getWindow().setAttributes(layoutParams);
        getWindow().setGravity(Gravity.BOTTOM);
        TextView headingInfo = (TextView) findViewById(R.id.headingInfo);
        switch (this.dlgType) {
            case TYPE_COURSE:
                headingInfo.setText(R.string.navParam_Course);
                break;
            case TYPE_ALTITUDE_CORRECTION:
                headingInfo.setText(R.string.navParam_AltitudeCorrection);
                break;
            case TYPE_ALTITUDE_BUG:
                headingInfo.setText(R.string.navParam_AltitudeBug);
                break;
            case TYPE_HEADING_BUG:
                headingInfo.setText(R.string.navParam_HeadingBug);
                break;
            case TYPE_SPEED_BUG:
                headingInfo.setText(R.string.navParam_SpeedBug);
                break;
        }

        findViewById(R.id.leftButton).setOnClickListener(this);
        findViewById(R.id.rightButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        valueView = (EditText) findViewById(R.id.value);
        keyboard = (NumericKeyboardView) findViewById(R.id.keyboard);
        // The keypad types into valueView, and its events go to the StateListener below.
        keyboard.setEditText(valueView);
        keyboard.setListener(new StateListener(this));

        switch (this.dlgType) {
            case TYPE_COURSE:
                // Course and heading bug are angles, so the keypad is switched to its direction
                // mode.
                keyboard.setIsDirection(true);
                break;
            case TYPE_ALTITUDE_CORRECTION:
                // Altitude correction hides the Enter key.
                keyboard.findViewById(R.id.keyEnter).setVisibility(View.GONE);
                break;
            case TYPE_HEADING_BUG:
                keyboard.setIsDirection(true);
                break;
            default:
                break;
        }

        // The current value is shown before the keypad is used, and is then shaped by
        // isValueEmpty.
        refreshValueText();

        switch (this.dlgType) {
            case TYPE_COURSE:
                ((Button) findViewById(R.id.leftButton)).setText(R.string.dialogs_DirectTo);
                ((Button) findViewById(R.id.leftButton)).getBackground().setColorFilter(Color.argb(255, 0, 255, 255), PorterDuff.Mode.MULTIPLY);
                break;
            case TYPE_ALTITUDE_CORRECTION:
                ((Button) findViewById(R.id.leftButton)).setVisibility(View.GONE);
                ((EditText) findViewById(R.id.value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dimenBigTextSize));
                ((TextView) findViewById(R.id.headingInfo)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dimenHugeTextSize));
                break;
            case TYPE_HEADING_BUG:
            case TYPE_SPEED_BUG:
            case TYPE_ALTITUDE_BUG:
                ((Button) findViewById(R.id.leftButton)).getBackground().setColorFilter(Color.argb(255, 255, 160, 160), PorterDuff.Mode.MULTIPLY);
                break;
        }

        ((Button) findViewById(R.id.rightButton)).getBackground().setColorFilter(Color.argb(255, 128, 255, 128), PorterDuff.Mode.MULTIPLY);

        // Outside taps do not close it, so only back, cancel, left or right end the dialog.
        setCanceledOnTouchOutside(false);
        // Remember the current value so it can be restored on cancel
        switch (this.dlgType) {
            case TYPE_COURSE:
                oldValue = NavigationState.getCourse();
                break;
            case TYPE_ALTITUDE_CORRECTION:
                oldValue = AirDataHelper.getAltCorrection();
                break;
            case TYPE_ALTITUDE_BUG:
                oldValue = NavigationState.getAltitudeBug();
                break;
            case TYPE_HEADING_BUG:
                oldValue = NavigationState.getHeadingBug();
                break;
            case TYPE_SPEED_BUG:
                oldValue = NavigationState.getSpeedBug();
                break;
        }
        AppUtils.setDialogListener(this, new DialogDispatchRunnable(26, this));
    }

    public static void setValueEmpty(NumericValueDialog dialog, boolean isValueEmpty) {
        dialog.isValueEmpty = isValueEmpty;
    }

    public static boolean isDialogOpened() {
        return isOpened;
    }

    public static void markClosed() {
        isOpened = false;
    }

    /**
     * Restores the saved value only when asked and when one was captured, then marks the dialog
     * closed and dismisses it, ignoring any exception from dismiss.
     */
    public final void close(boolean restoreOldValue) {
        if (restoreOldValue && oldValue != -1E06D)
            applyValueForType((float) oldValue, dlgType);
        dlgType = TYPE_DLG_CLOSED;
        isOpened = false;
        try {
            dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Course and altitude correction need no extra step because submitValue already applied them;
     * heading and altitude bug are written back through their setters. The dialog then closes
     * without restoring.
     */
    public final void confirmValue() {
        switch (dlgType) {
            case TYPE_HEADING_BUG:
                float headingBug = NavigationState.getHeadingBug();
                NavigationState.setHeadingBug(headingBug);
                break;
            case TYPE_SPEED_BUG:
                // A speed-bug source of zero or more blocks setting the bug and shows an error
                // toast, but the dialog still closes below.
                if (NavigationState.getSpeedBugSource(true) < 0L) {
                    NavigationState.setSpeedBug(NavigationState.getSpeedBug());
                } else {
                    InfoDialogManager.showToastResource(this.getContext(), R.string.FIFActivity_SpeedBugSetError, Toast.LENGTH_LONG);
                }
                break;
            case TYPE_ALTITUDE_BUG:
                NavigationState.setAltitudeBug(NavigationState.getAltitudeBug());
        }
        close(false);
    }

    /**
     * A lone "-" is skipped because it is not a number yet. Parsing goes through Integer.valueOf,
     * so empty text or a decimal such as "12.5" fails and applies 0.
     */
    public final void submitValue() {
        String valueStr = valueView.getText().toString();
        if (!valueStr.equalsIgnoreCase("-")) {
            float value = 0;
            try {
                value = Integer.valueOf(valueStr);
            } catch (NumberFormatException ignored) {
            }
            applyValueForType(value, dlgType);
            // Redisplays the stored value, which may differ from what was typed once angles are
            // normalized.
            refreshValueText();
            GlScreenRenderer.requestRenderIfDirty();
        }
    }

    /**
     * Angles are normalized before they are stored, and course is also cast to int, which
     * truncates toward zero. updateLocalizerPosition runs after every type, even one that matches
     * no case.
     */
    public final void applyValueForType(float value, int type) {
        switch (type) {
            case TYPE_COURSE:
                value = NavigationState.normalizeAngle(value);
                navEngine.setCourse((int) value);
                break;
            case TYPE_ALTITUDE_CORRECTION:
                navEngine.altEngine.setDefaultAltCorrection(value);
                break;
            case TYPE_HEADING_BUG:
                value = NavigationState.normalizeAngle(value);
                NavigationState.setHeadingBug(value);
                break;
            case TYPE_SPEED_BUG:
                NavigationState.setSpeedBug(value);
                break;
            case TYPE_ALTITUDE_BUG:
                NavigationState.setAltitudeBug(value);
                break;
        }
        navEngine.updateLocalizerPosition();
    }

    /**
     * Rounds by adding 0.5 and casting, for example a course of 359.6 gives 360. Only altitude
     * correction adjusts for sign: -2.7 - 0.5 = -3.2 gives -3, where adding 0.5 would give -2. The
     * alt-correction sentinel leaves the field empty.
     */
    public final void refreshValueText() {
        String stringVal = "";
        switch (dlgType) {
            case TYPE_COURSE: {
                int val = (int) (NavigationState.getCourse() + 0.5D);
                stringVal = String.valueOf(val);
                break;
            }
            case TYPE_ALTITUDE_CORRECTION: {
                double val = AirDataHelper.getAltCorrection();
                if (val != -1E06D) {
                    double d1;
                    if (val >= 0.0D)
                        d1 = 0.5D;
                    else
                        d1 = -0.5D;

                    int val1 = (int) (val + d1);
                    stringVal = String.valueOf(val1);
                }
                break;
            }
            case TYPE_HEADING_BUG: {
                int val = (int) (NavigationState.getHeadingBug() + 0.5F);
                stringVal = String.valueOf(val);
                break;
            }
            case TYPE_SPEED_BUG: {
                int val = (int) (NavigationState.getSpeedBug() + 0.5F);
                stringVal = String.valueOf(val);
                break;
            }
            case TYPE_ALTITUDE_BUG: {
                int val = (int) (NavigationState.getAltitudeBug() + 0.5F);
                stringVal = String.valueOf(val);
                break;
            }
        }
        // With isValueEmpty set, "0" becomes an empty field so typing starts blank; other values
        // show unchanged.
        if (isValueEmpty) {
            if (stringVal.equalsIgnoreCase("0"))
                stringVal = "";
            valueView.setText(stringVal);
        } else {
            valueView.setText(stringVal);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back works like Cancel and restores the saved value.
        close(true);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftButton:
                // The left button runs its per-type action and then always closes without
                // restoring.
                switch (dlgType) {
                    case TYPE_COURSE:
                        // Course direct-to runs NavigationState.prepareDirectTo before the
                        // engine's setDirectTo.
                        NavigationState.prepareDirectTo();
                        navEngine.setDirectTo();
                        break;
                    case TYPE_HEADING_BUG:
                        NavigationState.hideHeadingBug();
                        break;
                    case TYPE_SPEED_BUG:
                        // When the speed-bug source is zero or more the bug is not hidden; an
                        // error toast is shown and the dialog still closes.
                        if (NavigationState.getSpeedBugSource(true) >= 0L) {
                            InfoDialogManager.showToastResource(getContext(), R.string.FIFActivity_SpeedBugHideError, Toast.LENGTH_LONG);
                        } else {
                            NavigationState.hideSpeedBug();
                        }
                        break;
                    case TYPE_ALTITUDE_BUG:
                        NavigationState.hideAltitudeBug();
                        break;
                }
                close(false);
                break;
            case R.id.cancelButton:
                close(true);
                break;
            case R.id.rightButton:
                // confirmValue closes the dialog itself.
                confirmValue();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the shared flag however the window goes away, including a dismiss that did not go
        // through close.
        isOpened = false;
    }

    @Override
    public final void show() {
        // Showing without focus keeps the system UI hidden, and
        // the flag is then cleared so the keypad accepts input.
        if (hideUI) {
            // Show while not focusable so the system UI stays hidden
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            super.show();
        }
    }
}

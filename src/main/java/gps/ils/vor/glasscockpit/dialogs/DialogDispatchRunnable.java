/*
 * Runs one UI action on a target object, with the action chosen by an integer code, so a single
 * Runnable class can serve many different dialogs. The constructor stores the code and the target.
 * run casts the target to the type that the code expects, then dismisses, closes, cancels or
 * notifies it, or resizes a ScrollView. Code and target must match: a target of another type makes
 * the cast throw ClassCastException before any action runs. Codes outside 0 to 26 fall through to
 * the last branch.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.ScrollView;

public final class DialogDispatchRunnable implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 26 have their own cases, and every other value,
     * negative ones included, reaches the default branch.
     */
    public final int code;
    /**
     * Object acted on. Its runtime type must be the one the chosen case casts to, for example an
     * ElapsedTimerTask for code 0 or a ScrollView for code 10.
     */
    public final Object target;

    public DialogDispatchRunnable(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    /**
     * Every branch touches a Dialog or a View, so run has to execute on the thread that owns those
     * views.
     */
    @Override
    public void run() {
        Dialog dialog;
        switch(this.code) {
            case 0:
                // Code 0 does not act on the target itself but on the dialog held in the target's
                // outer_ field.
                dialog = ((ElapsedTimerTask)this.target).outer_;

                // The dialog is dismissed only while it is showing. Any exception from the check
                // or from the dismiss, including a null outer_, is discarded, so this branch
                // returns normally.
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                }
                break;
            case 1:
                ((InfoPagerAdapter)this.target).notifyInitDone();
                break;
            case 2:
                ((AlarmTimeDialog)this.target).closeDialog();
                break;
            case 3:
                ((CircleProgressDialog)this.target).cancelAndDismiss();
                break;
            case 4:
                // Codes 4, 5, 7, 14 to 18, 22 and 23 share one pattern: cast to the named dialog
                // class, then dismiss and discard any exception from dismiss. The cast itself sits
                // outside the try.
                dialog = (DataBackupDialog)this.target;

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                break;
            case 5:
                dialog = (DataRestoreDialog)this.target;

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                break;
            case 6:
                ((DensityAltitudeDialog)this.target).dismissDialog();
                break;
            case 7:
                dialog = (DisplayPrefsImportDialog)this.target;

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                break;
            case 8:
                ((FlightBriefingDialog)this.target).dismissOnCancel();
                break;
            case 9:
                ((InfoDialog)this.target).performAction(0);
                break;
            case 10:
                // Shrink the scroll view to its content when the content is shorter
                ScrollView scrollView = (ScrollView)this.target;
                // An empty ScrollView has no child at index 0 and is left unchanged.
                View child = scrollView.getChildAt(0);
                // Heights are known only after a layout pass; before it both are 0, the test is
                // false and nothing changes. Example: a 300 px child inside a 500 px ScrollView
                // sets the ScrollView's layout height to 300.
                if(child != null && child.getHeight() < scrollView.getHeight()) {
                    scrollView.getLayoutParams().height = child.getHeight();
                    // Editing the LayoutParams height in place has no visible effect until
                    // requestLayout schedules a new measure and layout.
                    scrollView.requestLayout();
                }
                break;
            case 11:
                ((NearestSearchDialog)this.target).cancelSearch();
                break;
            case 12:
                ((NotepadSettingsDialog)this.target).closeDialog();
                break;
            case 13:
                ((QnhSetDialog)this.target).closeDialog();
                break;
            case 14:
                dialog = (RouteLegAltitudeDialog)this.target;

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                break;
            case 15:
                dialog = (WindForecastDialog2)this.target;

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                break;
            case 16:
                dialog = (AltitudeWizardDialog)this.target;

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                break;
            case 17:
                dialog = (DefaultMapCustomizeDialog)this.target;

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                break;
            case 18:
                dialog = (CustomizeDialog)this.target;

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                break;
            case 19:
                ((DateTimeDialog)this.target).dismissDialog();
                break;
            case 20:
                ((TankAmountDialog)this.target).dismissDialog();
                break;
            case 21:
                ((SunriseSunsetDialog)this.target).dismissDialog();
                break;
            case 22:
                dialog = (TerrainColorsDialog)this.target;

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                break;
            case 23:
                dialog = (TerrainHeightDialog)this.target;

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                break;
            case 24:
                ((TrialDialog)this.target).dismissAndNotify();
                break;
            case 25:
                ((VnavDialog)this.target).dismissDialog();
                break;
            case 26:
                ((NumericValueDialog)this.target).close(true);
                break;
            // Any unmatched code, such as 27 or -1, casts the target to WindForecastDialog and
            // calls confirmClose on it.
            default:
                ((WindForecastDialog)this.target).confirmClose();
        }

    }
}

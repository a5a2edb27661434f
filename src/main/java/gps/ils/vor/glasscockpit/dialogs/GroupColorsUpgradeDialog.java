/*
 * Presents a three-choice prompt, with a title bar that can close it. onCreate inflates the
 * layout, fits the title text between two dimension sizes and wires the buttons. Each choice calls
 * one method on the listener and then dismisses the dialog. An outside touch is ignored, and a
 * cancel is routed to UpgradeCancelListener.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.AutoSizeableTextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.GroupColorsUpgradeDialogListener;
import gps.ils.vor.glasscockpit.views.TitleBarView;

public final class GroupColorsUpgradeDialog extends Dialog implements View.OnClickListener {
    private final boolean hideUi;
    /**
     * Declared as GroupColorsUpgradeCallback but always set from a
     * GroupColorsUpgradeDialogListener by the constructor, which is why the casts in onClick and
     * onRemindLater hold.
     */
    private final GroupColorsUpgradeCallback listener;

    public GroupColorsUpgradeDialog(FIFActivity activity, boolean hideUi,
                                    GroupColorsUpgradeDialogListener listener) {
        super(activity);
        this.hideUi = hideUi;
        this.listener = listener;
        // Touching outside does nothing, so the user has to make a choice; a cancel is handled
        // through UpgradeCancelListener.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new UpgradeCancelListener(this));
    }

    public static GroupColorsUpgradeCallback getListener(GroupColorsUpgradeDialog dialog) {
        return dialog.listener;
    }

    @Override
    public void onClick(View v) {
        // The listener is called before dismiss, and dismiss errors are swallowed, so the listener
        // always sees the choice. keepSettings calls onUpgradeConfirmed and useNewLook calls
        // onBackupRestored.
        int id = v.getId();
        if (id == R.id.keepSettingsButton) {
            ((GroupColorsUpgradeDialogListener) this.listener).onUpgradeConfirmed();
            try {
                dismiss();
            } catch (Exception ignored) {
            }
        } else if (id == R.id.remindLaterButton) {
            onRemindLater();
        } else if (id == R.id.useNewLookButton) {
            ((GroupColorsUpgradeDialogListener) this.listener).onBackupRestored();
            try {
                dismiss();
            } catch (Exception ignored2) {
            }
        }
    }

    /**
     * Calls onUpgradeSkipped and then dismisses; the remind-later button reaches it through
     * onClick.
     */
    public final void onRemindLater() {
        ((GroupColorsUpgradeDialogListener) this.listener).onUpgradeSkipped();
        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_group_colors_upgrade);
        TitleBarView view = (TitleBarView) findViewById(R.id.titleBar);
        view.setListener(new TitleBarCloseListener(this));
        TextView title = (TextView) findViewById(R.id.title);
        // The maximum is dimen20 and the minimum is the tiny text size capped at max - 1, so the
        // minimum stays below the maximum; for example, with tiny = 24 and max = 20, min becomes
        // 19. Auto-sizing is skipped when min is not positive. Step 1 and unit 0 mean 1-pixel
        // granularity in pixels. On API 27 and later the platform method is used; below that,
        // auto-sizing is applied only when the view implements AutoSizeableTextView.
        int max = getContext().getResources().getDimensionPixelSize(R.dimen.dimen20);
        int min = Math.min(getContext().getResources().getDimensionPixelSize(R.dimen.dimenTinyTextSize), max - 1);
        if (min > 0) {
            if (Build.VERSION.SDK_INT >= 27) {
                title.setAutoSizeTextTypeUniformWithConfiguration(min, max, 1, 0);
            } else if (title instanceof AutoSizeableTextView) {
                ((AutoSizeableTextView) title).setAutoSizeTextTypeUniformWithConfiguration(min, max, 1, 0);
            }
        }
        ((Button) findViewById(R.id.keepSettingsButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.remindLaterButton)).setOnClickListener(this);
        Button useNewLookButton = (Button) findViewById(R.id.useNewLookButton);
        useNewLookButton.setOnClickListener(this);
        // The background drawable is tinted with a multiply color filter, so the button's existing
        // background is recoloured rather than replaced.
        useNewLookButton.getBackground().setColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void show() {
        if (this.hideUi) {
            // System UI is hidden while the window cannot take
            // focus, and focus is allowed again afterwards.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Returning here keeps the plain super.show below from running a second time.
            return;
        }
        super.show();
    }
}

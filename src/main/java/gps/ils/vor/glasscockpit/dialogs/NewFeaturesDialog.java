/*
 * Shows the new-features screen, whose cancel and subscription buttons tell the
 * NewFeaturesDialogListener and then close the dialog, while the promo code button opens a
 * ConfirmDialog built on this dialog. startPromoCodeCheck shows a wait dialog and hands it, the
 * dialog and the code to a PromoCodeThread2. With hideUi set, this dialog and the dialogs it opens
 * are shown with the system bars hidden.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;

public final class NewFeaturesDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private boolean hideUi;
    private NewFeaturesDialogListener listener;

    /**
     * ctx is the Context of the Dialog window and activity is kept apart for getActivity; a touch
     * outside does not close the dialog.
     */
    public NewFeaturesDialog(FIFActivity ctx, FIFActivity activity, boolean hideUi, NewFeaturesDialogListener l) {
        super(ctx);

        this.activity = activity;
        this.hideUi = hideUi;
        this.listener = l;
        setCanceledOnTouchOutside(false);
    }

    public static Activity getActivity(NewFeaturesDialog dialog) {
        return dialog.activity;
    }

    // Shows a wait dialog and checks the promo code on a background thread.
    public static void startPromoCodeCheck(NewFeaturesDialog dialog, String code) {
        // No listener is attached to the wait dialog; the thread receives it together with the
        // dialog and the code.
        ProgressDlg progress = ProgressDlg.showWithoutListener(dialog.getContext(), dialog.getContext().getString(R.string.trialDlg_CheckingPromoCode),
                dialog.getContext().getString(R.string.dialogs_PleaseWait), dialog.hideUi);
        Context context = dialog.getContext();
        new PromoCodeThread2(dialog, context, code, progress).start();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.promoCodeButton:
                // Built with this dialog's hideUi, so the promo code entry keeps the system bars
                // in the same state.
                ConfirmDialog pcDlg = new ConfirmDialog(getContext(), new NoOpCallback(this), new PromoCodeListener(this), hideUi);
                pcDlg.setTitle(R.string.trialDlg_PromoCode);
                pcDlg.setMessage("");
                pcDlg.setIconResource(R.drawable.icon_locked_white);
                pcDlg.show();
                return;
            case R.id.subscriptionButton:
                // The listener is told before the dialog is dismissed, and an exception from
                // dismiss is swallowed, so the choice already reported stands.
                listener.onPurchase();
                try { dismiss(); } catch (Exception e) { }
                return;
            case R.id.cancelTitleButton:
                listener.onCancel();
                try { dismiss(); } catch (Exception e) { }
                return;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_new_features);

        Button button = (Button) findViewById(R.id.cancelTitleButton);
        button.setOnClickListener(this);
        button = (Button) findViewById(R.id.subscriptionButton);
        button.setOnClickListener(this);
        button = (Button) findViewById(R.id.promoCodeButton);
        button.setOnClickListener(this);
    }

    @Override
    public final void show() {
        if (hideUi) {
            // The window is shown not focusable so showing it does not bring the system bars back;
            // the bars are hidden on its decor view and the flag is cleared so the dialog takes
            // focus and keys again.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }
}

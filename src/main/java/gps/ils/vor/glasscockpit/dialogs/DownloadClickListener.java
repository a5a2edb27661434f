/*
 * Starts an AUP download when its view is clicked. The click shows a progress dialog that has no
 * cancel listener and starts an AupUpdateThread with this listener and that dialog. The stored
 * context, UI-hiding flag, helper, activity, confirm dialog, country view and completion runnable
 * are kept in fields for that thread to read.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.views.AupCountryStatusView;

public final class DownloadClickListener implements View.OnClickListener {
    final Context context;
    final boolean hideUi;
    final AupHelper aupHelper;
    final Activity activity;
    final ConfirmDialog dlg;
    final AupCountryStatusView countryView;
    final Runnable onDownloaded;

    public DownloadClickListener(Context context, boolean hideUi, AupHelper helper, Activity activity, ConfirmDialog dlg,
                          AupCountryStatusView view, Runnable onDownloaded) {
        this.context = context;
        this.hideUi = hideUi;
        this.aupHelper = helper;
        this.activity = activity;
        this.dlg = dlg;
        this.countryView = view;
        this.onDownloaded = onDownloaded;
    }

    @Override
    public void onClick(View v) {
        // The progress dialog is created first so the thread receives it and can dismiss it when
        // it finishes.
        ProgressDlg pDlg = ProgressDlg.showWithoutListener(context, context.getString(R.string.dialogs_Downloading),
                context.getString(R.string.dialogs_PleaseWait), hideUi);
        new AupUpdateThread(this, pDlg).start();
    }

}

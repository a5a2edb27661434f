/*
 * Asks which data categories to delete and, after a confirmation, passes the choice to the
 * caller's listener. The checkboxes are read only when OK is pressed, into a WhatToDelete; with
 * none ticked a toast appears instead. Ticking "delete all" greys out the individual boxes and
 * their explanations, but their ticked state is still read. The dialog closes only once the
 * confirmation's OK has run the listener.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.WhatToDelete;

public class DeleteDataDlg extends Dialog  implements View.OnClickListener {
    /**
     * Called once per confirmed OK with the selections; the dialog is dismissed right after it
     * returns.
     */
    public interface OnDeleteListener {
        void delete(WhatToDelete whatToDelete);
    };

    private OnDeleteListener listener;
    private boolean hideUi;

    public DeleteDataDlg(Context context, OnDeleteListener _listener, boolean _hideUi) {
        super(context);
        listener = _listener;
        hideUi = _hideUi;
    }

    private void FinishDlg() {
        try {
            this.dismiss();
        } catch (Exception e) {}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                FinishDlg();
                break;
            case R.id.okButton:
                onOkPressed();
                break;
            case R.id.deleteAll:
                onDeleteAllPressed();
                break;
        }
    }

    private void onDeleteAllPressed() {
        // The click arrives after the box has toggled, so isChecked is the new state: ticking
        // "delete all" gives enabled false and disables the ten views, and unticking enables them
        // again.
        boolean enabled = !((CheckBox) findViewById(R.id.deleteAll)).isChecked();
        ((CheckBox) findViewById(R.id.deleteDatabase)).setEnabled(enabled);
        ((CheckBox) findViewById(R.id.deleteLogbook)).setEnabled(enabled);
        ((CheckBox) findViewById(R.id.deleteElev)).setEnabled(enabled);
        ((CheckBox) findViewById(R.id.deleteMap)).setEnabled(enabled);
        ((CheckBox) findViewById(R.id.deletePDF)).setEnabled(enabled);

        ((TextView) findViewById(R.id.deleteDatabaseExplanation)).setEnabled(enabled);
        ((TextView) findViewById(R.id.deleteLogbookExplanation)).setEnabled(enabled);
        ((TextView) findViewById(R.id.deleteElevExplanation)).setEnabled(enabled);
        ((TextView) findViewById(R.id.deleteMapExplanation)).setEnabled(enabled);
        ((TextView) findViewById(R.id.deletePDFExplanation)).setEnabled(enabled);
    }

    private void onOkPressed() {
        final WhatToDelete wtd = new WhatToDelete();
        // The individual boxes are read even while disabled, so all can be true together with
        // other flags kept from before "delete all" was ticked.
        wtd.navBase = ((CheckBox) findViewById(R.id.deleteDatabase)).isChecked();
        wtd.logbook = ((CheckBox) findViewById(R.id.deleteLogbook)).isChecked();
        wtd.elev = ((CheckBox) findViewById(R.id.deleteElev)).isChecked();
        wtd.topo = ((CheckBox) findViewById(R.id.deleteMap)).isChecked();
        wtd.pdf = ((CheckBox) findViewById(R.id.deletePDF)).isChecked();
        wtd.all = ((CheckBox) findViewById(R.id.deleteAll)).isChecked();

        // A toast, not the confirmation, is shown when every flag is false; the dialog stays open.
        if (!wtd.navBase && !wtd.logbook && !wtd.elev && !wtd.topo && !wtd.pdf && !wtd.all) {
            InfoEngine.toast(getContext(), R.string.DeleteDataDlg_NothingChecked, Toast.LENGTH_LONG);
            return;
        }

        // Cancelling the confirmation does nothing, leaving this dialog open with its choices
        // intact.
        MessageDlg dlg = new MessageDlg(getContext(), new MessageDlg.CancelListener() {
            @Override
            public void cancelPressed() {

            }
        }, new MessageDlg.OkListener() {
            @Override
            public void okPressed(String passedData) {
                // The listener runs before this dialog is dismissed, so it sees the dialog still
                // showing.
                listener.delete(wtd);
                FinishDlg();
            }
        }, hideUi);
        dlg.setTitle(R.string.dialogs_AreYouSure);
        dlg.setMessage(R.string.DeleteDataDlg_DoYouReally);
        dlg.show();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_delete_data);

        ((ImageButton) findViewById(R.id.cancelButton)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.okButton)).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.deleteAll)).setOnClickListener(this);
    }

    @Override
    public void show() {
        // Same focus sequence as the other dialogs: non-focusable while shown, system UI hidden,
        // then focusable again, so the system bars stay hidden.
        if (hideUi) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }
}

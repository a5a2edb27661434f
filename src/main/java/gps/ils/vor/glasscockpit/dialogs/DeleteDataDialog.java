/*
 * Lets the user pick which data sets to delete from five category check boxes plus an all box;
 * ticking all disables the individual boxes. OK gathers every box state into an ExportOptions. If
 * at least one box is ticked, it opens a ConfirmDialog whose DeleteConfirmListener receives this
 * dialog and the options, while this dialog stays open behind it. The DeleteRequestListener passed
 * in is held here and exposed through the static getListener.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.DeleteRequestListener;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.ExportOptions;

public final class DeleteDataDialog extends Dialog implements View.OnClickListener {

    private DeleteRequestListener listener;
    private boolean hideUi;


    public DeleteDataDialog(FIFActivity owner, DeleteRequestListener listener, boolean hideUI) {
        super(owner);
        this.listener = listener;
        hideUi = hideUI;
    }

    @Override
    public void onClick(View view) {
        switch( view.getId() ) {
            case R.id.deleteAll:
                // Select or deselect all
                boolean allChosen = ((CheckBox)findViewById( R.id.deleteAll )).isChecked();
                // The click listener runs after the box has toggled, so isChecked is already the
                // new state. Inverting it means the individual boxes and their explanations are
                // enabled only while all is unticked.
                allChosen = !allChosen;

                // Set the rest of the check boxes
                ((CheckBox)findViewById( R.id.deleteDatabase )).setEnabled( allChosen );
                ((CheckBox)findViewById( R.id.deleteLogbook )).setEnabled( allChosen );
                ((CheckBox)findViewById( R.id.deleteElev )).setEnabled( allChosen );
                ((CheckBox)findViewById( R.id.deleteMap )).setEnabled( allChosen );
                ((CheckBox)findViewById( R.id.deletePDF )).setEnabled( allChosen );
                ((TextView)findViewById( R.id.deleteDatabaseExplanation )).setEnabled( allChosen );
                ((TextView)findViewById( R.id.deleteLogbookExplanation )).setEnabled( allChosen );
                ((TextView)findViewById( R.id.deleteElevExplanation )).setEnabled( allChosen );
                ((TextView)findViewById( R.id.deleteMapExplanation )).setEnabled( allChosen );
                ((TextView)findViewById( R.id.deletePDFExplanation )).setEnabled( allChosen );
                break;
            case R.id.cancelButton:
                // Cancel
                try { dismiss(); } catch( Exception ignored ) {}
                break;
            case R.id.okButton:
                // Extract the delete options and ask for confirmation
                ExportOptions opts = new ExportOptions();
                // Disabled boxes keep their checked state, so with all ticked the individual flags
                // are still read and passed on as they stand.
                opts.navBase = ( (CheckBox)findViewById( R.id.deleteDatabase )).isChecked();
                opts.logbook = ( (CheckBox)findViewById( R.id.deleteLogbook )).isChecked();
                opts.elev = ( (CheckBox)findViewById( R.id.deleteElev )).isChecked();
                opts.topo = ( (CheckBox)findViewById( R.id.deleteMap )).isChecked();
                opts.pdf = ( (CheckBox)findViewById( R.id.deletePDF )).isChecked();
                opts.all = ( (CheckBox)findViewById( R.id.deleteAll )).isChecked();
                // When no box is ticked, a toast is shown and the dialog stays open.
                if( !opts.navBase && !opts.logbook && !opts.elev && !opts.topo && !opts.pdf && !opts.all ) {
                    InfoDialogManager.showToastResource( getContext(), R.string.DeleteDataDlg_NothingChecked, Toast.LENGTH_LONG );
                    break;
                }
                // What happens on confirmation is left to DeleteConfirmListener, which gets this
                // dialog and the collected options.
                ConfirmDialog dlg = new ConfirmDialog( getContext(), new DialogCallbackAdapter(this),
                        new DeleteConfirmListener( DeleteDataDialog.this, opts ), hideUi );
                dlg.setTitle( R.string.dialogs_AreYouSure );
                dlg.setMessageResource( R.string.DeleteDataDlg_DoYouReally );
                dlg.show();
        }
    }

    /**
     * Only the two buttons and the all box need click handling. The other boxes are only read when
     * OK is pressed.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Initialize Dialog
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.dlg_delete_data );

        // Cancel
        ((ImageButton)findViewById( R.id.cancelButton )).setOnClickListener( this );

        // Ok
        ((ImageButton)findViewById( R.id.okButton )).setOnClickListener( this );

        // Delete All
        ((CheckBox)findViewById( R.id.deleteAll )).setOnClickListener( this );
    }


    public static DeleteRequestListener getListener( DeleteDataDialog pThis ) {
        return pThis.listener;
    }


    /**
     * The window is kept non-focusable while it is shown and the system UI is hidden, then focus
     * is restored so the bars stay hidden. Exceptions from showing are not caught here.
     */
    @Override
    public void show() {
        if (hideUi) {
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
            super.show();
            FIFActivity.hideSystemUi( getWindow().getDecorView());
            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
        }
        else super.show();
    }


}

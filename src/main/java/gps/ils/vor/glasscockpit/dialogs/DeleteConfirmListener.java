/*
 * A ResultCallback for a confirmed delete. It passes its export options to the DeleteDataDialog's
 * listener, cast to DeleteRequestListener, and then dismisses that dialog. It ignores the string
 * value it receives and swallows any exception from the dismiss.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.activities.DeleteRequestListener;
import gps.ils.vor.glasscockpit.tools.ExportOptions;

public final class DeleteConfirmListener implements ResultCallback {
    final DeleteDataDialog owner;
    final ExportOptions exportOptions;

    public DeleteConfirmListener(DeleteDataDialog owner, ExportOptions exportOptions) {
        this.owner = owner;
        this.exportOptions = exportOptions;
    }

    @Override
    public final void onResult(String value) {
        ((DeleteRequestListener) DeleteDataDialog.getListener(owner)).onDeleteConfirmed(exportOptions);
        try {
            owner.dismiss();
        } catch (Exception ignored) {
        }
    }
}

/*
 * Handles a PDF library load error by showing a file read error toast and then closing the viewer
 * through its cancel handler. The throwable itself is never inspected.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

/** Shows a read error and closes the PDF viewer */
public final class PdfViewerConfirmAction implements OnErrorListener {
    final PdfViewer pdfViewer;
    public PdfViewerConfirmAction(PdfViewer pdfViewer) {
        this.pdfViewer = pdfViewer;
    }
    @Override
    public final void onError(Throwable t) {
        InfoDialogManager.showToastResource(pdfViewer, R.string.dialogs_FileReadError, Toast.LENGTH_LONG);
        pdfViewer.onCancelPressed(null);
    }
}

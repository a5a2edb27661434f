package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

import pdf.PdfErrorListener;

/** Shows a read error and closes the PDF viewer */
public final class PdfViewerConfirmAction implements PdfErrorListener {
    final PdfViewer pdfViewer;
    public PdfViewerConfirmAction(PdfViewer pdfViewer) {
        this.pdfViewer = pdfViewer;
    }
    @Override
    public final void onAction() {
        InfoDialogManager.showToastResource(pdfViewer, R.string.dialogs_FileReadError, 1);
        pdfViewer.onCancelPressed(null);
    }
}

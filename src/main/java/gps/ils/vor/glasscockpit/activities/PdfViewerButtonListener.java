/*
 * Maps the title bar back button to the PDF viewer's cancel handler and the right button to its
 * static openPdf action.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

// Button listener class

public final class PdfViewerButtonListener implements TitleBarActions {

    final PdfViewer pdfViewer;

    public PdfViewerButtonListener(PdfViewer pdfViewer) {
        this.pdfViewer = pdfViewer;
    }

    @Override
    public final void onBackClick() {
        pdfViewer.onCancelPressed(null);
    }

    @Override
    public final void onRightClick() {
        PdfViewer.openPdf(pdfViewer);
    }

}

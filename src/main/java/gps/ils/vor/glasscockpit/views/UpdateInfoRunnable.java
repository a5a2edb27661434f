/*
 * Runnable that calls updateInfoButton on the held AupInfoView.
 */
package gps.ils.vor.glasscockpit.views;

public final class UpdateInfoRunnable implements Runnable {
    final AupInfoView view;

    public UpdateInfoRunnable(AupInfoView v) {
        this.view = v;
    }

    @Override
    public final void run() {
        this.view.updateInfoButton();
    }
}

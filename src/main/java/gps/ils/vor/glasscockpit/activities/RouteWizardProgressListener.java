/*
 * Called with each progress text during route generation. It reads task.progressDlg and
 * task.fifActivity anew on every call rather than caching them when the listener is built.
 */
package gps.ils.vor.glasscockpit.activities;

/** Forwards progress messages to the task's progress dialog */
public final class RouteWizardProgressListener {
    final RouteWizardGenerateTask task;

    public RouteWizardProgressListener(RouteWizardGenerateTask task) { this.task = task; }

    public void showMessage( String message ) {
        // Messages go to the task's progress dialog using the task's activity.
        task.progressDlg.notifyMessage( task.fifActivity, message ); } }

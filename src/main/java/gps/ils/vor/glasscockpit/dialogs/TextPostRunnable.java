package gps.ils.vor.glasscockpit.dialogs;

/**
 * Sets the given text as the message of the progress dialog.
 */
public final class TextPostRunnable implements Runnable {
  /**
   * Must be posted to the UI thread, because it changes a view.
   */
  final ProgressDlg dialog;
  final String text;

  public TextPostRunnable(ProgressDlg progressDialog, String string) {
    dialog = progressDialog;
    text = string;
  }

  @Override
  public void run() {
    dialog.setMessage(text);
  }
}

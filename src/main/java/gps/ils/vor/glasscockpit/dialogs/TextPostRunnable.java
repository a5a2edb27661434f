package gps.ils.vor.glasscockpit.dialogs;

/**
 * Sets the given text as the message of the progress dialog.
 */
public final class TextPostRunnable implements Runnable {
  /**
   * Must be posted to the UI thread, because it changes a view.
   */
  final ProgressDialog dialog;
  final String text;

  public TextPostRunnable(ProgressDialog progressDialog, String string) {
    dialog = progressDialog;
    text = string;
  }

  @Override
  public void run() {
    dialog.setMessage(text);
  }
}

/*
 * ActionListener2 whose onAction does nothing; it only keeps a reference to the folder select
 * dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class EmptyDoneCallback implements ActionListener2 {
	final FolderSelectDialog dialog;

	public EmptyDoneCallback(FolderSelectDialog p_dialog) {
		dialog = p_dialog;
	}

	@Override
	public final void onAction() { }
}

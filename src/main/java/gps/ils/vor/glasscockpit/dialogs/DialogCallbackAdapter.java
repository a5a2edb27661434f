/*
 * Action listener tied to a DeleteDataDialog whose onAction does nothing.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class DialogCallbackAdapter implements ActionListener2 {

	@Override
	public void onAction() {

	}
	
	final DeleteDataDialog outer;
	
	public DialogCallbackAdapter(DeleteDataDialog o) {
		outer = o;
	}
}

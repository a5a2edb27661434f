/*
 * Callback that receives the chosen options as a list of strings.
 */
package gps.ils.vor.glasscockpit.activities;

import java.util.ArrayList;

public interface SelectedOptionsCallback {
	public void onResult(ArrayList<String> selectedOptions);
}

/*
 * A ResultCallback whose final onResult ignores the result string it receives.
 */
package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public class DefaultDialogListener implements ResultCallback
{
	@Override
	public final void onResult(String result) { };
}

/*
 * Implements DialogActionListener without declaring any method of its own, and only holds a
 * reference to the activity.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.DialogActionListener;

public final class FIFActivityCallbackA implements DialogActionListener {

	final FIFActivity fifActivity;

	public FIFActivityCallbackA(FIFActivity fifActivity) {
    	this.fifActivity = fifActivity;
	}

}

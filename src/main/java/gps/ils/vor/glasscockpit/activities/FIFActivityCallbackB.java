/*
 * Implements ValueCancelListener without declaring any method of its own, and only holds a
 * reference to the activity.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ValueCancelListener;

public final class FIFActivityCallbackB implements ValueCancelListener {

	final FIFActivity fifActivity;

	public FIFActivityCallbackB(FIFActivity fifActivity) {
    	this.fifActivity = fifActivity;
	}

}

package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.DialogCallback4;

/**
 * A dialog callback that only holds the activity.
 */
public final class FIFActivityCallbackB implements DialogCallback4 {

	final FIFActivity fifActivity;

	public FIFActivityCallbackB(FIFActivity fifActivity) {
    	this.fifActivity = fifActivity;
	}

}

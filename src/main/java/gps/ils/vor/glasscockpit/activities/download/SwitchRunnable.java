/*
 * Updates a WizardProgress when run: mode 0 sets the progress to index, and any other mode sets
 * the maximum to index.
 */
package gps.ils.vor.glasscockpit.activities.download;

public final class SwitchRunnable implements Runnable {


	public final WizardProgress owner;
	public final int mode;
	public final int index;

	/**
	 * The argument order is owner, index, mode.
	 */
	public SwitchRunnable(WizardProgress o, int i, int m) {
		mode = m;
		owner = o;
		index = i;
	}

	@Override
	public final void run() {
		switch(mode) {
			case 0:
				WizardProgress.updateProgress(owner, index);
				break;
			default:
				WizardProgress.updateMax(owner, index);
				break;
		}
	}

}

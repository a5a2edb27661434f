/*
 * Enabled from construction, it takes over the system back press and sends it to
 * DownloadWizzard.handleMenuAction, the same path the title bar back button uses.
 */
package gps.ils.vor.glasscockpit.activities.download;

import androidx.activity.OnBackPressedCallback;

public final class WizzardBackCallback extends OnBackPressedCallback
{
	final DownloadWizzard activity;

	public WizzardBackCallback(final DownloadWizzard linkedActivity)
	{
		super(true);
		activity = linkedActivity;
	}

	@Override
	public final void handleOnBackPressed()
	{
		DownloadWizzard.handleMenuAction(activity);
	}
}

package gps.ils.vor.glasscockpit.activities.download;

/** Passes a message to the activity on the UI thread */
public final class TopoMapMessageRunnable implements Runnable
{
	final DownloadTopoMap activity;
	final String message;

	public TopoMapMessageRunnable(final DownloadTopoMap linkedActivity, final String value)
	{
		activity = linkedActivity;
		message = value;
	}

	@Override
	public final void run()
	{
		// The message is held from construction and shown unchanged.
		activity.showImportError(message);
	}
}

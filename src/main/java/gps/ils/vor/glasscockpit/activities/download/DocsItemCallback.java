package gps.ils.vor.glasscockpit.activities.download;

/** Links the list adapter's row clicks to the activity*/
public final class DocsItemCallback implements KeyButtonListener 
{
	/**
	 * Row clicks reach this activity through this field, read by DocsItemClickListener2 and
	 * DocsItemLongClickListener.
	 */
	final DownloadDocs activity;

	public DocsItemCallback(final DownloadDocs linkedActivity)
	{
		activity = linkedActivity;
	}
}

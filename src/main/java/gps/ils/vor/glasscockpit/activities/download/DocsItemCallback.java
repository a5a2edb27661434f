package gps.ils.vor.glasscockpit.activities.download;

/** Links the list adapter's row clicks to the activity*/
public final class DocsItemCallback implements KeyButtonListener 
{
	/**
	 * Row clicks reach this activity through this field, read by DocRowClickListener and
	 * DocsItemLongClickListener.
	 */
	final DownloadDocs activity;

	public DocsItemCallback(final DownloadDocs linkedActivity)
	{
		activity = linkedActivity;
	}

	@Override
	public final void onDocChecked(int mapInfoPos, boolean checked)
	{
		// The check box marks the doc for the next download; the size line follows the choice.
		DownloadDocs.getViewModel(activity).docInfo.getDocs().get(mapInfoPos).isChecked = checked;
		activity.updateSizeInfo();
	}
}

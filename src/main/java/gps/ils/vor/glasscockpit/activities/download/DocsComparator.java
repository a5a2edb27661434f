/*
 * Orders DownloadDocs.DocRow entries by asking the linked DownloadDocs activity for each row's
 * title.
 */
package gps.ils.vor.glasscockpit.activities.download;

import java.util.Comparator;

/** Sorts the items by title, items of type 3 first*/
public final class DocsComparator implements Comparator
{
	final DownloadDocs activity;

	public DocsComparator(final DownloadDocs linkerActivity)
	{
		activity = linkerActivity;
	}

	@Override
	public final int compare(final Object oL, final Object oR)
	{
		final DownloadDocs.DocRow elemL = (DownloadDocs.DocRow) oL;
		final DownloadDocs.DocRow elemR = (DownloadDocs.DocRow) oR;

		// The left row's type is tested first, and the right row's type matters only when the left
		// one is not 3.
		if (elemL.type == 3)
			return -1;
		if (elemR.type == 3)
			return +1;

		// The comparison ignores case, so titles "abc" and "ABC" compare as 0.
		return activity.getItemTitle(elemL).compareToIgnoreCase(activity.getItemTitle(elemR));
	}
}

/*
 * Orders DataFileEntry objects by file name, ignoring case; any other object type throws
 * ClassCastException.
 */
package gps.ils.vor.glasscockpit.data;

import java.util.Comparator;

public class FileNameComparator implements Comparator 
{
	public final int compare (Object object1, Object object2) 
	{
		final DataFileEntry entry1 = (DataFileEntry) object1;
		final DataFileEntry entry2 = (DataFileEntry) object2;

		return (entry1.fileName.compareToIgnoreCase(entry2.fileName));
	}
}

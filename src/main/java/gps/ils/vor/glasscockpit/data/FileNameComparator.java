package gps.ils.vor.glasscockpit.data;

import java.util.Comparator;

/**
 * Orders DataFileEntry items by fileName, ignoring case; other types throw ClassCastException.
 */
public class FileNameComparator implements Comparator 
{
	public final int compare (Object object1, Object object2) 
	{
		final DataFileEntry obj1 = (DataFileEntry) object1;
		final DataFileEntry obj2 = (DataFileEntry) object2;

		return (obj1.fileName.compareToIgnoreCase(obj2.fileName));
	}
}

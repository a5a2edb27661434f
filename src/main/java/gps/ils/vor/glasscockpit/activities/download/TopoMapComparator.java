/*
 * A raw Comparator that casts both arguments to DownloadTopoMap.ListItem and delegates to
 * compareMapItems; any other element type throws ClassCastException.
 */
package gps.ils.vor.glasscockpit.activities.download;

import java.util.Comparator;

public final class TopoMapComparator implements Comparator {

	final DownloadTopoMap topoMap;

	public TopoMapComparator(DownloadTopoMap t) {
		topoMap = t;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		return DownloadTopoMap.compareMapItems(topoMap, (DownloadTopoMap.ListItem)o1, (DownloadTopoMap.ListItem)o2);
	}

}

/*
 * Orders TileInfo entries best first: home tiles, then longer match, then the preferred muted
 * state, higher resolution, higher version, and finally file name ignoring case.
 */
package gps.ils.vor.glasscockpit.opengl;

import java.util.Comparator;

public final class MapFileComparator implements Comparator
{
	final AutoMapSwitcher autoMapSwitch;
	final boolean preferMuted;

	public MapFileComparator(AutoMapSwitcher s, boolean muted)
	{
		autoMapSwitch = s;
		preferMuted = muted;
	}

	@Override
	public final int compare(Object o1, Object o2)
	{
		// Home tiles first, then tile with longer "MatchLength"

		TileInfo t1 = (TileInfo) o1;
		TileInfo t2 = (TileInfo) o2;

		if (t1.home != t2.home)
		{
			if (t1.home)
				return -1;
			return 1;
		}

		if (t1.matchLength != t2.matchLength)
		{
			if (t1.matchLength < t2.matchLength)
				return 1;
			return -1;
		}

		if (t1.muted != t2.muted)
		{
			// A tile whose muted flag equals preferMuted sorts first; with preferMuted false the
			// unmuted tile comes ahead.
			if (t1.muted == preferMuted)
				return -1;
			else
				return 1;
		}

		if (t1.resolution != t2.resolution)
		{
			if (t1.resolution < t2.resolution)
				return 1;
			return -1;
		}

		if (t1.version != t2.version)
		{
			if (t1.version < t2.version)
				return 1;
			return -1;
		}
		return t1.source.fileName.compareToIgnoreCase(t2.source.fileName);
	}
}

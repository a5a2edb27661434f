package gps.ils.vor.glasscockpit.adapters;

import app.overlay.PictureLoader;

import java.util.Comparator;

/**
 * Sorts overlay pictures by show state in ascending order first, then by name ignoring case.
 */
public final class NameComparator implements Comparator
{
    final MapOverlayAdapter adapter;

    public NameComparator(MapOverlayAdapter mapOverlayAdapter)
    {
        this.adapter = mapOverlayAdapter;
    }

    @Override
    public int compare(Object obj, Object obj2)
    {
        PictureLoader.PictureEntry pictureEntry = (PictureLoader.PictureEntry) obj;
        PictureLoader.PictureEntry pictureEntry2 = (PictureLoader.PictureEntry) obj2;
        int showState = this.adapter.getShowState(pictureEntry);
        int showState2 = this.adapter.getShowState(pictureEntry2);
        if (showState != showState2)
        {
            // Subtraction works here because show states are small ints, so it cannot overflow.
            return showState - showState2;
        }
        String str = pictureEntry.name;
        if (str == null)
        {
            // A null name is treated as empty, so unnamed pictures sort before named ones in the
            // same state.
            str = "";
        }
        String str2 = pictureEntry2.name;
        if (str2 == null)
        {
            str2 = "";
        }
        return str.compareToIgnoreCase(str2);
    }
}

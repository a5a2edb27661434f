/*
 * Orders picture entries for the overlay list. Entries are sorted first by the adapter's show
 * state, lowest first, and then by name ignoring case, with a null name treated as empty.
 */
package gps.ils.vor.glasscockpit.adapters;

import app.overlay.PictureLoader;

import java.util.Comparator;

public final class NameComparator implements Comparator
{
    final MapOverlayAdapter adapter;

    public NameComparator(MapOverlayAdapter mapOverlayAdapter)
    {
        this.adapter = mapOverlayAdapter;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        PictureLoader.PictureEntry entry1 = (PictureLoader.PictureEntry) o1;
        PictureLoader.PictureEntry entry2 = (PictureLoader.PictureEntry) o2;
        int showState = this.adapter.getShowState(entry1);
        int showState2 = this.adapter.getShowState(entry2);
        if (showState != showState2)
        {
            // The difference serves as the result; for example, states 0 and 2 give -2, so the
            // state-0 entry sorts first.
            return showState - showState2;
        }
        String name1 = entry1.name;
        if (name1 == null)
        {
            name1 = "";
        }
        String name2 = entry2.name;
        if (name2 == null)
        {
            name2 = "";
        }
        return name1.compareToIgnoreCase(name2);
    }
}

/*
 * Turns picture groups into a flat list of header and picture rows for a RecyclerView with sticky
 * headers. Any change to the groups, filter query, in-area keys, nearby mode or collapsed set
 * calls rebuildItems, which regenerates the rows and notifies the whole list. Each row carries the
 * flat index of its header, which the sticky-header library reads to pin it. Selection lives on
 * the PictureEntry objects themselves, so bulk selection walks all groups regardless of filtering
 * or collapse, and only notifies. The holders reach the context, fragment and swipe lists through
 * the static getters.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.overlay.OverrideStore;
import app.overlay.PictureLoader;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.activities.customize.MapOverlaysFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.shuhart.stickyheader.StickyAdapter;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

/**
 * Lists map overlay pictures in groups under sticky headers. Groups can be collapsed,
 * and the filter query matches the picture name or the resolved ICAO code.
 */
public final class MapOverlayAdapter extends StickyAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {

    /** Sticky-header row — pinned at the top of its section while it scrolls. */
    public static final int TYPE_HEADER = 0;
    private static final int TYPE_PICTURE = 1;

    private final Context context;
    private final MapOverlaysFragment listener;
    /**
     * Flat rows as displayed; they are rebuilt from scratch, so positions into this list are only
     * valid until the next rebuild.
     */
    private final ArrayList<GroupHeader> items = new ArrayList<>();
    private ArrayList<PictureLoader.PictureGroup> groups = new ArrayList<>();
    /**
     * Header names of collapsed groups, with a null header stored as the empty string; the set is
     * persisted on each toggle.
     */
    private final HashSet<String> collapsed = new HashSet<>();
    /**
     * Trimmed and never null; empty means no filter.
     */
    private String filterQuery = "";
    // Keys of the pins inside the visible map area.
    private Set<String> inAreaKeys = new HashSet<>();
    private boolean nearbyOnly = false;

    private final LeftSwipeList leftSwipe;
    private final LeftSwipeList leftSwipeSelected;
    private final RightSwipeList rightSwipe;
    private final RightSwipeList rightSwipeSelected;
    private final SharedPreferences prefs;
    private final boolean removeSelectionBySwipeFromLeft;

    private static final String PREF_COLLAPSED_GROUPS = "mapOverlayCollapsedGroups";

    public MapOverlayAdapter(Context context, ArrayList<PictureLoader.PictureGroup> initialGroups,
                             MapOverlaysFragment listener) {
        this.context = context;
        this.listener = listener;
        this.leftSwipe = SwipeHelper.createSwipeLeft(context);
        this.leftSwipeSelected = SwipeHelper.createSwipeRight(context);
        // The two right swipes come from the same call with different background colors, one for
        // selected rows and one for the rest.
        this.rightSwipe = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated);
        this.rightSwipeSelected = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated_selected);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the preference was never saved.
        this.removeSelectionBySwipeFromLeft = prefs.getBoolean("removeSelectionBySwipeFromLeft", true);
        // Restore collapsed groups persisted from previous session.
        Set<String> saved = prefs.getStringSet(PREF_COLLAPSED_GROUPS, null);
        // The stored set is copied into collapsed, since Android does not allow changing the set
        // that getStringSet returns.
        if (saved != null) collapsed.addAll(saved);
        // Runs after the collapsed set is restored, so groups collapsed in an earlier session
        // start collapsed.
        setGroups(initialGroups);
    }

    /**
     * Returns the live set; changes made through it show at the next rebuild but are saved only by
     * toggleCollapsed.
     */
    public static HashSet<String> getCollapsed(MapOverlayAdapter adapter) {
        return adapter.collapsed;
    }

    public static Context getContext(MapOverlayAdapter adapter) {
        return adapter.context;
    }

    public static Set<String> getInAreaKeys(MapOverlayAdapter adapter) {
        return adapter.inAreaKeys;
    }

    public static LeftSwipeList getLeftSwipe(MapOverlayAdapter adapter) {
        return adapter.leftSwipe;
    }

    public static LeftSwipeList getLeftSwipeSelected(MapOverlayAdapter adapter) {
        return adapter.leftSwipeSelected;
    }

    public static MapOverlaysFragment getListener(MapOverlayAdapter adapter) {
        return adapter.listener;
    }

    public static boolean isRemoveSelectionBySwipeFromLeft(MapOverlayAdapter adapter) {
        return adapter.removeSelectionBySwipeFromLeft;
    }

    public static RightSwipeList getRightSwipe(MapOverlayAdapter adapter) {
        return adapter.rightSwipe;
    }

    public static RightSwipeList getRightSwipeSelected(MapOverlayAdapter adapter) {
        return adapter.rightSwipeSelected;
    }

    public void setGroups(ArrayList<PictureLoader.PictureGroup> newGroups) {
        // A null list becomes empty so the loops below never meet null groups.
        this.groups = newGroups != null ? newGroups : new ArrayList<>();
        rebuildItems();
    }

    public void setFilterQuery(String query) {
        // Whitespace around the query is ignored, and a blank query becomes empty, which turns the
        // filter off.
        this.filterQuery = query != null ? query.trim() : "";
        rebuildItems();
    }

    /** Sets the keys of the pins inside the visible map area. */
    public void setInAreaKeys(HashSet<String> keys) {
        // The set is kept by reference, not copied.
        this.inAreaKeys = keys != null ? keys : new HashSet<String>();
        rebuildItems();
    }

    /** Lists only the matching pins inside the visible map area, without group headers. */
    public void setNearbyOnly(boolean nearby) {
        this.nearbyOnly = nearby;
        rebuildItems();
    }

    public static PictureLoader.PictureGroup getGroup(MapOverlayAdapter adapter, int index) {
        // Out-of-range indexes, such as the -1 of nearby-only rows, give null instead of throwing.
        if (index < 0 || index >= adapter.groups.size()) return null;
        return adapter.groups.get(index);
    }

    /** Toggle collapsed state for a group header and persist. */
    public static void toggleCollapsed(MapOverlayAdapter adapter, String header) {
        // Null maps to the empty string, the same key that rebuildItems looks up.
        String key = header != null ? header : "";
        if (adapter.collapsed.contains(key)) adapter.collapsed.remove(key);
        else adapter.collapsed.add(key);
        // A fresh copy of the set is saved each time; apply writes it in the background.
        adapter.prefs.edit().putStringSet(PREF_COLLAPSED_GROUPS, new HashSet<>(adapter.collapsed)).apply();
        adapter.rebuildItems();
    }

    public static boolean hasSelectedPicture(MapOverlayAdapter adapter, PictureLoader.PictureGroup group) {
        // True as soon as one picture of the group is selected.
        for (PictureLoader.PictureEntry e : group.pictures) {
            if (e.isSelected) return true;
        }
        return false;
    }

    /** Deselects every picture of the group when any is selected, otherwise selects them all. */
    public static void toggleGroupSelection(MapOverlayAdapter adapter, PictureLoader.PictureGroup group) {
        // Example: with three pictures of which one is selected, all three end deselected; with
        // none selected, all three end selected.
        boolean anySelected = false;
        for (PictureLoader.PictureEntry e : group.pictures) {
            if (e.isSelected) {
                anySelected = true;
                break;
            }
        }
        for (PictureLoader.PictureEntry e : group.pictures) {
            e.isSelected = !anySelected;
        }
        // The rows stay the same and only their bound state changes, so no rebuild is needed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Show state of a pin:
     *   0 = shown (user override, else the pin's default)
     *   1 = hidden (user override, else the pin's default)
     *   2 = pin without key or outside the visible map area
     */
    public int getShowState(PictureLoader.PictureEntry pic) {
        // Only pins with a key inside the visible area get 0 or 1, and a user override's show
        // value wins over defShow. For example, defShow true with an override of false gives 1.
        if (pic.key != null && inAreaKeys.contains(pic.key)) {
            OverrideStore.Override ov = ((MapOverlaysFragment) listener).getMapOverlayOverride(pic.key);
            boolean show = (ov != null && ov.show != null) ? ov.show : pic.defShow;
            return show ? 0 : 1;
        }
        return 2;
    }

    public int countSelected() {
        int n = 0;
        // Counts over every group, including pictures hidden by the filter, collapse or nearby
        // mode.
        for (PictureLoader.PictureGroup g : groups) {
            for (PictureLoader.PictureEntry e : g.pictures) {
                if (e.isSelected) n++;
            }
        }
        return n;
    }

    /** Returns all pictures currently marked selected, in group order. */
    public ArrayList<PictureLoader.PictureEntry> getSelectedPictures() {
        ArrayList<PictureLoader.PictureEntry> r = new ArrayList<>();
        for (PictureLoader.PictureGroup g : groups) {
            for (PictureLoader.PictureEntry e : g.pictures) {
                if (e.isSelected) r.add(e);
            }
        }
        return r;
    }

    // ── Bulk selection ────────────────────────────────────────────────────────

    public void selectAll() {
        // Marks every picture of every group, including those not listed because of the filter,
        // collapse or nearby mode; clearSelection and invertSelection reach the same pictures.
        for (PictureLoader.PictureGroup g : groups) {
            for (PictureLoader.PictureEntry e : g.pictures) {
                e.isSelected = true;
            }
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (PictureLoader.PictureGroup g : groups) {
            for (PictureLoader.PictureEntry e : g.pictures) {
                e.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    public void invertSelection() {
        for (PictureLoader.PictureGroup g : groups) {
            for (PictureLoader.PictureEntry e : g.pictures) {
                e.isSelected = !e.isSelected;
            }
        }
        notifyDataSetChanged();
    }

    public void rebuildItems() {
        items.clear();
        // Nearby mode ignores group boundaries and the collapsed set, and sorts the matches of all
        // groups together.
        if (nearbyOnly) {
            ArrayList<PictureLoader.PictureEntry> matched = new ArrayList<>();
            for (PictureLoader.PictureGroup g : groups) {
                for (PictureLoader.PictureEntry e : g.pictures) {
                    // A show state below 2 means the pin has a key and lies inside the visible map
                    // area.
                    if (getShowState(e) < 2 && matchesFilter(e)) matched.add(e);
                }
            }
            Collections.sort(matched, new NameComparator(this));
            for (PictureLoader.PictureEntry e : matched) {
                GroupHeader item = new GroupHeader();
                item.type = TYPE_PICTURE;
                item.pic = e;
                // Since these rows have no header, headerPos -1 tells onBindHeaderViewHolder to
                // bind nothing, and groupIndex -1 makes getGroup return null.
                item.headerPos = -1;
                item.groupIndex = -1;
                items.add(item);
            }
            notifyDataSetChanged();
            return;
        }
        // Without a filter every group keeps its header, even an empty one; with a filter, groups
        // with no match are left out entirely.
        boolean showAll = filterQuery.isEmpty();
        for (int gIdx = 0; gIdx < groups.size(); gIdx++) {
            PictureLoader.PictureGroup g = groups.get(gIdx);

            ArrayList<PictureLoader.PictureEntry> matched = new ArrayList<>();
            for (PictureLoader.PictureEntry e : g.pictures) {
                if (matchesFilter(e)) matched.add(e);
            }
            if (!showAll && matched.isEmpty()) continue;
            Collections.sort(matched, new NameComparator(this));

            // Taken before the header is added, so the header points at itself and its pictures
            // point back at it. Example: group 0 expanded with two pictures fills rows 0 to 2, all
            // with headerPos 0, and the next header lands at row 3 with headerPos 3.
            int headerFlatIndex = items.size();

            GroupHeader header = new GroupHeader();
            header.type = TYPE_HEADER;
            header.header = g.header;
            header.headerPos = headerFlatIndex;
            header.groupIndex = gIdx;
            items.add(header);

            // Collapsed state only applies when no filter is active.
            if (showAll && collapsed.contains(g.header != null ? g.header : "")) continue;

            for (PictureLoader.PictureEntry e : matched) {
                GroupHeader pic = new GroupHeader();
                pic.type = TYPE_PICTURE;
                pic.pic = e;
                pic.headerPos = headerFlatIndex;
                pic.groupIndex = gIdx;
                items.add(pic);
            }
        }
        notifyDataSetChanged();
    }

    /** Direct match against the picture name or the user-overridden ICAO (or
     *  pin default ICAO if no per-user value). */
    public boolean matchesFilter(PictureLoader.PictureEntry e) {
        if (filterQuery.isEmpty()) return true;
        // Case-insensitive substring match using the default locale: the query lk matches a name
        // or ICAO code LKPR.
        String q = filterQuery.toLowerCase();
        if (e.name != null && e.name.toLowerCase().contains(q)) return true;
        OverrideStore.Override ov = ((MapOverlaysFragment) listener).getMapOverlayOverride(e.key);
        // An override ICAO wins over the pin's default; with neither, the empty string never
        // matches.
        String icao = (ov != null && ov.icaoCode != null) ? ov.icaoCode
                : (e.defIcao != null ? e.defIcao : "");
        return !icao.isEmpty() && icao.toLowerCase().contains(q);
    }

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public int getItemViewType(int position) {
        // The row type decides which holder onCreateViewHolder builds, header or picture.
        return items.get(position).type;
    }

    @Override
    public int getHeaderPositionForItem(int position) {
        // The sticky-header library calls this to find which header row to pin above a position.
        return items.get(position).headerPos;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Sticky headers reuse the same binding as list headers; rows without a header have none.
        if (position < 0) return;
        onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Sticky headers use the same header layout and holder as list headers.
        return onCreateViewHolder(parent, TYPE_HEADER);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type other than TYPE_HEADER gets a picture row.
        if (viewType == TYPE_HEADER) {
            View v = inflater.inflate(R.layout.row_map_overlay_header, parent, false);
            return new HeaderViewHolder(this, v);
        }
        View v = inflater.inflate(R.layout.row_map_overlay_item, parent, false);
        return new PictureViewHolder(this, v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupHeader item = items.get(position);
        try {
            // The casts hold because onCreateViewHolder gave each row type its matching holder.
            if (item.type == TYPE_HEADER) {
                ((HeaderViewHolder) holder).bind(item);
                return;
            }
            ((PictureViewHolder) holder).bind(item.pic);
        } catch (Exception ex) {
            // A failing bind is printed and dropped so the rest of the list still shows.
            ex.printStackTrace();
        }
    }
}

/*
 * Builds the map overlay tab. It inflates the layout and wires a master switch, a search box, a
 * nearby-only toggle and a list backed by MapOverlayAdapter, which is fed from the pager's overlay
 * catalog and in-area keys. Per-picture overrides live in the pager's mapOverlayOverrides map, and
 * this fragment is the listener passed to every MapOverlayEditDialog it opens. Batch writes go
 * through applyMapOverlayOverrides, which routes each entry through setMapOverlayOverride. Edit
 * requests use the adapter's current selection and fall back to the single given picture when
 * nothing is selected.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.AdapterHost;
import gps.ils.vor.glasscockpit.adapters.MapOverlayAdapter;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MapOverlayEditDialog;
import gps.ils.vor.glasscockpit.dialogs.MapOverlayEditListener;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.SearchView;
import app.overlay.OverrideStore;
import app.overlay.PictureLoader;
import com.shuhart.stickyheader.StickyHeaderItemDecorator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment shown on the "Map Overlays" tab in {@link ScreenCustomizePager}.
 * Provides a master on/off switch and a list of
 * {@link PictureLoader.PictureGroup map overlays} with per-overlay overrides.
 */
public class MapOverlaysFragment extends BaseCustomizeFragment
                              implements AdapterHost, MapOverlayEditListener {

    /**
     * root stays null until onCreateView runs; refreshControls returns early while it is null.
     */
    private View root = null;
    /**
     * Created in onCreateView, so the methods below that use it check for null first.
     */
    private MapOverlayAdapter adapter = null;

    /** "Show nearby only" filter state. */
    private boolean nearbyOnly = false;

    public static MapOverlayAdapter getAdapter(MapOverlaysFragment fragment) {
        return fragment.adapter;
    }

    /**
     * setNearbyOnly only flips the flag. The button color changes only when updateNearbyButton is
     * called afterwards.
     */
    public static boolean isNearbyOnly(MapOverlaysFragment fragment) {
        return fragment.nearbyOnly;
    }

    public static void setNearbyOnly(MapOverlaysFragment fragment, boolean nearbyOnly) {
        fragment.nearbyOnly = nearbyOnly;
    }

    /** Get the stored override for a map overlay key, or null if there is none. */
    public final OverrideStore.Override getMapOverlayOverride(String overlayKey) {
        ScreenCustomizePager act = (ScreenCustomizePager)requireActivity();
        if (act == null) return null;
        // Returns null for a key with no entry. This includes overrides that setMapOverlayOverride
        // removed because every field was null.
        return act.mapOverlayOverrides.get(overlayKey);
    }

    /** Apply a batch of override changes back to the activity state (from the edit dialog). */
    public final void applyMapOverlayOverrides(HashMap<String, OverrideStore.Override> batch) {
        // Each entry goes through setMapOverlayOverride, so a null or all-null override deletes
        // its key instead of being stored.
        for (Map.Entry<String, OverrideStore.Override> e : batch.entrySet()) {
            setMapOverlayOverride(e.getKey(), e.getValue());
        }
        // Clearing the selection after the batch means the next action starts with nothing
        // selected.
        if (adapter != null) adapter.clearSelection();
    }

    /** Opens the edit dialog for all pictures of one overlay group. */
    public final void showPictures(PictureLoader.PictureGroup group) {
        ScreenCustomizePager act = (ScreenCustomizePager)requireActivity();
        if (act == null || act.isFinishing()) return;
        // Nothing opens for a null group or a group without pictures.
        if (group == null || group.pictures.isEmpty()) return;
        // The pictures are copied into a new ArrayList, which the dialog receives in place of the
        // group's collection.
        ArrayList<PictureLoader.PictureEntry> files =
            new ArrayList<PictureLoader.PictureEntry>(group.pictures);
        // The group's header is passed here, whereas showPictureList passes null.
        MapOverlayEditDialog dialog = new MapOverlayEditDialog(act, files, this, act.hideUi, group.header);
        dialog.show();
    }

    /** Shows the map overlays menu. */
    public final void showOverlayMenu() {
        ScreenCustomizePager act = (ScreenCustomizePager)requireActivity();
        // The menu is skipped before the list exists, or while any ListDialog is already open, so
        // a second menu does not open over the first.
        if (act == null || adapter == null || ListDialog.isAnyOpen()) return;
        AppUtils.playLongTapFeedback(act, 100);

        ContextMenuBuilder mb = new ContextMenuBuilder(act);
        mb.setType(ContextMenuBuilder.ICON_TOP);
        mb.setColumns(2, 2);
        // The dialog is built only when the menu resource loads and yields at least one item.
        if (mb.loadMenu (R.menu.map_overlays_menu) && mb.getItemCount() > 0) {
            int cnt = adapter.countSelected();
            // Invert selection is enabled only while at least one overlay is selected; with zero
            // selected it is disabled.
            mb.findItemById (R.id.invertSelection).enabled = cnt > 0;
            // Menu choices go to SelectionMenuListener, and dismissal goes to
            // NoOpFrameDialogCallback.
            ListDialog dialog = new ListDialog(act, mb, -1,
                    /*listener*/ new SelectionMenuListener(this),
                    new NoOpFrameDialogCallback(this),
                    act.hideUi);
            dialog.setStyle(1);
            if (!act.isFinishing()) dialog.show();
        }
    }

    /**
     * Opens the edit dialog for the selected pictures, or for the given picture
     * when nothing is selected.
     */
    public final void showMenuForItem (PictureLoader.PictureEntry pe) {
        // With no adapter the batch is empty and falls to the single-picture branch. For example,
        // with three pictures selected those three are edited whatever pe is; with none selected,
        // only pe is edited.
        ArrayList<PictureLoader.PictureEntry> batch = (adapter != null) ? adapter.getSelectedPictures() : new ArrayList<PictureLoader.PictureEntry>();
        if (!batch.isEmpty()) {
            showPictureList(batch);
        } else {
            ArrayList<PictureLoader.PictureEntry> single = new ArrayList<PictureLoader.PictureEntry>();
            single.add(pe);
            showPictureList(single);
        }
    }

    /** Opens the edit dialog for the given pictures, without a group header. */
    public final void showPictureList(ArrayList<PictureLoader.PictureEntry> targets) {
        ScreenCustomizePager act = (ScreenCustomizePager)requireActivity();
        // An empty target list opens nothing.
        if (act == null || act.isFinishing() || targets.isEmpty())
            return;
        new MapOverlayEditDialog (act, targets, this, act.hideUi, null).show();
    }

    /** Store an override for a picture key; an empty or null override removes it. */
    public final void setMapOverlayOverride(String key, OverrideStore.Override o) {
        ScreenCustomizePager act = (ScreenCustomizePager)requireActivity();
        if (act == null) return;
        // An override counts as empty when show, minZoom, maxZoom, opacity and icaoCode are all
        // null, and an empty override is removed rather than stored. For example, an override with
        // only opacity set is kept, but once opacity is cleared too the key is dropped.
        if (o == null || (o.show == null && o.minZoom == null && o.maxZoom == null && o.opacity == null && o.icaoCode == null))
            act.mapOverlayOverrides.remove(key);
        else
            act.mapOverlayOverrides.put(key, o);
    }

    /** Recolor the nearbyOnlyButton to reflect current state. */
    public final void updateNearbyButton(ImageButton ib) {
        Context ctx = ib.getContext();
        // The selected-text color shows the filter as on, and white shows it as off.
        int color = nearbyOnly ? ctx.getColor(R.color.textview_text_selected) : ctx.getColor(R.color.white);
        ib.setColorFilter(color);
    }

    // --- Lifecycle ---

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned to the fragment framework, which
        // attaches it.
        root = inflater.inflate(R.layout.frag_screen_customize_map_overlays, container, false);

        SwitchCompat mainSwitch = root.findViewById(R.id.mapOverlaysMainSwitch);
        mainSwitch.setOnClickListener(new MapOverlaysSwitchListener(this));

        RecyclerView listView = root.findViewById(R.id.mapOverlayList);
        listView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter gets the pager's overlay catalog and this fragment as its AdapterHost.
        adapter = new MapOverlayAdapter(requireContext(),
            ((ScreenCustomizePager)requireActivity()).mapOverlayCatalog, this);
        // In-area keys are set only here; refreshControls later replaces the groups but not these
        // keys.
        adapter.setInAreaKeys(((ScreenCustomizePager)requireActivity()).mapOverlayInAreaKeys);
        listView.setAdapter(adapter);

        // Search filter
        SearchView sv = root.findViewById(R.id.searchView);
        sv.setCallbacks(new SearchTextListener(this, sv), false);

        // "Show nearby only" toggle
        ImageButton nearbyBtn = root.findViewById(R.id.nearbyOnlyButton);
        nearbyBtn.setOnClickListener(new NearbyToggleClickListener(this, nearbyBtn));
        // The button is colored at once, so it matches nearbyOnly even when the view is rebuilt
        // while the flag is already true.
        updateNearbyButton(nearbyBtn);

        // The same adapter also feeds the sticky header decorator, and swiping uses the icon width
        // ratio that SwipeHelper reports for the pager.
        StickyHeaderItemDecorator att = new StickyHeaderItemDecorator(adapter);
        att.attachToRecyclerView (listView);
        com.github.ygngy.multiswipe.MultiSwipeAdapterKt.multiSwiping(listView, null, false, true,
                SwipeHelper.getSwipeIconWidthRatio((ScreenCustomizePager)requireActivity()));

        // This runs last because refreshControls needs root set; it syncs the switch and the list
        // groups with the pager.
        refreshControls();
        return root;
    }

    @Override
    public final void refreshControls() {
        if (root == null) return;
        // getActivity is used rather than requireActivity, so a detached fragment returns quietly
        // instead of throwing.
        ScreenCustomizePager act = (ScreenCustomizePager)getActivity();
        if (act == null) return;

        SwitchCompat mainSwitch = root.findViewById(R.id.mapOverlaysMainSwitch);
        mainSwitch.setChecked(act.mapOverlaysMasterSwitch);

        // The groups are reloaded from the pager's catalog on every refresh.
        if (adapter != null) adapter.setGroups(act.mapOverlayCatalog);
    }
}

/*
 * Edits display settings (show flag, min and max zoom, opacity, ICAO code) for one or several map
 * overlay pictures and hands the result to the overlays fragment as per-picture overrides.
 * onCreate seeds the form from the first picture's saved override, falling back to its defaults,
 * and decides whether the ICAO row is shown. The zoom picker fills the zoom fields through a list
 * dialog. saveAndDismiss turns the form into an override map that keeps only values differing from
 * each picture's defaults, then closes the dialog. With more than one picture, both the seeding
 * and the fields written change.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.customize.MapOverlaysFragment;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.opengl.MapZoom;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import app.overlay.OverrideStore;
import app.overlay.PictureLoader;
import gps.ils.vor.glasscockpit.tools.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MapOverlayEditDialog extends Dialog {

    /**
     * Highest zoom order passed to MapZoom.getZoomLabels when building the picker list.
     */
    private static final int MAX_ZOOM_ORDER = 10;

    /**
     * Pictures being edited; must hold at least one entry, since onCreate reads element 0.
     */
    private final List<PictureLoader.PictureEntry> pictures;
    private final MapOverlaysFragment host;
    private final boolean batch;
    private final boolean hideUi;
    private final String titleOverride;

    private EditText editMinZoom;
    private EditText editMaxZoom;
    private EditText editOpacity;
    private EditText editIcao;
    private SwitchCompat editShow;

    /**
     * The pf fields keep the values the form was seeded with; batch saving compares against them
     * to tell which fields the user changed.
     */
    private boolean pfShow;
    private String pfMinZoom;
    private String pfMaxZoom;
    private int pfOpacity;
    private String pfIcao;
    /**
     * Stays true for a single picture; when false, the ICAO row is hidden and saving leaves every
     * picture's ICAO override as it was.
     */
    private boolean icaoEditable = true;

    public MapOverlayEditDialog(ScreenCustomizePager screenCustomizePager,
                                ArrayList<PictureLoader.PictureEntry> pics,
                                MapOverlaysFragment host,
                                boolean requestHideUI, String title) {
        super(screenCustomizePager);
        pictures = pics;
        this.host = host;
        // Two or more pictures switch on batch mode; a single picture edits that picture alone.
        batch = pictures.size() > 1;
        hideUi = requestHideUI;
        titleOverride = title;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_map_overlay_edit);

        // The form is seeded from the first picture only, even in batch mode.
        PictureLoader.PictureEntry first = pictures.get(0);
        OverrideStore.Override saved = ((MapOverlaysFragment) host).getMapOverlayOverride(first.key);
        // Each field prefers the saved override and falls back to the picture's default; null
        // default strings become empty strings for the text fields.
        if (saved!=null && saved.show!=null) pfShow = saved.show; else pfShow = first.defShow;
        if (saved!=null && saved.minZoom!=null) pfMinZoom = saved.minZoom; else pfMinZoom = first.defMinZoom==null?"":first.defMinZoom;
        if (saved!=null && saved.maxZoom!=null) pfMaxZoom = saved.maxZoom; else pfMaxZoom = first.defMaxZoom==null?"":first.defMaxZoom;
        if (saved!=null && saved.opacity!=null) pfOpacity = saved.opacity; else pfOpacity = first.defOpacity;
        if (saved!=null && saved.icaoCode!=null) pfIcao = saved.icaoCode; else pfIcao = first.defIcao==null?"":first.defIcao;

        TitleBarView tb = findViewById(R.id.titleBar);
        String name = titleOverride;
        if (name == null)
            name = batch? (pictures.size()+" "+getContext().getResources().getQuantityString(R.plurals.plural_picture,pictures.size())) : first.name;
        tb.setName(name);
        tb.setListener(new OverlayTitleBarListener(this));

        editShow = ((SwitchCompat)findViewById(R.id.editShow));
        editMinZoom = ((EditText)findViewById(R.id.editMinZoom));
        editMaxZoom = ((EditText)findViewById(R.id.editMaxZoom));
        editOpacity = ((EditText)findViewById(R.id.editOpacity));
        editIcao = ((EditText)findViewById(R.id.editIcao));

        editShow.setChecked(pfShow);
        editMinZoom.setText(pfMinZoom);
        editMaxZoom.setText(pfMaxZoom);
        editOpacity.setText(String.valueOf(pfOpacity));
        editIcao.setText(pfIcao);
        editIcao.setTextColor(getContext().getColor(R.color.icao_code));

        // The ICAO code can only be edited in batch mode when all pictures share the same one
        if (batch) {
            String firstIcao = null;
            boolean allSame = true;
            for (PictureLoader.PictureEntry pe : pictures) {
                OverrideStore.Override ov = ((MapOverlaysFragment) host).getMapOverlayOverride(pe.key);
                // Effective code per picture is the override if set, else the default with null as
                // empty, the same rule used to seed pfIcao.
                String cur = (ov!=null && ov.icaoCode!=null)? ov.icaoCode : (pe.defIcao==null?"":pe.defIcao);
                // Stops at the first mismatch; codes A, A, B end with allSame false.
                if (firstIcao==null) firstIcao = cur;
                else if (!firstIcao.equals(cur)) { allSame = false; break; }
            }
            icaoEditable = allSame;
        }

        View icaoRow = findViewById(R.id.icaoRow);
        // The null check lets a layout without an ICAO row skip the visibility change.
        if (icaoRow != null) icaoRow.setVisibility(icaoEditable? View.VISIBLE : View.GONE);

        TextView fileName = findViewById(R.id.pictureFileName);
        // Only a single picture with a known PNG path shows its file name; batch mode or a null
        // path hides the label.
        if (!batch && first.absPngPath !=null) {
            String bn = new File(first.absPngPath).getName();
            fileName.setText(bn);
            fileName.setVisibility(View.VISIBLE);
        } else {
            fileName.setVisibility(View.GONE);
        }

        editMinZoom.setOnClickListener(new MinZoomClickListener(this));
        editMaxZoom.setOnClickListener(new MaxZoomClickListener(this));
    }

    // Returns the text, or null when it is empty or parses to the same zoom as the default
    public static String valueIfChanged(String text, String dflt, boolean isMinZoom) {
        String cleaned = text.isEmpty()? null : text;
        if (cleaned == null) return null;
        // Both sides are parsed with the same first argument, Integer.MIN_VALUE, and the same
        // min/max flag, so text whose parsed zoom equals the default's yields null.
        int newParsed = MapZoom.parseZoomRadius(Integer.MIN_VALUE, cleaned, isMinZoom);
        int oldParsed = MapZoom.parseZoomRadius(Integer.MIN_VALUE, dflt, isMinZoom);
        if (newParsed == oldParsed) return null;
        return cleaned;
    }

    public static void showZoomPicker(final MapOverlayEditDialog dlg, final EditText edit, boolean minZoom, int titleRes) {
        String[] items = MapZoom.getZoomLabels(MAX_ZOOM_ORDER);
        // The field's current text is parsed with -1 as first argument, and the result is treated
        // as an index into the label list.
        int selected = MapZoom.parseZoomRadius(-1, edit.getText().toString(), minZoom);

        ContextMenuBuilder builder = new ContextMenuBuilder(dlg.getContext());
        builder.setColumns(1, 2);
        builder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        builder.setRootTitle(dlg.getContext().getString(titleRes));
        for (int i=0 ; i<items.length ; i++) {
            // Each item's id is its index i; the item whose index equals the parsed value is
            // preselected, and if none matches, no item is.
            MenuItem li = builder.addItem(items[i], i, -1, -1, "");
            if (i == selected) li.selected = true;
        }
        // Selections go to a listener given the label array and the field to fill; the dialog's
        // hideUi flag is passed through.
        ListDialog ld = new ListDialog(dlg.getContext(), builder, -1,
                new ResolutionSelectListener(dlg, items, edit),
                new OverlayListNoOpCallback(dlg),
                dlg.hideUi);
        ld.setMode(ListDialog.SHOW_ALWAYS);
        // The list opens only while this dialog is still on screen.
        if (dlg.isShowing()) ld.show();
    }

    public static void saveAndDismiss(MapOverlayEditDialog s) {
        boolean newShow = s.editShow.isChecked();
        String newMinZoom = ListUtils.text(s.editMinZoom);
        String newMaxZoom = ListUtils.text(s.editMaxZoom);
        String opacityStr = s.editOpacity.getText().toString();
        int newOpacity;
        // Opacity is trimmed, parsed and clamped to 0..100, so 150 becomes 100 and -5 becomes 0;
        // text that fails to parse, such as an empty field, keeps the seeded value.
        try { newOpacity = Integer.parseInt(opacityStr.trim()); if (newOpacity<0) newOpacity=0; if (newOpacity>100) newOpacity=100; } catch (Exception e) { newOpacity = s.pfOpacity; }
        String newIcao = ListUtils.text(s.editIcao);

        HashMap<String, OverrideStore.Override> overrides = new HashMap<>();
        for (PictureLoader.PictureEntry pe : s.pictures) {
            OverrideStore.Override ov;
            // Single-picture mode builds the override from scratch, setting a field only where the
            // new value differs from that picture's default, so matching values leave the field
            // unset.
            if (!s.batch) {
                ov = new OverrideStore.Override();
                if (newShow != pe.defShow) ov.show = newShow;
                ov.minZoom = valueIfChanged(newMinZoom, pe.defMinZoom, true);
                ov.maxZoom = valueIfChanged(newMaxZoom, pe.defMaxZoom, false);
                if (newOpacity != pe.defOpacity) ov.opacity = newOpacity;
                // A null default ICAO counts as empty; a null default with an empty field sets no
                // ICAO override.
                String cur = pe.defIcao==null?"":pe.defIcao;
                if (!newIcao.equals(cur)) ov.icaoCode = newIcao;
            } else {
                // In batch mode only the values the user actually changed are applied to each picture
                OverrideStore.Override existing = ((MapOverlaysFragment) s.host).getMapOverlayOverride(pe.key);
                ov = new OverrideStore.Override();
                // Copying the existing override keeps the saved values of fields the user left
                // alone.
                if (existing != null) {
                    ov.show = existing.show;
                    ov.minZoom = existing.minZoom;
                    ov.maxZoom = existing.maxZoom;
                    ov.opacity = existing.opacity;
                    ov.icaoCode = existing.icaoCode;
                }
                // A field counts as changed only if it differs from its seeded value; a changed
                // value equal to this picture's own default is stored as null, so no override is
                // kept for it.
                if (newShow != s.pfShow) ov.show = newShow==pe.defShow? null : newShow;
                String cMin = s.pfMinZoom;
                // Zoom changes are detected on parsed values against the seeded text; if the user
                // leaves the zoom as seeded, each picture keeps its own min zoom override.
                if (MapZoom.parseZoomRadius(Integer.MIN_VALUE, newMinZoom, true) != MapZoom.parseZoomRadius(Integer.MIN_VALUE, cMin, true)) {
                    ov.minZoom = valueIfChanged(newMinZoom, pe.defMinZoom, true);
                }
                String cMax = s.pfMaxZoom;
                if (MapZoom.parseZoomRadius(Integer.MIN_VALUE, newMaxZoom, false) != MapZoom.parseZoomRadius(Integer.MIN_VALUE, cMax, false)) {
                    ov.maxZoom = valueIfChanged(newMaxZoom, pe.defMaxZoom, false);
                }
                if (newOpacity != s.pfOpacity) ov.opacity = newOpacity==pe.defOpacity? null : newOpacity;
                // ICAO is written only when the row was editable and the text differs from the
                // seeded code.
                if (s.icaoEditable && !newIcao.equals(s.pfIcao)) {
                    String cur = pe.defIcao==null?"":pe.defIcao;
                    ov.icaoCode = newIcao.equals(cur)? null : newIcao;
                }
            }
            // Every picture gets an entry, even an override with no fields set, and the whole map
            // is applied in one call.
            overrides.put(pe.key, ov);
        }
        ((MapOverlaysFragment) s.host).applyMapOverlayOverrides(overrides);
        // Any exception from dismiss is ignored; the overrides were already applied by then.
        try { s.dismiss(); } catch (Exception e) {}
    }

    /**
     * Static accessors give code outside the class access to the private zoom fields.
     */
    public static EditText getEditMaxZoom(MapOverlayEditDialog mapOverlayEditDialog) {
        return mapOverlayEditDialog.editMaxZoom;
    }

    public static EditText getEditMinZoom(MapOverlayEditDialog mapOverlayEditDialog) {
        return mapOverlayEditDialog.editMinZoom;
    }
}

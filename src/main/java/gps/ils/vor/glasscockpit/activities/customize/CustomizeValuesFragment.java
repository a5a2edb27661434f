/*
 * Builds the editor where each value button of a cockpit display gets a value type and a colored
 * outline from a palette, plus grid sizing controls for the map screen. onCreateView picks a
 * layout and button-id array from the host ScreenCustomizePager's screenDisplaying and landscape
 * fields, attaches a listener object to each control it finds, then calls refreshControls.
 * refreshControls copies the activity's current settings (labelsList, compassLabels, color slots,
 * palette, sizes) back into the views. The settings live in fields of the activity, while the
 * fragment holds only view state: the root view, the button-id array in use, the button waiting
 * for a swap and the selected palette slot. Static helpers take the fragment as an argument,
 * giving separate listener classes access to that private state.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alanvan.segmented_control.SegmentedControlButton;
import com.alanvan.segmented_control.SegmentedControlGroup;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public class CustomizeValuesFragment extends BaseCustomizeFragment {

    private View root = null;
    /**
     * Replaced in onCreateView. Position i in this array is the index into screen.labelsList and
     * screen.labelColorSlots, so the order of ids decides which setting each button edits.
     */
    private int[] btnIds = BTN_IDS_MAP;
    private boolean stackedLabels = false;
    
    /**
     * Twenty-four map buttons. updateLandscapeButtonVisibility relies on this order: indexes 8 to
     * 11 are paired with 20 to 23 (i + 12), and 12 to 19 form the second column.
     */
    private static final int[] BTN_IDS_MAP = {
        R.id.btnmap0, R.id.btnmap1, R.id.btnmap2, R.id.btnmap3,
        R.id.btnmap4, R.id.btnmap5, R.id.btnmap6, R.id.btnmap7,
        R.id.btnmap8, R.id.btnmap9, R.id.btnmap10, R.id.btnmap11,
        R.id.btnmap12, R.id.btnmap13, R.id.btnmap14, R.id.btnmap15,
        R.id.btnmap16, R.id.btnmap17, R.id.btnmap18, R.id.btnmap19,
        R.id.btnmap20, R.id.btnmap21, R.id.btnmap22, R.id.btnmap23 };
    /**
     * Three left/right pairs, with left and right alternating, so even indexes are left buttons
     * and odd ones right.
     */
    private static final int[] BTN_IDS_LEFT_RIGHT = {
        R.id.left0, R.id.right0, R.id.left1, R.id.right1, R.id.left2, R.id.right2 };
    private static final int[] BTN_IDS_ILS_LAND = {
        R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5 };
    /**
     * Five left/right pairs in the same alternating order as BTN_IDS_LEFT_RIGHT.
     */
    private static final int[] BTN_IDS_SMALL = {
        R.id.left0, R.id.right0, R.id.left1, R.id.right1, R.id.left2, R.id.right2,
        R.id.left3, R.id.right3, R.id.left4, R.id.right4 };

    /** Segment IDs for landscape rows control (order = row count - 8) */
    private static final int[] LANDSCAPE_ROW_SEGMENT_IDS =
        { R.id.landscapeRows8, R.id.landscapeRows9, R.id.landscapeRows10, R.id.landscapeRows11, R.id.landscapeRows12 };

    /** Palette slot view IDs */
    private static final int[] PALETTE_IDS = {
        R.id.paletteSlot0, R.id.paletteSlot1, R.id.paletteSlot2, R.id.paletteSlot3,
        R.id.paletteSlot4, R.id.paletteSlot5, R.id.paletteSlot6, R.id.paletteSlot7,
        R.id.paletteSlot8, R.id.paletteSlot9 };

    /**
     * Kept at -2, distinct from -1: updatePaletteColors outlines the default swatch when
     * selectedSlot is -1, and applyButtonBackground draws any negative slot as a plain button.
     */
    private static final int SLOT_NOT_SELECTED = -2;
    /**
     * -1 can never be a button index, so it safely marks that no swap is pending.
     */
    private static final int SWAP_NONE = -1;
    private int selectedSlot = SLOT_NOT_SELECTED;  // palette slot to affect, -2 = none
    private int swapSourceIndex = SWAP_NONE;       // button index waiting to swap, -1 = none

    /**
     * Chooses the layout and button ids, wires listeners, then fills the controls from the
     * activity's settings.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a ScreenCustomizePager, otherwise this cast throws.
        ScreenCustomizePager screen = (ScreenCustomizePager) requireActivity();
        int layout;
        // Select layout based on screen type
        switch (screen.screenDisplaying) {
            // ILS screen: landscape uses six single buttons, portrait uses three left/right pairs.
            case 0:
                btnIds = screen.landscape ? BTN_IDS_ILS_LAND : BTN_IDS_LEFT_RIGHT;
                layout = R.layout.frag_screen_customize_values_ils;
                break;
            case 1:
                btnIds = BTN_IDS_LEFT_RIGHT;
                layout = R.layout.frag_screen_customize_values_terrain;
                break;
            case 2:
                btnIds = BTN_IDS_SMALL;
                layout = R.layout.frag_screen_customize_values_small;
                break;
            default:  // MAP
                btnIds = BTN_IDS_MAP;
                layout = R.layout.frag_screen_customize_values;
        }
        // Portrait labels put the description on a second line below the abbreviation; landscape
        // keeps both on one line.
        stackedLabels = !screen.landscape;
        root = inflater.inflate(layout, container, false);

        // Button listeners
        for (int i=0; i<btnIds.length; ++i) {
            // Ids missing from the inflated layout are skipped, but the index i is still used, so
            // a button keeps its slot number even if earlier ids are absent.
            Button b = root.findViewById(btnIds[i]);
            if (b != null) {
                // Tap and long tap share the same index, so both act on the same labelsList entry.
                b.setOnClickListener(new LabelSlotClickListener(this, i));
                b.setOnLongClickListener(new ButtonLongClickListener(this, i));
            }
        }
        // Compass and TRK values
        root.findViewById(R.id.valueCompassTop).setOnClickListener(new CompassTopClickListener(this));
        // Unlike the other views, both compass views are used without a null check, so each of the
        // four layouts must define them.
        root.findViewById(R.id.valueCompassBottom).setOnClickListener(new CompassBottomClickListener(this));
        Button trkLabel = root.findViewById(R.id.valueTrk);
        if (trkLabel != null)
            trkLabel.setOnClickListener(new TrkLabelClickListener(this));

        // Portrait rows segmented control (MAP only)
        SegmentedControlGroup portraitRows = root.findViewById(R.id.portraitRowsSegment);
        // Present only in the map layout, so these lookups return null on the other screens.
        if (portraitRows != null)
            portraitRows.setOnSelectedOptionChangeCallback(new PortraitRowNumListener(this));
        // Landscape rows/columns segmented controls (MAP only)
        SegmentedControlGroup landscapeRowsSeg = root.findViewById(R.id.landscapeRowsSegment);
        if (landscapeRowsSeg != null)
            landscapeRowsSeg.setOnSelectedOptionChangeCallback(new LandscapeRowNumListener(this));
        SegmentedControlGroup landscapeColumnsSeg = root.findViewById(R.id.landscapeColumnsSegment);
        if (landscapeColumnsSeg != null)
            landscapeColumnsSeg.setOnSelectedOptionChangeCallback(new ColumnCountListener(this));

        // Size sliders (MAP only)
        SeekBar rowHeightSeek = root.findViewById(R.id.rowHeightSeek);
        if (rowHeightSeek != null)
            rowHeightSeek.setOnSeekBarChangeListener(new GridSizeSeekListener(this, R.id.rowHeightValue, true));
        SeekBar columnWidthSeek = root.findViewById(R.id.columnWidthSeek);
        if (columnWidthSeek != null)
            columnWidthSeek.setOnSeekBarChangeListener(new GridSizeSeekListener(this, R.id.columnWidthValue, false));
        SeekBar lineWidthSeek = root.findViewById(R.id.lineWidthSeek);
        if (lineWidthSeek != null)
            lineWidthSeek.setOnSeekBarChangeListener(new GroupLineWidthSeekListener(this));

        // Palette color slots
        boolean allSlotsFound = true;
        // Stops at the first missing slot. Slots before it keep their listeners, and the default
        // swatch below is not wired.
        for (int i=0; i<PALETTE_IDS.length; ++i) {
            View slot = root.findViewById(PALETTE_IDS[i]);
            if (slot == null) {
                allSlotsFound = false;
                break;
            }
            slot.setOnClickListener(new SlotClickListener(this, i));
            slot.setOnLongClickListener(new PaletteColorLongClickListener(this, i));
        }
        // Default palette swatch, only when every slot is present
        if (allSlotsFound) {
            View paletteDefault = root.findViewById(R.id.paletteDefault);
            if (paletteDefault != null)
                paletteDefault.setOnClickListener(new ResetClickListener(this));
        }
        // Group design button
        View groupDesign = root.findViewById(R.id.groupDesign);
        if (groupDesign != null)
            groupDesign.setOnClickListener(new GroupDesignClickListener(this));
        // Cutout drawing switch
        SwitchCompat drawOverCutout = root.findViewById(R.id.drawOverCutout);
        if (drawOverCutout != null)
            drawOverCutout.setOnClickListener(new CutoutToggleListener(this));

        // root is assigned before this call because refreshControls returns early while root is
        // null.
        refreshControls();
        return root;
    }

    /**
     * Pushes every setting from the activity into the views; safe to call before the view exists.
     */
    @Override
    public final void refreshControls() {
        if (root == null) return;
        ScreenCustomizePager screen = (ScreenCustomizePager) requireActivity();
        updateAllButtons();
        // Compass and TRK value labels
        setButtonLabel((Button) root.findViewById(R.id.valueCompassTop), screen.compassLabels[0]);
        setButtonLabel((Button) root.findViewById(R.id.valueCompassBottom), screen.compassLabels[1]);
        Button trkLabel = root.findViewById(R.id.valueTrk);
        if (trkLabel != null) setButtonLabel(trkLabel, screen.trkLabel);
        // Palette section
        updatePaletteColors();
        updateDesignLabel(screen.groupDesign);
        updateLineWidthSeek(screen.groupLineWidthPct);
        // Cutout drawing switch
        SwitchCompat drawOverCutout = root.findViewById(R.id.drawOverCutout);
        if (drawOverCutout != null) drawOverCutout.setChecked(screen.drawOverCutout);
        // Portrait/landscape row and column controls (MAP only)
        if (screen.screenDisplaying == 3) {
            updateSizeSeekBars();
            if (screen.landscape) {
                ((SegmentedControlGroup)root.findViewById(R.id.landscapeRowsSegment)).setSelectedIndex(screen.landscapeRowNum - 8, false);
                ((SegmentedControlGroup)root.findViewById(R.id.landscapeColumnsSegment)).setSelectedIndex(screen.landscapeColumnNum - 1, false);
                updateLandscapeRowColors(screen.landscapeRowNum);
                updateLandscapeColumnColors(screen.landscapeColumnNum);
                updateLandscapeButtonVisibility(screen.landscapeRowNum, screen.landscapeColumnNum);
            } else {
                ((SegmentedControlGroup)root.findViewById(R.id.portraitRowsSegment)).setSelectedIndex(screen.portraitRowNum - 2, false);
                updatePortraitRowColors(screen.portraitRowNum);
                updateExtraRowLines(screen.portraitRowNum);
            }
        }
    }

    /**
     * Relabels and recolors every present button. It first cancels any pending swap so no button
     * keeps the swap outline after a refresh.
     */
    public final void updateAllButtons() {
        ScreenCustomizePager screen = (ScreenCustomizePager) requireActivity();
        swapSourceIndex = SWAP_NONE;
        for (int i=0; i<btnIds.length; ++i) {
            Button b = root.findViewById(btnIds[i]);
            if (b != null) {
                setButtonLabel(b, screen.labelsList[i]);
                updateButtonColor(b, i);
            }
        }
    }

    /**
     * Type 1001 is the Hide choice. Codes past typeAbrev give an empty label, and other codes
     * render as bold abbreviation plus description, stacked or dashed depending on orientation.
     */
    public final void setButtonLabel(Button b, int type) {
        String text;

        if (type == 1001)
            text = "<b>" + getString(R.string.dialogs_Hide) + "</b>";
        else if (type >= CockpitDisplayRenderer.typeAbrev.length)
            text = "";
        else if (stackedLabels)
            text = "<b>" + CockpitDisplayRenderer.typeAbrev[type] +
                "</b><br>" + CockpitDisplayRenderer.typeDescr[type];
        else
            text = "<b>" + CockpitDisplayRenderer.typeAbrev[type] +
                "</b> - " + CockpitDisplayRenderer.typeDescr[type];
        b.setText(Html.fromHtml(text));
        // The underline flag is set or cleared explicitly because the same Button is relabeled
        // after swaps and refreshes; a flag only ever added would stay on a button after its type
        // changed.
        switch (type) {
            case 36:
            case 37:
            case 38:
            case 45:
            case 69:
            case 70:
            case 100:
            case 101:
            case 102:
            case 103:
                b.setPaintFlags(b.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                break;
            default:
                b.setPaintFlags(b.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        }
    }

    /**
     * Static accessors give listener classes access to the private root and selectedSlot.
     */
    public static View getRoot(CustomizeValuesFragment fragment) {
        return fragment.root;
    }

    public static int getSelectedSlot(CustomizeValuesFragment fragment) {
        return fragment.selectedSlot;
    }

    // Selecting the already selected slot clears the selection
    public static void toggleSelectedSlot(CustomizeValuesFragment fragment, int slot) {
        // With slot 3 selected, tapping 3 gives -2 (none) and tapping 5 gives 5; the palette is
        // then redrawn to move the outline.
        fragment.selectedSlot = slot == fragment.selectedSlot ? SLOT_NOT_SELECTED : slot;
        fragment.updatePaletteColors();
    }

    /**
     * Two-tap swap: the first tap marks button i as source and outlines it, a second tap on the
     * same button cancels, and a tap on another button swaps their value types.
     */
    public static void handleSwapTap(CustomizeValuesFragment fragment, Button b, int i) {
        AppUtils.playLongTapFeedback((ScreenCustomizePager)fragment.requireActivity(), 100);
        ScreenCustomizePager screen = (ScreenCustomizePager)fragment.requireActivity();
        if (fragment.swapSourceIndex == SWAP_NONE) {
            fragment.swapSourceIndex = i;
            fragment.updateButtonColor(b, i);
        } else if (fragment.swapSourceIndex == i) {
            fragment.swapSourceIndex = SWAP_NONE;
            fragment.updateButtonColor(b, i);
        } else {
            // The pending state is cleared before recoloring so neither button keeps the swap
            // outline.
            int source = fragment.swapSourceIndex;
            fragment.swapSourceIndex = SWAP_NONE;
            // Only labelsList entries are exchanged; labelColorSlots stay with their positions, so
            // each button keeps its outline color. Example: source 2 showing type 10 and tap on 5
            // showing type 20 leaves button 2 with 20 and button 5 with 10.
            int temp = screen.labelsList[source];
            screen.labelsList[source] = screen.labelsList[i];
            screen.labelsList[i] = temp;
            // Only the tapped button is passed in, so the source button is found again through
            // btnIds.
            Button sourceBtn = fragment.root.findViewById(fragment.btnIds[source]);
            if (sourceBtn != null) {
                fragment.setButtonLabel(sourceBtn, screen.labelsList[source]);
                fragment.updateButtonColor(sourceBtn, source);
            }
            fragment.setButtonLabel(b, screen.labelsList[i]);
            fragment.updateButtonColor(b, i);
        }
    }
    /**
     * Returns false without changing anything when no slot is selected. Otherwise it stores the
     * slot for that compass value and redraws its outline. A stored -1 from the default swatch
     * draws the plain background.
     */
    public static boolean applySelectedColor(CustomizeValuesFragment fragment, Button b, int compassIdx) {
        ScreenCustomizePager screen = (ScreenCustomizePager)fragment.requireActivity();
        if (fragment.selectedSlot == SLOT_NOT_SELECTED) return false;
        screen.compassColorSlots[compassIdx] = fragment.selectedSlot;
        fragment.updateCompassButtonColor(b, compassIdx);
        return true;
    }

    /**
     * Builds a one-column list of value types in typeCompassOrder, with Hide first on the map
     * screen. The entry equal to the current compassLabels value is marked selected, and each
     * item's id is its type code.
     */
    public static void showLabelDialog(CustomizeValuesFragment fragment, Button b, int compassIdx) {
        ScreenCustomizePager screen = (ScreenCustomizePager)fragment.requireActivity();
        ContextMenuBuilder contextMenu = new ContextMenuBuilder(screen);
        contextMenu.setColumns(1, 1);
        contextMenu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        contextMenu.setRootTitleRes(R.string.OtherMenuHeaders_SelectValue);
        contextMenu.enableHtmlTags();
        if (screen.screenDisplaying == 3) {
            // Hide option (MAP only)
            String label = "<b>" + fragment.getString(R.string.dialogs_Hide) + "</b>";
            // 1001 is the same Hide code that setButtonLabel renders as the Hide text.
            MenuItem item = contextMenu.addItem(label, 1001, -1, -1, "");
            if (screen.compassLabels[compassIdx] == 1001)
                item.selected = true;
        }
        for (int i=0; i<CockpitDisplayRenderer.typeCompassOrder.length; ++i) {
            String label = getTypeLabel(CockpitDisplayRenderer.typeCompassOrder[i]);
            MenuItem item = contextMenu.addItem(label, CockpitDisplayRenderer.typeCompassOrder[i], -1, -1, "");
            if (CockpitDisplayRenderer.typeCompassOrder[i] == screen.compassLabels[compassIdx])
                item.selected = true;
        }
        ListDialog dlg = new ListDialog(screen, contextMenu, -1,
            new CompassLabelListener(fragment, screen, compassIdx, b),
            new CompassDismissCallback(fragment), screen.hideUi);
        dlg.setMode(ListDialog.SHOW_ALWAYS);
        // The dialog is not shown when the activity is already finishing.
        if (!screen.isFinishing())
            dlg.show();
    }

    /**
     * Does nothing while the palette or slot array is missing, or when i is past labelColorSlots.
     * Design 0 forces a plain button, though the pending swap source is still outlined.
     */
    public final void updateButtonColor(Button b, int i) {
        ScreenCustomizePager screen = (ScreenCustomizePager) requireActivity();
        if (screen.labelColorSlots == null || screen.mapPalette == null || i >= screen.labelColorSlots.length) return;
        // Example: with a nonzero design and labelColorSlots[4] = 2, button 4 gets the outline
        // color of mapPalette[2].
        int slot = screen.groupDesign == 0 ? -1 : screen.labelColorSlots[i];
        applyButtonBackground(b, slot, i == swapSourceIndex);
    }

    /**
     * Same as updateButtonColor for the two compass values, which never take part in swaps.
     */
    public final void updateCompassButtonColor(Button b, int compassIdx) {
        ScreenCustomizePager screen = (ScreenCustomizePager) requireActivity();
        if (screen.mapPalette == null) return;
        int slot = screen.groupDesign == 0 ? -1 : screen.compassColorSlots[compassIdx];
        applyButtonBackground(b, slot, false);
    }

    /**
     * Always uses the one-line "abbreviation - description" form, whatever the orientation;
     * unknown codes give an empty string.
     */
    public static String getTypeLabel(int type) {
        if (type >= CockpitDisplayRenderer.typeAbrev.length)
            return "";
        return "<b>" + CockpitDisplayRenderer.typeAbrev[type] + "</b> - " + CockpitDisplayRenderer.typeDescr[type];
    }

    // region Small helpers

    public final int dpToPx(float dp) {
        // Rounds to the nearest pixel: 3 dp at density 2.75 gives 8.25, which becomes 8 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * No slot and no selection gives the plain button drawable. Otherwise a transparent rounded
     * overlay with a 3 dp stroke is layered over it, and the selection color takes precedence over
     * the palette color.
     */
    public final void applyButtonBackground(Button b, int slot, boolean selected) {
        ScreenCustomizePager screen = (ScreenCustomizePager) requireActivity();
        if (slot < 0 && !selected) {
            b.setBackground(screen.getDrawable(R.drawable.button_three_states));
            return;
        }
        // mutate() gives this button its own drawable state instead of changing the one shared by
        // others loaded from the same resource.
        Drawable baseBg = screen.getDrawable(R.drawable.button_three_states).mutate();
        GradientDrawable strokeOverlay = new GradientDrawable();
        strokeOverlay.setColor(Color.TRANSPARENT);
        strokeOverlay.setCornerRadius(getResources().getDimension(R.dimen.dimen1));
        if (selected)
            strokeOverlay.setStroke(dpToPx(3), screen.getColor(R.color.selected_color));
        else {
            ColorRgba c = screen.mapPalette[slot];
            // Alpha is forced to 255, so the outline is always opaque; each channel goes through
            // ColorRgba.toByteComponent.
            strokeOverlay.setStroke(dpToPx(3), Color.argb(255,
                    ColorRgba.toByteComponent(c.r),
                    ColorRgba.toByteComponent(c.g),
                    ColorRgba.toByteComponent(c.b)));
        }
        LayerDrawable layered = new LayerDrawable(new Drawable[]{baseBg, strokeOverlay});
        // Stack layer paddings instead of nesting them
        layered.setPaddingMode(LayerDrawable.PADDING_MODE_STACK);
        b.setBackground(layered);
    }

    /**
     * Shows or hides the palette section by design and paints each slot in its palette color,
     * outlining the selected one. The default swatch gets a fixed color and is outlined when
     * selectedSlot is -1.
     */
    public final void updatePaletteColors() {
        ScreenCustomizePager screen = (ScreenCustomizePager) requireActivity();
        if (screen.mapPalette == null)
            return;
        // Palette grid row and line-width controls
        View paletteRow = root.findViewById(R.id.paletteRow);
        if (paletteRow != null) {
            int vis = screen.groupDesign != 0 ? View.VISIBLE : View.GONE;
            for (int id : new int[] {R.id.lineWidthRow,R.id.paletteSharedInfo})
                if (root.findViewById(id) != null) root.findViewById(id).setVisibility(vis);
            // Fall back: toggle individual line-width widgets (for layouts without the row container)
            if (root.findViewById(R.id.lineWidthRow) == null)
                for (int id : new int[] {R.id.lineWidthLabel, R.id.lineWidthValue, R.id.lineWidthSeek})
                    if (root.findViewById(id) != null)
                        root.findViewById(id).setVisibility(vis == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
            // When the layout has no paletteRow, none of this visibility handling runs and the
            // slots are painted whatever the design.
            paletteRow.setVisibility(vis);
            if (vis == View.GONE) {
                // Hiding the palette also drops the selection, so a later tap on a value cannot
                // apply a slot the user can no longer see.
                selectedSlot = SLOT_NOT_SELECTED;
                return;
            }
        }
        for (int i=0; i<PALETTE_IDS.length; ++i) {
            View slot = root.findViewById(PALETTE_IDS[i]);
            // A missing slot ends the method, so the default swatch is not repainted either.
            if (slot == null) return;
            ColorRgba c = screen.mapPalette[i];
            int color = Color.argb(255, ColorRgba.toByteComponent(c.r),
                    ColorRgba.toByteComponent(c.g), ColorRgba.toByteComponent(c.b));
            slot.setBackground(createPaletteDrawable(color, i == selectedSlot));
        }
        View paletteDefault = root.findViewById(R.id.paletteDefault);
        // A fixed color instead of a palette entry; outlined when selectedSlot is -1.
        if (paletteDefault != null)
            paletteDefault.setBackground(createPaletteDrawable(-13619152,
                    selectedSlot == -1));
    }

    /**
     * Selected swatches get a 3 dp stroke in the selection color; others get a gray stroke of half
     * a dp, at least 1 px. At density 0.75 that is 0.375, which rounds to 0 and is raised to 1.
     */
    public final GradientDrawable createPaletteDrawable(int color, boolean selected) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(getResources().getDimension(R.dimen.dimen1));
        if (selected)
            gd.setStroke(dpToPx(3), ((ScreenCustomizePager) requireActivity()).getColor(R.color.selected_color));
        else
            gd.setStroke(Math.max(1, dpToPx(0.5f)), 0xFF808080);
        return gd;
    }

    /**
     * Clamps to 60 to 200 percent and maps it onto a 0 to 140 bar: 250 becomes 200 (progress 140),
     * 100 gives progress 40. The layout must contain lineWidthValue whenever it has the seek bar.
     */
    public final void updateLineWidthSeek(int pct) {
        View root = this.root;
        SeekBar seek = root.findViewById(R.id.lineWidthSeek);
        if (seek == null) return;
        if (pct < 60) pct = 60;
        if (pct > 200) pct = 200;
        TextView valueText = root.findViewById(R.id.lineWidthValue);
        valueText.setText(pct + "%");
        seek.setMax(140);
        seek.setProgress(pct - 60);
    }

    public final void updateDesignLabel(int groupDesign) {
        View root = this.root;
        Button btn = root.findViewById(R.id.groupDesign);
        if (btn == null) return;
        String[] names = { getString(R.string.screen_designOriginal), getString(R.string.screen_designRounded), getString(R.string.screen_designSharp) };
        // Out-of-range designs display the second name, so -1 or 5 show as rounded.
        int idx = (groupDesign < 0 || groupDesign >= names.length) ? 1 : groupDesign;
        btn.setText(names[idx]);
    }

    /**
     * Extra lines appear as rows grow: 2 rows shows none, 4 rows shows the third and fourth, 5
     * shows all three.
     */
    public final void updateExtraRowLines(int rows) {
        View line1 = root.findViewById(R.id.tableRow0ThirdLine);
        View line2 = root.findViewById(R.id.tableRow0ForthLine);
        View line3 = root.findViewById(R.id.tableRow0FifthLine);
        if (line1 == null || line2 == null || line3 == null) return;
        line1.setVisibility(rows >= 3 ? View.VISIBLE : View.GONE);
        line2.setVisibility(rows >= 4 ? View.VISIBLE : View.GONE);
        line3.setVisibility(rows >= 5 ? View.VISIBLE : View.GONE);
    }

    /**
     * Colors the text of the chosen portrait row segment (2 to 5) as selected and the rest as
     * normal.
     */
    public final void updatePortraitRowColors(int count) {
        View root = this.root;
        int normal = ((ScreenCustomizePager) requireActivity()).getColor(R.color.textview_text_normal);
        int selected = ((ScreenCustomizePager) requireActivity()).getColor(R.color.selected_color);
        ((SegmentedControlButton)root.findViewById(R.id.portraitRows2)).setTextColor(count == 2 ? selected : normal);
        ((SegmentedControlButton)root.findViewById(R.id.portraitRows3)).setTextColor(count == 3 ? selected : normal);
        ((SegmentedControlButton)root.findViewById(R.id.portraitRows4)).setTextColor(count == 4 ? selected : normal);
        ((SegmentedControlButton)root.findViewById(R.id.portraitRows5)).setTextColor(count == 5 ? selected : normal);
    }

    public final void updateLandscapeRowColors(int count) {
        View root = this.root;
        int normal = ((ScreenCustomizePager) requireActivity()).getColor(R.color.textview_text_normal);
        int selected = ((ScreenCustomizePager) requireActivity()).getColor(R.color.selected_color);
        for (int i=0; i<LANDSCAPE_ROW_SEGMENT_IDS.length; ++i)
            ((SegmentedControlButton)root.findViewById(LANDSCAPE_ROW_SEGMENT_IDS[i])).setTextColor(count - 8 == i ? selected : normal);
    }

    /**
     * Colors the one- or two-column segment text to match the current count.
     */
    public final void updateLandscapeColumnColors(int count) {
        View root = this.root;
        int normal = ((ScreenCustomizePager) requireActivity()).getColor(R.color.textview_text_normal);
        int selected = ((ScreenCustomizePager) requireActivity()).getColor(R.color.selected_color);
        ((SegmentedControlButton)root.findViewById(R.id.landscapeCol1)).setTextColor(count == 1 ? selected : normal);
        ((SegmentedControlButton)root.findViewById(R.id.landscapeCol2)).setTextColor(count == 2 ? selected : normal);
    }

    /**
     * Indexes 0 to 7 are never touched here. Rows 8 to 11 appear in the first column when their
     * index is below the row count, and each pairs with index + 12 in the second column.
     */
    public final void updateLandscapeButtonVisibility(int rows, int cols) {
        int base = 8;
        for (int i=base; i<=11; ++i) {
            boolean visible = i < rows;
            root.findViewById(BTN_IDS_MAP[i]).setVisibility(visible ? View.VISIBLE : View.GONE);
            // With 10 rows and one column, buttons 8 and 9 show, 10 and 11 are gone, 20 and 21 are
            // invisible and 22 and 23 are gone. INVISIBLE keeps the space so the first column
            // stays put.
            root.findViewById(BTN_IDS_MAP[i + 12]).setVisibility(visible ? (cols == 2 ? View.VISIBLE : View.INVISIBLE) : View.GONE);
        }
        // The second-column buttons for the first eight rows only follow the column count.
        for (int i=12; i<=19; ++i)
            root.findViewById(BTN_IDS_MAP[i]).setVisibility(cols == 2 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Line width shares the 60 to 200 range of updateLineWidthSeek, unlike the 70 to 120 grid
     * sizes.
     */
    public final void updateSizeSeekBars() {
        ScreenCustomizePager screen = (ScreenCustomizePager) requireActivity();
        updateSizeSeek(R.id.rowHeightSeek, R.id.rowHeightValue, screen.rowHeightPct);
        updateSizeSeek(R.id.columnWidthSeek, R.id.columnWidthValue, screen.colWidthPct);
        updateLineWidthSeek(screen.groupLineWidthPct);
    }

    /**
     * Clamps to 70 to 120 percent and maps it onto a 0 to 50 bar: 85 gives progress 15, and 130 is
     * shown as 120 with progress 50. The value TextView must exist whenever the seek bar does.
     */
    public final void updateSizeSeek(int seekId, int valueId, int pct) {
        View root = this.root;
        SeekBar seek = root.findViewById(seekId);
        if (seek == null) return;
        if (pct < 70) pct = 70;
        if (pct > 120) pct = 120;
        TextView valueText = root.findViewById(valueId);
        valueText.setText(pct + "%");
        seek.setMax(50);
        seek.setProgress(pct - 70);
    }

    // endregion
}

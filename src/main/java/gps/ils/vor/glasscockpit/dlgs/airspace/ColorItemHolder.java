/*
 * Binds one row of the airspace color list shown by AirspaceColorsAdapter: bind() copies an item's
 * color set into the row, and the listeners built in the constructor write edits back into
 * whichever item is bound at that moment. Control runs from the constructor (find views, attach
 * listeners, set icons) to bind() for each item, which calls bindLayer for both layers, which in
 * turn calls bindStyle and bindColorButton. Because setText reaches the attached watchers, they
 * see widths in formatWidth's form, so a stored outline width of 3.0 arrives as "200". Color
 * buttons open a ColorPickerDialog through showColorDialog.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.opengl.GrayableStyle;
import gps.ils.vor.glasscockpit.views.TriStateButton;

/**
 * This is a view holder for one airspace color row. It holds two style layers, not-activated and
 * activated, plus width, angle and pattern fields. Listeners are created once here and read the
 * item from bind(), so they follow the holder when it is recycled.
 */
public final class ColorItemHolder extends RecyclerView.ViewHolder
{
    /**
     * The item now bound; null until the first bind(), and replaced each time the holder is
     * recycled. Listeners read it when their event fires.
     */
    ColorListItem item;
    /**
     * Supplies the context, hide-UI flag and show type used here, and is handed to every listener.
     */
    final AirspaceColorsAdapter adapter;
    AppCompatTextView title;
    /**
     * Section for the not-activated layer; bindLayer collapses it when that layer is null and
     * reopens it otherwise.
     */
    LinearLayoutCompat notActivatedLayout;
    LinearLayoutCompat activatedLayout;
    /**
     * Both fill style buttons take a getFillStyle value as an index into the eleven icons set in
     * the constructor, so 0 to 10.
     */
    TriStateButton notActivatedFillStyleBtn;
    TriStateButton activatedFillStyleBtn;
    AppCompatButton notActivatedFillColorBtn;
    AppCompatButton activatedFillColorBtn;
    AppCompatButton notActivatedOutlineBtn;
    AppCompatButton activatedOutlineBtn;
    /**
     * Outline and fill widths are shown as percent text from formatWidth.
     */
    AppCompatEditText outlineWidth;
    AppCompatEditText fillWidth;
    TriStateButton outlineStyleBtn;
    /**
     * Shown when stripes or the grid flag are on; bindStyle toggles this and the tile and dot
     * layouts with GONE.
     */
    LinearLayoutCompat stripLayout;
    AppCompatEditText stripeWidth;
    AppCompatEditText stripeAngle;
    /**
     * Holds the tile width and angle fields; shown only when hasTiles is true.
     */
    LinearLayoutCompat tileLayout;
    AppCompatEditText tileWidth;
    AppCompatEditText tileAngle;
    /**
     * Shown only when hasDots is true.
     */
    LinearLayoutCompat dotLayout;
    AppCompatEditText dotWidth;
    AppCompatEditText dotAngle;
    /**
     * These two rows collapse together when item.hideShape is set.
     */
    LinearLayoutCompat outlineStyleLayout;
    LinearLayoutCompat outlineWidthLayout;

    /**
     * Runs once per holder; the listeners and icons set here survive recycling, so bind() never
     * attaches them again.
     */
    public ColorItemHolder(AirspaceColorsAdapter adapter, View view)
    {
        super(view);
        this.adapter = adapter;
        // The row layout must contain every id below, since the listener setup calls methods on
        // each field.
        title = view.findViewById(R.id.title);
        notActivatedLayout = view.findViewById(R.id.notActivatedLayout);
        activatedLayout = view.findViewById(R.id.activatedLayout);
        notActivatedFillStyleBtn = view.findViewById(R.id.notActivatedFillStyle);
        activatedFillStyleBtn = view.findViewById(R.id.activatedFillStyle);
        notActivatedFillColorBtn = view.findViewById(R.id.notActivatedFillButton);
        activatedFillColorBtn = view.findViewById(R.id.activatedFillButton);
        notActivatedOutlineBtn = view.findViewById(R.id.notActivatedOutlineButton);
        activatedOutlineBtn = view.findViewById(R.id.activatedOutlineButton);
        outlineWidth = view.findViewById(R.id.outlineWidth);
        fillWidth = view.findViewById(R.id.fillWidth);
        outlineStyleBtn = view.findViewById(R.id.outlineStyle);
        stripLayout = view.findViewById(R.id.stripLayout);
        stripeWidth = view.findViewById(R.id.stripeWidth);
        stripeAngle = view.findViewById(R.id.stripeAngle);
        tileLayout = view.findViewById(R.id.tileLayout);
        tileWidth = view.findViewById(R.id.tileWidth);
        tileAngle = view.findViewById(R.id.tileAngle);
        dotLayout = view.findViewById(R.id.dotLayout);
        dotWidth = view.findViewById(R.id.dotWidth);
        dotAngle = view.findViewById(R.id.dotAngle);
        outlineStyleLayout = view.findViewById(R.id.outlineStyleLayout);
        outlineWidthLayout = view.findViewById(R.id.outlineWidthLayout);
        // Every listener gets this holder, not the item. Edits therefore go to whatever item is
        // bound when the event fires.
        notActivatedFillStyleBtn.setOnClickListener(new NotActivatedFillStyleListener(this, adapter));
        activatedFillStyleBtn.setOnClickListener(new ActivatedFillStyleListener(this, adapter));
        outlineWidth.addTextChangedListener(new OutlineWidthWatcher(this, adapter));
        fillWidth.addTextChangedListener(new FillWidthWatcher(this, adapter));
        stripeWidth.addTextChangedListener(new StripeWidthWatcher(this, adapter));
        stripeAngle.addTextChangedListener(new StripeAngleWatcher(this, adapter));
        tileWidth.addTextChangedListener(new TileSizeWatcher(this, adapter));
        tileAngle.addTextChangedListener(new TileAngleWatcher(this, adapter));
        dotWidth.addTextChangedListener(new DotWidthTextWatcher(this, adapter));
        dotAngle.addTextChangedListener(new DotAngleWatcher(this, adapter));
        notActivatedOutlineBtn.setOnClickListener(new NotActivatedOutlineListener(this, adapter));
        notActivatedFillColorBtn.setOnClickListener(new NotActivatedFillColorListener(this, adapter));
        activatedOutlineBtn.setOnClickListener(new ActivatedOutlineListener(this, adapter));
        activatedFillColorBtn.setOnClickListener(new ActivatedFillColorListener(this, adapter));
        // All fifteen listeners are created here, one set per holder rather than per item.
        outlineStyleBtn.setOnClickListener(new OutlineStyleListener(this, adapter));
        // The icon order defines the state index passed to setState. The outline style from the
        // color set must index into these five.
        outlineStyleBtn.setIcons(R.drawable.icon_outline_switch_solid,
                R.drawable.icon_outline_switch_dot,
                R.drawable.icon_outline_switch_dash,
                R.drawable.icon_outline_switch_dash_dot,
                R.drawable.icon_outline_switch_solid_rect);
        // There are eleven fill states. Index 0 is the "none" state that bindStyle and bindLayer
        // treat specially: white tint and a hidden fill color button.
        activatedFillStyleBtn.setIcons(R.drawable.icon_fill_switch_none,
                R.drawable.icon_fill_switch_line,
                R.drawable.icon_fill_switch_full,
                R.drawable.icon_fill_switch_line_strips,
                R.drawable.icon_fill_switch_strips,
                R.drawable.icon_fill_switch_line_checkered,
                R.drawable.icon_fill_switch_checkered,
                R.drawable.icon_fill_switch_line_dots,
                R.drawable.icon_fill_switch_dots,
                R.drawable.icon_fill_switch_line_grid,
                R.drawable.icon_fill_switch_grid);
        // Same order as the activated button, because both take their state from
        // GrayableStyle.getFillStyle.
        notActivatedFillStyleBtn.setIcons(R.drawable.icon_fill_switch_none,
                R.drawable.icon_fill_switch_line,
                R.drawable.icon_fill_switch_full,
                R.drawable.icon_fill_switch_line_strips,
                R.drawable.icon_fill_switch_strips,
                R.drawable.icon_fill_switch_line_checkered,
                R.drawable.icon_fill_switch_checkered,
                R.drawable.icon_fill_switch_line_dots,
                R.drawable.icon_fill_switch_dots,
                R.drawable.icon_fill_switch_line_grid,
                R.drawable.icon_fill_switch_grid);
        // Show type 1 hides the not-activated fill style button from the start. bind() later
        // overrides this from item.hideShape alone.
        if(AirspaceColorsAdapter.getShowType(adapter) == 1)
            notActivatedFillStyleBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * This converts a width factor to the percent text shown in the edit fields. It clamps to 0 at
     * or below zero and to "200" at 3 or above. For example, 1.25 gives "125", while 2.5 gives
     * "250" and 3.0 gives "200".
     */
    public static String formatWidth(float val)
    {
        if(val <= 0)
            return "0";
        if(val >= 3)
            return "200";
        // Between 0 and 3 the value is scaled and rounded half up, for example 0.125 gives 12.5
        // and then "13".
        int n = Math.round(val * 100);
        return "" + n;
    }

    /**
     * A null color leaves the button unchanged. Otherwise the color multiplies the background, the
     * text shows the converted alpha channel, and the text color comes from a grey value computed
     * from the RGB channels.
     */
    public static void bindColorButton(AppCompatButton btn, ColorRgba color)
    {
        if(color == null)
            return;
        // The filter is set on the current background, so it stays until a later non-null bind
        // replaces it.
        Drawable bg = btn.getBackground();
        // This changes the background drawable in place. That drawable may be shared with other
        // buttons using the same background.
        bg.setColorFilter(color.toArgb(), PorterDuff.Mode.MULTIPLY);
        btn.setText("" + ColorPickerDialog.toChannelValue(color.a));
        // The text color is recomputed from the same color on every bind, so it follows the tint.
        int grey = ColorPickerDialog.toGrayColor(color.r, color.g, color.b);
        btn.setTextColor(grey);
    }

    /**
     * This opens a color picker whose result goes to ColorPickListener. The listener receives the
     * button and fill-style button to refresh after a pick.
     */
    public static void showColorDialog(ColorItemHolder holder, AppCompatButton btn,  TriStateButton fillStyleBtn, String title, ColorRgba color)
    {
        // A new dialog is built per click; color goes both to the dialog and to the listener, and
        // isHideUi is read when the dialog opens.
        new ColorPickerDialog(AirspaceColorsAdapter.getContext(holder.adapter), color, title,
                new ColorPickListener(holder, color, btn, fillStyleBtn), AirspaceColorsAdapter.isHideUi(holder.adapter)).show();
    }

    /**
     * This rebinds the recycled holder to a new item. Setting texts here fires the text watchers,
     * which write the parsed values back into the item's color set.
     */
    public void bind(ColorListItem item)
    {
        // item must be set first: the setText calls below reach the watchers, and with the
        // assignment after them the new texts would be written into the previous item.
        this.item = item;
        title.setText(item.title);
        GrayableStyle layer;
        // The usage flags are read once from the color set and applied to both layers. Visibility
        // therefore depends on the color set, not on each layer.
        boolean isFill = item.colorSet.hasLineFill();
        boolean isStrip = item.colorSet.hasStripes();
        boolean isTile = item.colorSet.hasTiles();
        boolean isDot = item.colorSet.hasDots();
        boolean isStripAngle = item.colorSet.hasGrid();
        // The not-activated layer is bound before the activated one. If getActivated returns null,
        // bindLayer returns early and the pattern layouts keep what the not-activated call set.
        layer = item.colorSet.getNotActivated();
        bindLayer(layer, notActivatedLayout, notActivatedOutlineBtn, notActivatedFillColorBtn, notActivatedFillStyleBtn,
                isFill, isStrip, isTile, isDot, isStripAngle);
        layer = item.colorSet.getActivated();
        bindLayer(layer, activatedLayout, activatedOutlineBtn, activatedFillColorBtn, activatedFillStyleBtn,
                isFill, isStrip, isTile, isDot, isStripAngle);
        // When hideShape is set, the outline controls collapse, but the fill style button only
        // goes invisible so the row keeps its layout.
        outlineStyleLayout.setVisibility(item.hideShape ? View.GONE : View.VISIBLE);
        outlineWidthLayout.setVisibility(item.hideShape ? View.GONE : View.VISIBLE);
        notActivatedFillStyleBtn.setVisibility(item.hideShape ? View.INVISIBLE : View.VISIBLE);
        // The outline and fill widths are formatted as percentages; the stripe, tile and dot
        // widths are set from the getters directly. Angles are rounded to whole degrees.
        outlineWidth.setText(formatWidth(item.colorSet.getOutlineWidth()));
        outlineStyleBtn.setState(item.colorSet.getOutlineStyle());
        fillWidth.setText(formatWidth(item.colorSet.getFillWidth()));
        // These getters already return text, so no formatWidth clamping applies to stripe, tile or
        // dot sizes.
        stripeWidth.setText(item.colorSet.getStripeWidthText());
        // Math.round on a float gives an int, rounding half up, so 44.5 shows as 45 and -0.5 as 0.
        stripeAngle.setText(Math.round(item.colorSet.getStripeAngleDeg()) + "");
        tileWidth.setText(item.colorSet.getTileSizeText());
        tileAngle.setText(Math.round(item.colorSet.getTileAngleDeg()) + "");
        dotWidth.setText(item.colorSet.getDotSizeText());
        dotAngle.setText(Math.round(item.colorSet.getDotAngleDeg()) + "");
    }

    /**
     * Fill style 0 gets a white tint because it has no fill color to show. The pattern layouts
     * belong to the whole holder, so binding the activated layer last decides their final
     * visibility.
     */
    public void bindStyle(TriStateButton btn, GrayableStyle layer, boolean isFill, boolean isStrip, boolean isTile, boolean isDot, boolean isStripAngle)
    {
        // The same fillStyle value sets the button state and picks the tint.
        int fillStyle = layer.getFillStyle();
        btn.setState(fillStyle);
        // Any non-zero style tints the button with the layer's fill color instead.
        if(fillStyle == 0)
            btn.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
        else
            btn.setButtonTintList(ColorStateList.valueOf(layer.getFill().toArgb()));
        // INVISIBLE keeps the fill width field's space when line fill is off, while the pattern
        // layouts below use GONE and collapse.
        fillWidth.setVisibility(isFill ? View.VISIBLE : View.INVISIBLE);
        // The stripe fields also show when only the stripe angle is used.
        boolean isStripVisible = isStrip || isStripAngle;
        stripLayout.setVisibility(isStripVisible ? View.VISIBLE : View.GONE);
        tileLayout.setVisibility(isTile ? View.VISIBLE : View.GONE);
        dotLayout.setVisibility(isDot ? View.VISIBLE : View.GONE);
    }

    /**
     * A null layer collapses its whole section and skips all its buttons.
     */
    public void bindLayer(GrayableStyle layer, LinearLayoutCompat layerLayout,
                          AppCompatButton outlineColorBtn, AppCompatButton fillColorBtn, TriStateButton fillStyleBtn,
                          boolean isFill, boolean isStrip, boolean isTile, boolean isDot, boolean isStripAngle)
    {
        // A null layer leaves its buttons and the pattern layouts as the last bind set them.
        if(layer == null) {
            layerLayout.setVisibility(View.GONE);
            return;
        }
        // A recycled holder may have collapsed this section for an earlier item, so it is reopened
        // on every non-null bind.
        layerLayout.setVisibility(View.VISIBLE);
        bindStyle(fillStyleBtn, layer, isFill, isStrip, isTile, isDot, isStripAngle);
        // bindColorButton skips a null color, so a missing outline or fill keeps the text and tint
        // the recycled button last had.
        bindColorButton(outlineColorBtn, layer.getOutline());
        bindColorButton(fillColorBtn, layer.getFill());
        // INVISIBLE, not GONE, keeps the row alignment when the style has no fill.
        fillColorBtn.setVisibility(layer.getFillStyle() == 0 ? View.INVISIBLE : View.VISIBLE);
    }
}

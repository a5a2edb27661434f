/*
 * Dialog that edits one RGBA color, kept as floats from 0 to 1, through several linked controls: a
 * saturation/value square, a hue bar, R, G, B and alpha seek bars, number fields and a hex field.
 * Each apply method reads the control that changed, updates the edited color and the hue,
 * saturation and value state, then refreshes the other controls and the preview swatch. The
 * listenPossible flag is cleared during those writes, so listeners fired by the programmatic
 * updates return at once instead of looping.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.ColorHueBarView;
import gps.ils.vor.glasscockpit.views.ColorSatValView;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.Locale;

public final class ColorPickerDialog extends Dialog implements View.OnClickListener {

    // -1000000 marks that nothing has been copied yet
    private static float copyR = -1000000, copyG = -1000000, copyB = -1000000, copyA = -1000000;

    /**
     * Receives the edited color from notifyAndDismiss; when null, nothing is reported.
     */
    private ValuesListener listener;
    /**
     * Color the dialog opened with; used only for the original swatch, so the user can compare it
     * with the edited color.
     */
    private float originR, originG, originB, originA;
    /**
     * Edited channels, 0 to 1, starting equal to the origin; these feed the preview, copy, the hex
     * text and the listener.
     */
    private float newR;
    private float newG;
    private float newB;
    private float newA;
    private String title;
    /**
     * HSV state behind the square and the hue bar: hue in degrees as Color.RGBToHSV returns it,
     * sat and val 0 to 1. It is kept apart from RGB so hue and saturation survive grays and black.
     */
    private float hue = 0, sat = 0, val = 1;
    private ColorSatValView satValView;
    private ColorHueBarView hueBarView;
    // guards against feedback loops while the controls are updated programmatically
    private boolean listenPossible = false;
    /**
     * Starts false and is flipped by each header click, which then shows or hides the RGBA section
     * to match.
     */
    private boolean rgbaExpanded = false;
    private boolean hideUI = false;

    /**
     * Converts a 0..1 channel to 0..255 by truncating, then clamping: 0.5 gives 127 (127.5
     * truncated), 1.2 gives 306, clamped to 255, and -0.1 gives -25, clamped to 0.
     */
    public static int toChannelValue(float value) {
        int result = (int) (value * 255);
        if (result < 0) result = 0;
        if (result > 255) result = 255;
        return result;
    }

    /**
     * Returns an opaque gray that inverts the color's average brightness: r=g=b=1 averages 255 and
     * gives black, while pure red averages 85 and gives gray 170.
     */
    public static int toGrayColor(float r, float g, float b) {
        int avg = (toChannelValue(r) + toChannelValue(g) + toChannelValue(b))/3;
        int grayValue = 255 - avg;
        if (grayValue < 0) grayValue = 0;
        if (grayValue > 255) grayValue = 255;
        return Color.rgb(grayValue, grayValue, grayValue);
    }

    /**
     * Unpacks the four channels of a ColorRgba into the float constructor.
     */
    public ColorPickerDialog(Context context, ColorRgba origin, String title,
                             ValuesListener listener, boolean hideUI) {
        this(context, origin.r, origin.g, origin.b, origin.a, title,
                listener, hideUI);
    }

    /**
     * Origin and edited channels start from the same values; hue, sat and val come from the
     * channels after truncation to 0..255, the same way updateHsvFromRgb computes them.
     */
    public ColorPickerDialog(Context context,
                             float r,
                             float g,
                             float b,
                             float a,
                             String title,
                             ValuesListener listener,
                             boolean hideUI) {
        super(context);
        originR = r;
        originG = g;
        originB = b;
        originA = a;
        newR = r;
        newG = g;
        newB = b;
        newA = a;
        this.title = title;
        this.listener = listener;
        this.hideUI = hideUI;
        float[] hsv = new float[3];
        Color.RGBToHSV(toChannelValue(r), toChannelValue(newG), toChannelValue(newB), hsv);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        AppUtils.setBackCallback(this, new DialogActionRunnable(this, 0));
    }

    /**
     * Only dismisses and does not call the listener, so edits are dropped; exceptions from dismiss
     * are swallowed.
     */
    @Override
    public void onBackPressed() {
        try {
            dismiss();
        } catch (Exception e) {}
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Copy stores the current edited color, alpha included, in the shared static slots.
        if (id == R.id.copyButton) {
            copyR = newR;
            copyG = newG;
            copyB = newB;
            copyA = newA;
        } else if (id == R.id.pasteButton) {
            // Paste does nothing until a copy has happened, which shows as all four slots
            // differing from the sentinel. Because a pasted color changes RGB, HSV and alpha at
            // once, every control is refreshed while listenPossible is false.
            if (copyR != -1000000 && copyG != -1000000 &&
                    copyB != -1000000 && copyA != -1000000) {
                listenPossible = false;
                newR = copyR;
                newG = copyG;
                newB = copyB;
                newA = copyA;
                updateHsvFromRgb();
                updateSatValViews();
                updateRgbSeekBars();
                updateRgbEdits();
                ((SeekBar) findViewById(R.id.aSeek)).setProgress(toChannelValue(newA));
                setEditValue(newA, R.id.aEdit);
                updateHexText();
                updateNewSwatch();
                listenPossible = true;
            }
        } else if (id == R.id.rgbaHeader) {
            // The collapsed state uses GONE, so the hidden section takes no layout space.
            rgbaExpanded = !rgbaExpanded;
            findViewById(R.id.rgbaSection).setVisibility(rgbaExpanded ? View.VISIBLE : View.GONE);
            ((ImageView)findViewById(R.id.rgbaExpandIcon)).setImageResource(rgbaExpanded ?
                    R.drawable.icon_collapse_black : R.drawable.icon_expand_black);
        }
    }

    /**
     * Listeners are attached before the controls are filled; listenPossible is still false, so
     * callbacks fired by the filling calls return early, and it is set true only as the last step.
     * The update methods look up views in this layout and use satValView, so none of them may run
     * before onCreate.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_color_select_new);
        setCanceledOnTouchOutside(false);

        TitleBarView titleBar = findViewById(R.id.titleBar);
        titleBar.setListener(new DismissListener(this));
        // A null or empty title leaves the title bar's name as it is.
        if (!AppUtils.isNullOrEmpty(title))
            titleBar.setName(title);

        satValView = findViewById(R.id.satValView);
        hueBarView = findViewById(R.id.hueBarView);
        satValView.setListener(new DialogDataWrapper(this));
        hueBarView.setListener(new DialogDataWrapper(this));

        findViewById(R.id.rgbaHeader).setOnClickListener(this);

        findViewById(R.id.copyButton).setOnClickListener(this);
        findViewById(R.id.pasteButton).setOnClickListener(this);

        setupSeekBar(R.id.rSeek);
        setupSeekBar(R.id.gSeek);
        setupSeekBar(R.id.bSeek);

        SeekBar aSeek = findViewById(R.id.aSeek);
        // Alpha uses the same 0..255 progress scale as the RGB bars, so readSeekValue can divide
        // by 255 for every bar.
        aSeek.setMax(255);
        aSeek.setOnSeekBarChangeListener(new AlphaSeekListener(this));

        addTextWatcher(R.id.rEdit, new DialogActionRunnable(this, 1));
        addTextWatcher(R.id.gEdit, new DialogActionRunnable(this, 2));
        addTextWatcher(R.id.bEdit, new DialogActionRunnable(this, 3));
        addTextWatcher(R.id.aEdit, new DialogActionRunnable(this, 4));
        addTextWatcher(R.id.hexEdit, new DialogActionRunnable(this, 5));

        // The original swatch is set only here, from the origin values, and does not change
        // afterwards.
        View originalSwatch = findViewById(R.id.originalSwatch);
        originalSwatch.setBackground(createSwatchDrawable(Color.argb(
                toChannelValue(originA), toChannelValue(originR),
                toChannelValue(originG), toChannelValue(originB))));
        updateSatValViews();
        updateRgbSeekBars();
        updateRgbEdits();
        ((SeekBar) findViewById(R.id.aSeek)).setProgress(
                toChannelValue(newA));
        setEditValue(newA, R.id.aEdit);
        updateHexText();
        updateNewSwatch();
        listenPossible = true;
    }

    /**
     * Writes the 0..255 integer form, so 0.5 appears as 127. setText fires that field's text
     * watcher, which is why callers clear listenPossible first.
     */
    public void setEditValue(float value, int editId) {
        ((EditText) findViewById(editId)).setText(String.valueOf(toChannelValue(value)));
    }

    public void updateHexText() {
        EditText hexEdit = findViewById(R.id.hexEdit);

        int a = toChannelValue(newA);
        int r = toChannelValue(newR);
        int g = toChannelValue(newG);
        int b = toChannelValue(newB);

        // Packs the channels into a 24-bit value: r=255, g=128, b=0 gives 0xFF8000.
        int rgb = (r << 16) | (g << 8) | b;

        // Opaque colors use the short #RRGGBB form; any other alpha adds a leading byte, so red at
        // a=128 gives #80FF0000, the 9-character form that applyHexInput reads back with alpha.
        if (a == 255) {
            hexEdit.setText(String.format(Locale.US, "#%06X", rgb));
        } else {
            hexEdit.setText(String.format(Locale.US, "#%02X%06X", a, rgb));
        }
    }

    public void updateNewSwatch() {
        View newSwatch = findViewById(R.id.newSwatch);
        newSwatch.setBackground(createSwatchDrawable(Color.argb(
                toChannelValue(newA),
                toChannelValue(newR),
                toChannelValue(newG),
                toChannelValue(newB))));
    }

    /**
     * Layers a solid color over a tiled checkerboard, so translucent colors show the pattern
     * through them. The bitmap is 32x32 with 16-pixel squares: pixel (20,5) gives 1+0, an odd sum,
     * so it gets the darker gray. The solid layer's corner radius and stroke width both come from
     * dimen1.
     */
    public LayerDrawable createSwatchDrawable(int color) {
        GradientDrawable solid = new GradientDrawable();
        solid.setColor(color);
        solid.setCornerRadius(getContext().getResources().getDimension(R.dimen.dimen1));
        solid.setStroke(
                (int) getContext().getResources().getDimension(R.dimen.dimen1),
                0xFF808080);
        Resources res = getContext().getResources();
        int px0 = 0xFFCCCCCC;
        int px1 = 0xFF999999;
        int size = 32;
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // checkerboard background so transparency is visible
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean light = ((x / 16) + (y / 16)) % 2 == 0;
                bmp.setPixel(x, y, light ? px0 : px1);
            }
        }
        BitmapDrawable checkerboard = new BitmapDrawable(res, bmp);
        checkerboard.setTileModeXY(
                android.graphics.Shader.TileMode.REPEAT,
                android.graphics.Shader.TileMode.REPEAT);
        return new LayerDrawable(new Drawable[]{checkerboard, solid});
    }

    public void updateRgbEdits() {
        setEditValue(newR, R.id.rEdit);
        setEditValue(newG, R.id.gEdit);
        setEditValue(newB, R.id.bEdit);
    }

    public void updateHsvFromRgb() {
        float[] hsv = new float[3];
        Color.RGBToHSV(
                toChannelValue(newR),
                toChannelValue(newG),
                toChannelValue(newB), hsv);
        // A gray has saturation 0 and no meaningful hue, so the previous hue is kept; likewise
        // black has value 0, so the previous saturation is kept. Setting R=G=B=0.5 therefore
        // leaves the hue bar where it was and only sets sat to 0.
        if (hsv[1] > 0) {
            hue = hsv[0];
        }
        if (hsv[2] > 0) {
            sat = hsv[1];
        }
        val = hsv[2];
    }

    /**
     * Uses only the hue, sat and val fields, not the RGB channels, so call updateHsvFromRgb first
     * when RGB was the source.
     */
    public void updateSatValViews() {
        satValView.setHue(hue);
        satValView.setSatVal(sat, val);
        hueBarView.setHue(hue);
    }

    /**
     * Goes through an 8-bit color, so each channel comes out as a multiple of 1/255; alpha is not
     * touched.
     */
    public void updateColorFromHsv() {
        int hsvColor = Color.HSVToColor(new float[]{ hue, sat, val });
        newR = Color.red(hsvColor) / 255f;
        newG = Color.green(hsvColor) / 255f;
        newB = Color.blue(hsvColor) / 255f;
    }

    /**
     * Parses an integer 0..255 and scales it to 0..1 with clamping: "300" gives about 1.18 and
     * returns 1, "-5" returns 0, and empty or non-integer text such as "12.5" returns 0 through
     * NumberFormatException.
     */
    public float readEditValue(int editId) {
        EditText et = findViewById(editId);
        try {
            float v = Integer.parseInt(et.getText().toString()) / 255f;
            if (v < 0) return 0;
            if (v > 1) return 1;
            return v;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Every bar has max 255, so a full bar gives exactly 1.
     */
    public float readSeekValue(int seekId) {
        return ((SeekBar) findViewById(seekId)).getProgress() / 255f;
    }

    @Override
    public void show() {
        // With hideUI, the window is non-focusable while it is shown and its decor view is passed
        // to FIFActivity.hideSystemUi; the flag is then cleared so the dialog can take focus and
        // input again.
        if (hideUI) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            super.show();
        }
    }

    public void updateRgbSeekBars() {
        ((SeekBar) findViewById(R.id.rSeek)).setProgress(toChannelValue(newR));
        ((SeekBar) findViewById(R.id.gSeek)).setProgress(toChannelValue(newG));
        ((SeekBar) findViewById(R.id.bSeek)).setProgress(toChannelValue(newB));
    }

    public void setupSeekBar(int seekId) {
        SeekBar seekBar = findViewById(seekId);
        seekBar.setMax(255);
        seekBar.setOnSeekBarChangeListener(new RgbSeekListener(this));
    }

    public void addTextWatcher(int editId, final Runnable onChange) {
        EditText editText = findViewById(editId);
        editText.addTextChangedListener(new RunnableTextWatcher(this, onChange));
    }

    /**
     * Reports the current edited values even if nothing changed, then dismisses; with a null
     * listener it only dismisses, and dismissal exceptions are swallowed.
     */
    public static void notifyAndDismiss(ColorPickerDialog dlg) {
        if (dlg.listener != null)
            dlg.listener.onValuesChanged(dlg.newR, dlg.newG, dlg.newB, dlg.newA);
        try {
            dlg.dismiss();
        } catch (Exception ignored) {}
    }

    public void applyRgbEdits() {
        if (!listenPossible) {
            return;
        }
        // Reads all three fields, so an empty or invalid field counts as 0 as soon as any other
        // field changes. The RGB fields themselves are not rewritten, which leaves the text being
        // typed intact; alpha is not touched.
        listenPossible = false;
        newR = readEditValue(R.id.rEdit);
        newG = readEditValue(R.id.gEdit);
        newB = readEditValue(R.id.bEdit);
        updateHsvFromRgb();
        updateRgbSeekBars();
        updateSatValViews();
        updateHexText();
        updateNewSwatch();
        listenPossible = true;
    }

    /**
     * Same flow as applyRgbEdits but from the bars: all three bars are read, not only the one that
     * moved, and the number fields are rewritten to match.
     */
    public static void applyRgbSeeks(ColorPickerDialog dlg) {
        if (!dlg.listenPossible) {
            return;
        }
        dlg.listenPossible = false;
        dlg.newR = dlg.readSeekValue(R.id.rSeek);
        dlg.newG = dlg.readSeekValue(R.id.gSeek);
        dlg.newB = dlg.readSeekValue(R.id.bSeek);
        dlg.updateHsvFromRgb();
        dlg.updateRgbEdits();
        dlg.updateSatValViews();
        dlg.updateHexText();
        dlg.updateNewSwatch();
        dlg.listenPossible = true;
    }

    /**
     * Alpha affects only its number field, the hex text and the swatch; RGB and HSV stay as they
     * are.
     */
    public static void applyAlphaSeek(ColorPickerDialog dlg) {
        if (!dlg.listenPossible) {
            return;
        }
        dlg.listenPossible = false;
        dlg.newA = dlg.readSeekValue(R.id.aSeek);
        dlg.setEditValue(dlg.newA, R.id.aEdit);
        dlg.updateHexText();
        dlg.updateNewSwatch();
        dlg.listenPossible = true;
    }

    public static void applyAlphaEdit(ColorPickerDialog dlg) {
        if (!dlg.listenPossible) {
            return;
        }
        dlg.listenPossible = false;
        dlg.newA = dlg.readEditValue(R.id.aEdit);
        ((SeekBar) dlg.findViewById(R.id.aSeek)).setProgress(toChannelValue(dlg.newA));
        dlg.updateHexText();
        dlg.updateNewSwatch();
        dlg.listenPossible = true;
    }

    public static void applyHexInput(ColorPickerDialog dlg) {
        if (!dlg.listenPossible) {
            return;
        }
        // The guard is checked first but cleared only after the text passes validation, so
        // rejected input leaves the dialog unchanged.
        EditText hexEdit = dlg.findViewById(R.id.hexEdit);
        String text = ListUtils.getText(hexEdit);
        // The leading # is optional for the user; after adding it, only 7 or 9 characters, meaning
        // 6 or 8 hex digits, go further, so partial input while typing is ignored.
        if (!text.startsWith("#")) text = "#" + text;
        if (text.length() != 7 && text.length() != 9) {
            return;
        }
        int color;
        try {
            // Color.parseColor rejects non-hex digits with IllegalArgumentException, which is
            // ignored the same way.
            color = Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            return;
        }
        dlg.listenPossible = false;
        dlg.newR = Color.red(color) / 255f;
        dlg.newG = Color.green(color) / 255f;
        dlg.newB = Color.blue(color) / 255f;
        // Only the 8-digit form sets alpha; a 6-digit entry keeps the current alpha even though
        // parseColor returns it as opaque. For example, 80FF0000 becomes #80FF0000, giving newR=1,
        // newG=newB=0 and newA=128/255, about 0.502.
        if (text.length() == 9) {
            dlg.newA = Color.alpha(color) / 255f;
        }
        dlg.updateHsvFromRgb();
        dlg.updateRgbSeekBars();
        dlg.updateRgbEdits();
        ((SeekBar) dlg.findViewById(R.id.aSeek)).setProgress(toChannelValue(dlg.newA));
        dlg.setEditValue(dlg.newA, R.id.aEdit);
        // The hex field is not rewritten here, so the user's text stays as typed.
        dlg.updateSatValViews();
        dlg.updateNewSwatch();
        dlg.listenPossible = true;
    }

    /**
     * Keeps sat and val and recomputes RGB from HSV. The square gets the new hue, but the hue bar,
     * where the change came from, is not updated.
     */
    public static void applyHue(ColorPickerDialog dlg, float hue) {
        if (!dlg.listenPossible) {
            return;
        }
        dlg.listenPossible = false;
        dlg.hue = hue;
        dlg.satValView.setHue(hue);
        dlg.updateColorFromHsv();
        dlg.updateRgbSeekBars();
        dlg.updateRgbEdits();
        dlg.updateHexText();
        dlg.updateNewSwatch();
        dlg.listenPossible = true;
    }

    /**
     * Sat and val come from the square, so neither HSV view is refreshed here; hue and alpha stay
     * as they were.
     */
    public static void applySatVal(ColorPickerDialog dlg, float sat, float val) {
        if (!dlg.listenPossible) {
            return;
        }
        dlg.listenPossible = false;
        dlg.sat = sat;
        dlg.val = val;
        dlg.updateColorFromHsv();
        dlg.updateRgbSeekBars();
        dlg.updateRgbEdits();
        dlg.updateHexText();
        dlg.updateNewSwatch();
        dlg.listenPossible = true;
    }
}

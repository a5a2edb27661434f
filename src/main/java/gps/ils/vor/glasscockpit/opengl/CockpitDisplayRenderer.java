/*
 * Holds shared static state for the cockpit labels and draws one kind of label. Position sources
 * push satellite lists through updateSatellites or clear them with resetSatellites, and
 * getSatellitesNum counts used satellites under the same class lock. Static getters supply the
 * value text colours and the vertical speed settings. Instances extend TextLabel: setLayout lays
 * out a notepad tool button, registers its touch area and builds a highlight quad, which draw
 * paints under the label while the button is activated. A static glyph atlas is built on the GL
 * thread by loadGlTexture, and the texture coordinates for each glyph are computed once when the
 * class loads.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;

/**
 * The instrument labels of the cockpit screen: the satellites state that the position sources feed
 * and that the GPS label shows, the text colours of values, and the label as the newer screens lay
 * it out (TextLabel's drawing, the notepad's tool buttons with their touch areas and active state).
 */
public class CockpitDisplayRenderer extends TextLabel {

    /** Signal strength classes go from 0 (none) to 5 (best) */
    public static final int MAX_SIGNAL_CLASS = 5;

    /** Satellites of the last report, strongest first as the sources give them */
    private static ArrayList<SignalInfo> satellites = new ArrayList<>();

    /** Source of the last report: 0 built in GPS, 1 Bluetooth GPS, 101 Aeolus Sense */
    public static int satellitesSource = 0;

    /** True when the position source itself stopped (no listener, connection lost) */
    public static boolean satellitesUnavailable = true;

    /**
     * Signal strength class of a signal to noise ratio in dB: 8 dB for each class, so
     * 0-7 dB is 0 and 40 dB or more is 5 (SignalInfo(int) turns a class back into 8 dB each).
     */
    public static int getSignalClass(int snr) {
        // Negative ratios count as no signal. For example, snr 23 gives 23 / 8 = 2, and snr 55
        // gives 6, which Math.min caps at 5.
        if (snr < 0) return 0;
        return Math.min(MAX_SIGNAL_CLASS, snr / 8);
    }

    public static int getSignalClass(float snr) {
        // The cast truncates toward zero, so 7.9 dB becomes 7 and lands in class 0, and -0.5
        // becomes 0, which is also class 0.
        return getSignalClass((int) snr);
    }

    /** New satellites from a position source */
    public static synchronized void updateSatellites(ArrayList satellites, int source) {
        // A new list is built and swapped in whole, so a reader holding the old reference never
        // sees it change. Entries that are not SignalInfo are dropped, and a null argument gives
        // an empty list.
        ArrayList<SignalInfo> list = new ArrayList<>();
        if (satellites != null)
            for (Object o : satellites)
                if (o instanceof SignalInfo) list.add((SignalInfo) o);
        CockpitDisplayRenderer.satellites = list;
        satellitesSource = source;
        // Any report, even an empty one, marks the source as running again.
        satellitesUnavailable = false;
    }

    /**
     * No satellites any more; unavailable tells that the source itself stopped, not just the
     * signal.
     */
    public static synchronized void resetSatellites(boolean unavailable) {
        // Only the list and the availability flag change here; satellitesSource keeps the last
        // source number.
        satellites = new ArrayList<>();
        satellitesUnavailable = unavailable;
    }

    /** Number of satellites used in the fix */
    public static synchronized int getSatellitesNum() {
        // Only entries flagged isUsed are counted, so satellites that are merely in view add
        // nothing, and an empty list gives 0. The method is synchronized with updateSatellites and
        // resetSatellites.
        int n = 0;
        for (SignalInfo s : satellites)
            if (s.isUsed) n++;
        return n;
    }

    // Text colours of values in the labels and lists (map part): ok green, middle (near a
    // limit) orange, warning yellow, error red as TextLabel's.
    public static int getOkTextColor() {
        return Color.rgb(0, 255, 0);
    }

    public static int getMiddleTextColor() {
        return Color.rgb(255, 128, 0);
    }

    public static int getWarningTextColor() {
        return Color.rgb(246, 200, 29);
    }

    public static int getErrorTextColor() {
        // Delegates to TextLabel, so this colour always matches the one the labels use.
        return TextLabel.getErrorTextColor();
    }
    // Vertical speed label settings (AirDataHelper.loadPreferences, "vsiRound" / "vsiAlertThreshold"):
    // the averaging index of the shown value and the speed from which the indicator turns to alert colour.
    private static int vsAveIndex = 2;
    /**
     * The very large default keeps the alert colour off until setVsColorThreshold sets a real
     * threshold.
     */
    private static float vsColorThreshold = 100000000f;

    public static void setVsAveIndex(int index) {
        vsAveIndex = index;
    }

    public static void setVsColorThreshold(float threshold) {
        vsColorThreshold = threshold;
    }

    public static float getVsColorThreshold() {
        return vsColorThreshold;
    }

    // Drawing members: the label itself is TextLabel's; this is its form on the newer screens.
    public CockpitDisplayRenderer() {
    }

    /**
     * Fill of an activated cell, drawn fully opaque.
     */
    private static final ColorRgba ACTIVATED_COLOR = new ColorRgba(0.96484375f, 0.78125f, 0.11328125f, 1f);
    private boolean activated = false;
    /**
     * Direct buffer in native byte order, as glVertexPointer needs. It stays null until setLayout
     * runs, and draw paints no highlight while it is null.
     */
    private FloatBuffer activatedQuad = null;

    /** The colour of the label's own frame instead of white. */
    public void setFrameColorOverride(ColorRgba color) {
        frameColor = color;
    }

    /** An active tool (the notepad's pen, eraser, delete) is drawn on a highlighted cell. */
    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /**
     * Layout in a cell of the notepad's tool strip (the cell grid draws the frame): a notepad
     * button (MapTouchHandler.BTN_PEN .. BTN_PAGE) shows its word and is the touch area of its
     * action; the page button's text is the page label drawn over it.
     */
    public void setLayout(int type, float width, float l, float b, float r, float t, float dx, float dy, float textTop, int corner, float radius) {
        // -1 means no word: types outside the five cases, such as BTN_PAGE, keep whatever value
        // text they already have.
        int word = -1;
        switch (type) {
            case MapTouchHandler.BTN_PEN: word = R.string.notepad_pen; break;
            case MapTouchHandler.BTN_RUBBER: word = R.string.notepad_eraser; break;
            case MapTouchHandler.BTN_UNDO: word = R.string.notepad_undo; break;
            case MapTouchHandler.BTN_DELETE: word = R.string.notepad_delete; break;
            case MapTouchHandler.BTN_SETTINGS: word = R.string.notepad_settings; break;
        }
        // Without an owner context the text is left unchanged.
        if (word != -1 && ownerContext != null)
            setValueText(ownerContext.getString(word));
        boolean page = type == MapTouchHandler.BTN_PAGE;
        // The page button passes -10, -10 as its two offsets, and every other type passes 0, 0.
        setLayout(width, l, b, r, t, page ? -10 : 0, page ? -10 : 0, type);
        // Eight floats of four bytes each hold the cell's four corners in the order lower left,
        // lower right, upper left, upper right, which GL_TRIANGLE_STRIP draws as two triangles
        // covering the rectangle. Each call makes a new buffer, so a new layout replaces the old
        // highlight.
        activatedQuad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        activatedQuad.put(new float[] {l, b, r, b, l, t, r, t}).position(0);
        // Only types from BTN_PEN to BTN_PAGE register a touch area, and only when the touch
        // engine is a MapTouchHandler.
        if (type >= MapTouchHandler.BTN_PEN && type <= MapTouchHandler.BTN_PAGE && touchEngine instanceof MapTouchHandler)
            ((MapTouchHandler) touchEngine).addAction(l, r, b, t, type);
    }

    @Override
    public void draw(GL10 gl) {
        // The highlight is drawn first so the label that super.draw paints lies on top of it.
        if (activated && activatedQuad != null) {
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glColor4f(ACTIVATED_COLOR.r, ACTIVATED_COLOR.g, ACTIVATED_COLOR.b, ACTIVATED_COLOR.a);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, activatedQuad);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }
        super.draw(gl);
    }

    public CockpitDisplayRenderer(Object navEngine, android.content.Context context, int charNum, Object touchEngine, float textScale, Object settings) {
        super(navEngine, context, charNum, touchEngine, textScale, settings);
    }

    // Glyph texture of the short texts drawn from single characters (the runway numbers of the
    // map objects): one cell per glyph in one row; encodeText turns a text into cell indices
    // (0-9 the digits, 10 a blank) and shiftTextureBuffer holds the texture coordinates of each
    // cell, for quads given lower left, lower right, upper left, upper right.
    private static final String GLYPHS = "0123456789 LRC";
    /**
     * Index of the space character in GLYPHS, used for any character without a glyph.
     */
    private static final int GLYPH_BLANK = 10;
    /**
     * Fourteen glyphs of 42 px fill 588 px of the 1024 px wide atlas, so every cell fits in one
     * row.
     */
    private static final int GLYPH_WIDTH_PX = 42, GLYPH_HEIGHT_PX = 64, ATLAS_WIDTH_PX = 1024;

    /** The glyph texture; -1 while it is not loaded */
    public static int[] textures = new int[] {-1};

    public static final FloatBuffer[] shiftTextureBuffer = new FloatBuffer[GLYPHS.length()];

    static {
        for (int i = 0; i < GLYPHS.length(); i++) {
            // For glyph 3, u0 = 126 / 1024 ≈ 0.123 and u1 = 168 / 1024 ≈ 0.164. v runs from 1 at
            // the lower corners to 0 at the upper ones, so the bitmap's first row maps to the
            // quad's upper edge and glyphs appear upright.
            float u0 = (float) (i * GLYPH_WIDTH_PX) / ATLAS_WIDTH_PX;
            float u1 = (float) ((i + 1) * GLYPH_WIDTH_PX) / ATLAS_WIDTH_PX;
            float[] t = new float[] {u0, 1f, u1, 1f, u0, 0f, u1, 0f};
            shiftTextureBuffer[i] = ByteBuffer.allocateDirect(t.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            shiftTextureBuffer[i].put(t);
            // Rewinding to 0 lets glTexCoordPointer read from the first coordinate.
            shiftTextureBuffer[i].position(0);
        }
    }

    /** Glyph cells of the first len characters of text; characters with no glyph give a blank */
    public static void encodeText(int[] shift, String text, int len) {
        // The loop stops at len or at the end of the array, whichever comes first. Positions past
        // the end of the text become blanks, and lowercase l, r and c match after toUpperCase. For
        // example, "l9" with len 3 gives 11, 9, 10, and entries of shift beyond len are left
        // untouched.
        for (int i = 0; i < len && i < shift.length; i++) {
            int g = i < text.length() ? GLYPHS.indexOf(Character.toUpperCase(text.charAt(i))) : -1;
            shift[i] = g < 0 ? GLYPH_BLANK : g;
        }
    }

    /** Builds the glyph texture on the GL thread (a new surface needs it again) */
    public static void loadGlTexture(GL10 gl) {
        // The atlas is a single glyph row, 1024 by 64 px, so both sides are powers of two.
        Bitmap bitmap = Bitmap.createBitmap(ATLAS_WIDTH_PX, GLYPH_HEIGHT_PX, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(GLYPH_HEIGHT_PX * 0.9f);
        paint.setTextAlign(Paint.Align.CENTER);
        Canvas canvas = new Canvas(bitmap);
        // Centres the glyphs vertically, since ascent is negative. For example, ascent -45 and
        // descent 12 give a baseline of 32 + 16.5 = 48.5.
        float baseline = GLYPH_HEIGHT_PX / 2f - (paint.ascent() + paint.descent()) / 2f;
        // Each glyph is centred in its own 42 px cell, matching the u ranges built in the static
        // block.
        for (int i = 0; i < GLYPHS.length(); i++)
            canvas.drawText(GLYPHS.substring(i, i + 1), i * GLYPH_WIDTH_PX + GLYPH_WIDTH_PX / 2f, baseline, paint);
        int[] id = new int[1];
        gl.glGenTextures(1, id, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, id[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // The pixels are uploaded before recycle, so the bitmap can be freed right after.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        // The id is stored only after the upload, so textures[0] stays -1 until the texture is
        // complete.
        textures[0] = id[0];
    }
}

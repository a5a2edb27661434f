package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text label of the OpenGL screens. Holds the colour that labels and lists use for a value in error.
 */
public class TextLabel implements LineSink
{
    private static final int ERROR_TEXT_COLOR = Color.rgb(255, 48, 48);

    public static int getErrorTextColor()
    {
        return ERROR_TEXT_COLOR;
    }

    // Instrument value label of the cockpit screens (map part): a framed cell at a screen edge or
    // at the compass that shows one value. The screens lay it out (setLayout, drawLabel,
    // layoutLabel, ...), the cell grid hands it its outline (accept) and draw(gl) paints it.
    // Drawn with plain GL calls so that the colour helpers above keep compiling on their own.
    private static final float TEXT_HEIGHT_PART = 0.6f;  // text height as part of the cell height
    private static final int BITMAP_HEIGHT = 32;

    protected Object navEngine;        // navigation state the value comes from
    protected Context ownerContext;
    protected int charNum;             // number of characters the value is laid out for
    protected Object touchEngine;
    protected float textScale;         // text size against the cell height
    protected Object settings;
    protected int mLabelType = -1;
    protected boolean frameCovered;    // the group frame of the cell grid draws the outline
    protected float frameLeft, frameRight, frameTop, frameBottom;  // extra frame widths
    protected float left, bottom, right, top, lineWidth;
    protected String valueText = "---";
    protected ColorRgba frameColor = null;  // the frame's colour, white when null
    private FloatBuffer frameBuffer;
    private FloatBuffer textQuad;
    private FloatBuffer textTexCoords;
    private Bitmap pendingBitmap;
    private final int[] texture = new int[1];
    private boolean laidOut;
    private boolean textHidden;
    private float textDx, textDy;

    public TextLabel() {
    }

    public TextLabel(Object navEngine, Context context, int charNum, Object touchEngine, float textScale, Object settings) {
        this.navEngine = navEngine;
        this.ownerContext = context;
        this.charNum = charNum;
        this.touchEngine = touchEngine;
        this.textScale = textScale;
        this.settings = settings;
    }

    public void setLabelType(int type) {
        // A change of type forces a new text bitmap at the next layout.
        if (type != mLabelType) laidOut = false;
        mLabelType = type;
    }

    public int getLabelType() {
        return mLabelType;
    }

    public void setFrameCovered(boolean covered) {
        frameCovered = covered;
    }

    /** Grouped cells have their outline drawn by the group frame, as covered ones */
    public void setGrouped(boolean grouped) {
        // This sets the same flag as setFrameCovered, so the last call wins.
        frameCovered = grouped;
    }

    public void setFrameExtents(float l, float r, float t, float b) {
        frameLeft = l;
        frameRight = r;
        frameTop = t;
        frameBottom = b;
    }

    /** The value shown; "---" while there is none. A label already laid out takes the new text at once. */
    public void setValueText(String value) {
        if (value == null || value.isEmpty()) value = "---";
        // Setting the same text again keeps the current bitmap.
        if (value.equals(valueText)) return;
        laidOut = false;
        valueText = value;
        // The label is laid out again only once setLayout has run, and it reuses the stored cell.
        if (frameBuffer != null)
            setLayout(lineWidth, left, bottom, right, top, textDx, textDy, mLabelType);
    }

    /** A direction in whole degrees (000-359) for the compass labels; "---" when there is none (-1e6). */
    public static String directionText(double degrees) {
        // -1e6 marks a missing direction, and any value at or below -1e5 or NaN is treated the
        // same way.
        if (degrees <= -1e5 || Double.isNaN(degrees)) return "---";
        // Java's % keeps the dividend's sign, so a negative remainder is lifted by 360. For
        // example, -10 gives "350" and 365.4 gives "005".
        long d = Math.round(degrees) % 360;
        return String.format(java.util.Locale.US, "%03d", d < 0 ? d + 360 : d);
    }

    /** Lays the label out in the cell; dx, dy shift the text (-10 hides it, as the screens use it) */
    public void setLayout(float width, float l, float b, float r, float t, float dx, float dy, int type) {
        setLabelType(type);
        lineWidth = width;
        // The text is hidden only when both shifts are -10 or less.
        boolean hidden = dx <= -10 && dy <= -10;
        // The cell is compared before the fields are overwritten, so any change is caught.
        if (l != left || b != bottom || r != right || t != top || hidden != textHidden || dx != textDx || dy != textDy)
            laidOut = false;
        left = l;
        bottom = b;
        right = r;
        top = t;
        textHidden = hidden;
        textDx = dx;
        textDy = dy;
        // The frame is rebuilt on every call, widened by the extra frame widths. This replaces any
        // outline given through accept.
        frameBuffer = toBuffer(new float[] {l - frameLeft, b - frameBottom, r + frameRight, b - frameBottom,
                r + frameRight, t + frameTop, l - frameLeft, t + frameTop});
        if (laidOut) return;  // a new text bitmap only when the value or the place changed
        laidOut = true;
        if (hidden) {
            textQuad = null;
            return;
        }
        // For example, a cell 40 high with no scale gives text 40 × 0.6 = 24 high.
        float h = (t - b) * TEXT_HEIGHT_PART * (textScale > 0 ? textScale : 1f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(BITMAP_HEIGHT * 0.8f);
        paint.setColor(Color.WHITE);
        // The 2 extra pixels leave room for the one-pixel start offset of drawText.
        int textWidth = (int) Math.ceil(paint.measureText(valueText)) + 2;
        int bitmapWidth;
        // This picks the smallest power of two from 16 up to 1024 that holds the text, as GL ES
        // 1.x textures need. For example, 70 px gives 128. Text wider than 1024 px is cut off.
        for (bitmapWidth = 16; bitmapWidth < textWidth && bitmapWidth < 1024; bitmapWidth <<= 1);
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
        // The baseline sits above the descent so that descenders stay inside the bitmap.
        new Canvas(bitmap).drawText(valueText, 1, BITMAP_HEIGHT - paint.descent(), paint);
        float texRight = Math.min(1f, (float) textWidth / bitmapWidth);
        // The quad keeps the bitmap's aspect ratio. For example, 70 of 128 px at height 24 gives
        // 70 / 32 × 24 = 52.5 wide.
        float length = bitmapWidth * texRight / BITMAP_HEIGHT * h;
        float x = (l + r) / 2 - length / 2 + dx;
        float y = (b + t) / 2 - h / 2 + dy;
        // The corners go top-left, top-right, bottom-left, bottom-right for the triangle strip.
        // Texture row 0 is the bitmap's top row.
        textQuad = toBuffer(new float[] {x, y + h, x + length, y + h, x, y, x + length, y});
        textTexCoords = toBuffer(new float[] {0, 0, texRight, 0, 0, 1, texRight, 1});
        // A bitmap that was never uploaded is freed before it is replaced.
        if (pendingBitmap != null) pendingBitmap.recycle();
        // The upload is left to draw, which holds the GL context.
        pendingBitmap = bitmap;
    }

    public void drawLabel(float width, float l, float b, float r, float t, int dx, int dy, int type) {
        setLayout(width, l, b, r, t, dx, dy, type);
    }

    /** Layout in a cell at a rounded screen corner (the cell grid draws the corner's frame) */
    public void setLayoutExt(int type, float width, float l, float b, float r, float t, float dx, float dy, float angle, int corner, float radius) {
        setLayout(width, l, b, r, t, dx, dy, type);
    }

    public void layoutLabel(int type, float width, float l, float b, float r, float t, float dx, float dy, float angle, int corner, float radius) {
        setLayout(width, l, b, r, t, dx, dy, type);
    }

    public void drawValueLabel(int type, float width, float l, float b, float r, float t, float dx, float dy, float angle, int corner, float radius) {
        setLayout(width, l, b, r, t, dx, dy, type);
    }

    public void drawEdgeLabel(int type, float width, float l, float b, float r, float t, float dx, float dy, float textTop, int corner, float inset) {
        // The inset narrows the cell on both sides.
        setLayout(width, l + inset, b, r - inset, t, dx, dy, type);
    }

    /** LineSink: the cell outline from the cell grid (four corners in order) */
    public void accept(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // The next setLayout overwrites this outline with the cell's own frame.
        frameBuffer = toBuffer(new float[] {x1, y1, x2, y2, x3, y3, x4, y4});
    }

    private static FloatBuffer toBuffer(float[] c) {
        FloatBuffer fb = ByteBuffer.allocateDirect(c.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(c);
        fb.position(0);
        return fb;
    }

    public void draw(GL10 gl) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        if (!frameCovered && frameBuffer != null) {
            float density = ownerContext != null ? ownerContext.getResources().getDisplayMetrics().density : 1f;
            if (frameColor != null) gl.glColor4f(frameColor.r, frameColor.g, frameColor.b, frameColor.a);
            else gl.glColor4f(1f, 1f, 1f, 1f);
            // The line width follows screen density and is never below 1.
            gl.glLineWidth(Math.max(1f, density));
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, frameBuffer);
            gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);
        }
        // A hidden label, or one that was never laid out, draws only its frame.
        if (textQuad == null) return;
        if (pendingBitmap != null) {
            // One texture name is generated once and reused. Each upload replaces its image.
            if (texture[0] == 0) gl.glGenTextures(1, texture, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, pendingBitmap, 0);
            pendingBitmap.recycle();
            pendingBitmap = null;
        }
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // Android bitmaps hold premultiplied alpha, so the source colour is not multiplied by
        // alpha again.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        // White keeps the frame colour from tinting the text.
        gl.glColor4f(1f, 1f, 1f, 1f);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, textQuad);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textTexCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    /*
     * The value labels' tables: the types' names (typeAbrev, typeDescr), their menu orders (typeOrder,
     * typeCompassOrder) and the types that show FIR/FIS data. No version in the first commit holds them,
     * so they start empty: the customize screens offer no label types and no label asks for the FIR/FIS check.
     */
    public static String[] typeAbrev = {};
    public static String[] typeDescr = {};
    public static int[] typeOrder = {};
    public static int[] typeCompassOrder = {};
    private static final int[] FIS_TYPES = {};

    /** True when a label of this type shows FIR/FIS data, so that the screen runs the FIR/FIS check */
    public static boolean isSpecialType(int type) {
        // While FIS_TYPES is empty this always returns false.
        for (int t : FIS_TYPES)
            if (t == type) return true;
        return false;
    }
}

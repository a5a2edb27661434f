/*
 * Draws two custom views under Robolectric and checks their behaviour from the outside.
 * VerticalTextView is measured, drawn onto a black bitmap, and the box of non-black pixels shows
 * whether its text runs along the height and shrinks to fit a shorter view. TriStateButton is
 * clicked and set directly to check how its state steps, wraps and resets when its icon list
 * changes.
 */
package gps.ils.vor.glasscockpit.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import gps.ils.vor.glasscockpit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Canvas drawing produce real pixels, which inkBounds reads back with
 * getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Bounds {left, top, right, bottom} of the pixels that are not the background. */
    private static int[] inkBounds(Bitmap bitmap) {
        // The minimums start at MAX_VALUE and the maximums at -1, so a bitmap with no ink returns
        // right = -1, which the "text is drawn" check relies on.
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) != Color.BLACK) {
                    b[0] = Math.min(b[0], x);
                    b[1] = Math.min(b[1], y);
                    b[2] = Math.max(b[2], x);
                    b[3] = Math.max(b[3], y);
                }
        return b;
    }

    private static Bitmap draw(View view, int width, int height) {
        // EXACTLY specs force the requested size, and layout then gives the view those bounds
        // before it draws.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The black fill is the background that inkBounds skips; the test text is white.
        canvas.drawColor(Color.BLACK);
        view.draw(canvas);
        return bitmap;
    }

    @Test
    public void verticalTextIsMeasuredAndDrawnAlongTheHeightAndShrinksToFit() {
        VerticalTextView view = new VerticalTextView(context, null);
        view.setTextColor(Color.WHITE);
        view.setTextSize(20);
        view.setText("NORTH WIND");
        // UNSPECIFIED specs let the view report its natural size for the text.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Width and height are swapped: one line high, the text long.
        assertTrue(view.getMeasuredHeight() > 2 * view.getMeasuredWidth());

        int[] ink = inkBounds(draw(view, view.getMeasuredWidth(), view.getMeasuredHeight()));
        assertTrue("text is drawn", ink[2] >= 0);
        assertTrue("text runs up the view", ink[3] - ink[1] > 2 * (ink[2] - ink[0]));

        // In a view half as high as the text is long, the text is scaled down and stays inside.
        int shortHeight = view.getMeasuredHeight() / 2;
        int[] small = inkBounds(draw(view, view.getMeasuredWidth(), shortHeight));
        assertTrue(small[1] >= 0 && small[3] < shortHeight);
        assertTrue(small[3] - small[1] < ink[3] - ink[1]);
    }

    @Test
    public void triStateButtonStepsThroughItsIconsAndWraps() {
        TriStateButton button = new TriStateButton(context, null);
        // Two clicks reach 2 and the third wraps to 0, so the default list holds three states.
        assertEquals(0, button.getState());
        button.performClick();
        button.performClick();
        assertEquals(2, button.getState());
        button.performClick();
        assertEquals(0, button.getState());

        button.setState(5);                       // out of range: kept
        assertEquals(0, button.getState());
        button.setState(2);
        // With two icons, the stored state 2 is out of range and drops to 0; two clicks then go 0
        // → 1 → 0.
        button.setIcons(R.drawable.icon_fill_switch_line, R.drawable.icon_fill_switch_full);
        assertEquals(0, button.getState());       // state beyond the new list starts again
        button.performClick();
        button.performClick();
        assertEquals(0, button.getState());
    }
}

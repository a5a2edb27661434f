/*
 * Collects the decor view of the activity and of every dialog still showing, then walks each tree
 * depth first, skipping a view that is not visible along with everything under it. texts gives the
 * non-empty texts in walk order. writePng paints a black canvas and then every root in turn, so
 * dialogs land over the activity.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Test helper: lists the texts a screen shows (the activity and its open dialogs) and writes a
 * PNG of its views, each drawn as its bounds, background colour and text.
 */
final class ScreenShot {
    private ScreenShot() {}

    /**
     * The activity comes first so that dialogs are drawn after it. A dialog that is dismissed or
     * has no window is left out.
     */
    static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
        return roots;
    }

    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        for (View root : roots(activity)) collectTexts(root, out);
        return out;
    }

    /**
     * A view that is not visible hides its whole subtree. Null or empty texts are skipped.
     */
    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
    }

    static File writePng(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A decor view that is not laid out reports 0 by 0, so the canvas is kept at least 320 by
        // 480. For example, a width of 0 gives 320.
        int w = Math.max(decor.getWidth(), 320), h = Math.max(decor.getHeight(), 480);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, w, h);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
        for (View root : roots(activity)) draw(g, root);
        g.dispose();
        File f = new File(path);
        // Creates the folders (target/screenshots) first so that ImageIO has a place to create the
        // file.
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
        return f;
    }

    private static void draw(Graphics2D g, View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        int[] loc = new int[2];
        // Screen coordinates put each view at its absolute place, so children and dialog windows
        // need no offset from their parents.
        v.getLocationOnScreen(loc);
        Drawable bg = v.getBackground();
        if (bg instanceof ColorDrawable) {
            int c = ((ColorDrawable) bg).getColor();
            // The second argument keeps the alpha of the ARGB colour, so a translucent background
            // blends with what is already drawn.
            g.setColor(new Color(c, true));
            g.fillRect(loc[0], loc[1], v.getWidth(), v.getHeight());
        }
        if (v instanceof TextView) {
            g.setColor(Color.GRAY);
            // drawRect covers width + 1 pixels, so one is taken off to keep the outline inside the
            // view's bounds. Zero-size views are clamped to 0.
            g.drawRect(loc[0], loc[1], Math.max(v.getWidth() - 1, 0), Math.max(v.getHeight() - 1, 0));
            CharSequence t = ((TextView) v).getText();
            if (t != null) {
                g.setColor(new Color(((TextView) v).getCurrentTextColor(), true));
                // The baseline sits half the height plus 5 below the top, but never less than 14,
                // the font size. A 40 px view puts it at top + 25; an unsized one at top + 14.
                g.drawString(t.toString(), loc[0] + 4, loc[1] + Math.max(v.getHeight() / 2 + 5, 14));
            }
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) draw(g, ((ViewGroup) v).getChildAt(i));
    }
}

package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * The trial watermark of the cockpit screens: the word "Trial" in large outlined letters centred in
 * a box; the screens draw it while the licence is a trial one. (The older screens took it from the
 * map2d texture atlas.)
 */
public class TrialLabelRenderer extends GlTextLabel
{
	private static final ColorRgba WHITE = new ColorRgba(1, 1, 1, 1);
	private final String text;

	public TrialLabelRenderer(Context context)
	{
		super(true, OUTLINE_WIDTH_DEFAULT, 64);
		text = context.getString(R.string.aboutDlg_Trial).toUpperCase(Locale.getDefault());
	}

	/** As large as fits the box width, at most 2/5 of it high and no higher than the box. */
	public void buildLabel(float left, float right, float bottom, float top)
	{
		float width = right - left;
		float height = Math.min(width * 2 / 5, width / getTextWidth(text));
		if (top > bottom)
			height = Math.min(height, top - bottom);
		setText(text, (left + right) / 2, (bottom + top) / 2 - height / 2, height, ORIENTATION_CENTER, true, 0f);
	}

	public void setBounds(float left, float right, float bottom, float top)
	{
		buildLabel(left, right, bottom, top);
	}

	public void draw(GL10 gl)
	{
		draw(gl, WHITE);
	}
}

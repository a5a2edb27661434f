package gps.ils.vor.glasscockpit.opengl;

import javax.microedition.khronos.opengles.GL10;

/**
 * The page number of the notepad ("2/3"), drawn over the page button of its tool strip: centred
 * in the button, kept a margin inside its edges.
 */
public final class PageLabel
{
	private static final ColorRgba TEXT_COLOR = new ColorRgba(1f, 1f, 1f, 1f);

	private final GlTextLabel label = new GlTextLabel();
	private String text = "";
	private float left, bottom, right, top, margin;
	private boolean laidOut = false;

	public final void setText(String text)
	{
		this.text = text;
		build();
	}

	/** The button's rectangle in GL units and the margin kept free inside it. */
	public final void updateLayout(float left, float bottom, float right, float top, float margin)
	{
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;
		this.margin = margin;
		laidOut = true;
		build();
	}

	private void build()
	{
		// Nothing is built until both the layout and a non-empty text are known, so whichever of
		// setText or updateLayout comes second builds the label.
		if (!laidOut || text.isEmpty())
			return;
		// The text height is the button height less both margins: bottom 0, top 1, margin 0.1
		// gives 0.8, starting at 0.1, centred on the button's middle.
		label.setText(text, (left + right) / 2f, bottom + margin, top - bottom - 2f * margin, GlTextLabel.ORIENTATION_CENTER, true, 0f);
	}

	/** The texture is made again at the next draw (a new GL surface). */
	public final void releaseTexture()
	{
		label.invalidateTexture();
	}

	public final void draw(GL10 gl)
	{
		// Nothing is drawn before the first layout.
		if (laidOut)
			label.draw(gl, TEXT_COLOR);
	}
}

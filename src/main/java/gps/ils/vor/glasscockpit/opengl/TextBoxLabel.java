package gps.ils.vor.glasscockpit.opengl;

/** One text box anchored at (x, top) with text lines and a box background. */
public final class TextBoxLabel
	{
	public final float yTop;
	public final float x;
	public final ColorRgba boxColor;
	public final ColorRgba color;
	public final String[] lines;
	
	public TextBoxLabel( String[] s, float x, float yTop, ColorRgba col, ColorRgba bgCol )
		{
		lines = s;
		this.x = x;
		this.yTop = yTop;
		color = col;
		boxColor = bgCol;
		}
	}

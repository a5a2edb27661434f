package gps.ils.vor.glasscockpit.opengl;

import javax.microedition.khronos.opengles.GL10;

/** One text box anchored at (x, top) with text lines and a box background. */
public final class TextBoxLabel
	{
	public final float yTop;
	public final float x;
	public final ColorRgba boxColor;
	public final ColorRgba color;
	public final String[] lines;
	// a label texture per line and the box behind them, made by build
	private GlTextLabel[] texts = new GlTextLabel[0];
	private final GLShape box = new GLShape();
	
	public TextBoxLabel( String[] s, float x, float yTop, ColorRgba col, ColorRgba bgCol )
		{
		lines = s;
		this.x = x;
		this.yTop = yTop;
		color = col;
		boxColor = bgCol;
		}

	/** Paints the lines, each height high and centred on x, downwards from the top into label textures, and builds the box around them. */
	public void build( float height )
		{
		GlTextLabel[] newTexts = new GlTextLabel[lines.length];
		float width = 0;
		for( int i = 0; i < lines.length; i++ )
			{
			newTexts[i] = new GlTextLabel();
			newTexts[i].setText( lines[i], 0, -i * height, height, GlTextLabel.ORIENTATION_CENTER, false, 0 );
			width = Math.max( width, GlTextLabel.getTextWidth( lines[i] ) * height );
			}
		float[] coords = new float[3 * 6];
		int[] num = new int[1];
		GLShape.addRectangle( coords, num, -width / 2, width / 2, -lines.length * height, 0 );
		box.makeFloatBufferFromTriangle( coords, num[0] );
		texts = newTexts;
		}

	/** Draws the box and the lines upright at (x, top) of a map turned by angle degrees. */
	public void draw( GL10 gl, float angle )
		{
		gl.glPushMatrix();
		gl.glTranslatef( x, yTop, 0 );
		gl.glRotatef( -angle, 0, 0, 1 );
		gl.glEnable( GL10.GL_BLEND );
		box.draw( gl, boxColor );
		for( GlTextLabel text : texts )
			text.draw( gl, color );
		gl.glPopMatrix();
		}

	/** The GL context was lost: the lines make their textures again at the next draw. */
	public void invalidateTextures()
		{
		for( GlTextLabel text : texts )
			text.invalidateTexture();
		}

	/** Frees the bitmaps and textures of the lines, on the GL thread. */
	public void release( GL10 gl )
		{
		for( GlTextLabel text : texts )
			text.release( gl );
		}
	}

/*
 * Holds one label balloon's text labels, its xyah array and the tip fill, tip border and back
 * border shapes, all set at construction.
 */
package gps.ils.vor.glasscockpit.opengl;

public final class LabelBalloon
{
	final GlTextLabel[] texts;
	final float[] xyah;
	final GLShape tipFill, tipBorder, backBorder;

	public LabelBalloon(GlTextLabel[] texts, float[] xyah, GLShape tipFill, GLShape tipBorder, GLShape backBorder) {
		this.texts = texts;
		this.xyah = xyah;
		this.tipFill = tipFill;
		this.tipBorder = tipBorder;
		this.backBorder = backBorder;
	}
}

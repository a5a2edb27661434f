package gps.ils.vor.glasscockpit.opengl;

/**
 * One runway of an airport drawn on the map: threshold position, true direction, size, name and
 * its fill and frame shapes. The older form is the RWY record of OpenGLDatabaseObjects.
 */
public class RunwayInfo {
	public String mName;
	/** Length and width in feet. */
	public float mLength;
	public float mWidth;
	/** True direction in degrees. */
	public float mDirection;
	public int mDetail = 1;
	/**
	 * Threshold position of the runway, longitude then latitude.
	 */
	public double mTHRLongitude;
	public double mTHRLatitude;
	public boolean mShow = true;
	/** Digit cells of the runway number label; null when there is no label (2 or 3 digits are drawn). */
	public int mTextureShift[] = null;
	/**
	 * Both shapes are created with the runway, so each runway starts with its own non-null fill
	 * and frame shape.
	 */
	public GLShape mShapeFill = new GLShape();
	public GLShape mShapeFrame = new GLShape();
}

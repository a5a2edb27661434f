package gps.ils.vor.glasscockpit.opengl;

/**
 * Mapping style with Shape Index and color
 * 
 *
 */
public final class ShapeStyle
{
	// Index of the drawn shape
	final int shape;
	// Style color 
	final AirspaceStyle colorSet;
	/**
	 * Create shape style
	 * @param airspaceColor is the style color
	 * @param shape is  the Shape Index
	 */
	public ShapeStyle(AirspaceStyle airspaceColor, int shape)
	{
		// Both fields are final, so a style cannot be retargeted after creation.
		this.colorSet = airspaceColor;
		this.shape = shape;
	}
}

/*
 * A mutable holder for three float colour components, set through the constructor or SetRGB.
 */
package gps.ils.vor.glasscockpit.tools;

public class AltitudeRGB
{
	public float r;
	public float g;
	public float b;
	
	public AltitudeRGB()
	{
	}
	
	public AltitudeRGB( float _r, float _g, float _b )
	{
		r = _r;
		g = _g;
		b = _b;
	}
	
	public void SetRGB( float _r, float _g, float _b )
	{
		r = _r;
		g = _g;
		b = _b;
	}
}

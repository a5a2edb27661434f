package gps.ils.vor.glasscockpit;

/**
 * Plain holder for one colour triple; the no-arg constructor leaves all components at 0.
 */
class AltitudeRGB
{
	float r;
	float g;
	float b;
	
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

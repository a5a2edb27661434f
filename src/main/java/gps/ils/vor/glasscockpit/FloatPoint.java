package gps.ils.vor.glasscockpit;

//------------------------------------------------------------------
/* Floating point (x,y) coordinate pair.
 */

class FloatPoint		
{
	/**
	 * Plain mutable pair with no constructor; both values start at 0.
	 */
	public float x;
	public float y;
}

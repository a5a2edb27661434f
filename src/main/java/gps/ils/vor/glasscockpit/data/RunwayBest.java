/*
 * Keeps the direction of the longest runway passed to update, and a tie keeps the first one.
 * getRwyDir returns -1000000 until an update with a positive length.
 */
package gps.ils.vor.glasscockpit.data;

public final class RunwayBest
{
	final NavDatabase owner;

	private	float	rwyDir;
	private	float	maxLength;

	public RunwayBest(final NavDatabase owner)
	{
		this.owner = owner;

		rwyDir = -1000000;
		maxLength = 0;		
	}

	public final void update (float dir, float length)
	{
		if (length > maxLength)
		{
			maxLength = length;
			rwyDir = dir;
		}
	}

	public final float getRwyDir ()
	{
		return (rwyDir);
	}
}

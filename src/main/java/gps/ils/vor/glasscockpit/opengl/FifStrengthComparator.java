/*
 * Sorts SignalInfo objects by fifStrength in descending order, strongest first, with equal
 * strengths comparing as 0; any other argument type fails the cast.
 */
package gps.ils.vor.glasscockpit.opengl;

import java.util.Comparator;

public class FifStrengthComparator implements Comparator
{
	@Override
	public final int compare(Object left, Object right)
	{
		SignalInfo leftInfo = (SignalInfo)left;
		SignalInfo rightInfo = (SignalInfo)right;
		if(leftInfo.fifStrength < rightInfo.fifStrength)
				return 1;
		else if(leftInfo.fifStrength > rightInfo.fifStrength)
				return -1;
		else
			return 0;
	}
}

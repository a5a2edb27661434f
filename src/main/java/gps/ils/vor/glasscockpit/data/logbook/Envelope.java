/*
 * A named weight and balance envelope whose points are kept in an array and copied to and from an
 * ArrayList for editing; an empty list is stored as a null array.
 */
package gps.ils.vor.glasscockpit.data.logbook;

import java.util.ArrayList;

public class Envelope {
	public String name = "";
	public EnvelopePoint[] pointArr = null;
	
	public void setPoints(ArrayList<EnvelopePoint> arrList) {
		int nPoints = arrList.size(); // Number of envelope points
		if (nPoints == 0) {
			pointArr = null;
			return;
		}
		pointArr = new EnvelopePoint[nPoints];
		for (int i = 0; i < nPoints; i++)
			pointArr[i] = arrList.get(i);
	}
	
	public void fillPoints(ArrayList<EnvelopePoint> arrList) {
		arrList.clear();
		if (pointArr == null)
			return;
		for (int i = 0; i < pointArr.length; i++)
			arrList.add(pointArr[i]);
	}
}

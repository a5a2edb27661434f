/*
 * Public-field record of one map item's type, id, coordinates, priority and label text; new
 * instances start with id -1 and priority 50.
 */
package gps.ils.vor.glasscockpit.opengl;

public class NoRwyObjects {
	public int detail = 0;
	public int itemType, itemId;
	public double latitude, longitude;
	public float rwyMainTrueDir = -1000000.0f;
	public int additionalInfo;
	public int priority;
	public OpenGLMapObjectText text = new OpenGLMapObjectText(256);
	
	public NoRwyObjects() {
		itemId = -1;
		priority = 50;
	}


}

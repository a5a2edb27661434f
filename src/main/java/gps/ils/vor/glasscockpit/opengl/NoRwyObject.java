package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.data.Altitude;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

/**
 * Object underlying the map object, without any coordinate conversion yet
 */

public class NoRwyObject {

	public int detail;
	
	public float rwyMainTrueDir;
	public int itemType;
	public int additionalInfo; // simple value (number in Notams)
	public long itemId; // record in source database (for example ID in Notams DB)
	public int priority;
	public OpenGLMapObjectText text;
	public Altitude top, bottom;
	public String notes;
	public double latitude, longitude; // in polar coordinates
	public String icao;
	
	/**
	 * The defaults mark the object as not set. Code that reads top and bottom must handle null.
	 */
	public NoRwyObject() {
		detail = 0;
		// This sentinel means no runway direction is set.
		rwyMainTrueDir = -1000000.0f; // unset
		text = FIFRenderer.getMapObjectOpenGlTextInstance();
		itemId = -1;
		// 50 is the default priority unless the caller sets a different one.
		priority = 50; // default when not set differently
		top = null;
		bottom = null;
		notes = "";
		icao = "";
	}
}

package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.data.AltitudeLimit;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * A map object drawn without runways (navaid, waypoint, obstacle, NOTAM ...): its type and detail,
 * position, drawing priority and label. The older form is NoRwyObject.
 */
public class MapObject {

	public int detail;
	/** True direction of the main runway, -1e6 when unset. */
	public float rwyMainTrueDir;
	public int itemType;
	/** Simple value (the number of a NOTAM). */
	public int additionalInfo;
	/** Record in the source database (for example the ID in the NOTAM database). */
	public long itemId;
	public int priority;
	public GlTextLabel text;
	public AltitudeLimit top, bottom;
	public String notes;
	public double latitude, longitude;
	public String icao;
	/** False for objects shown only by their label (route items). */
	public boolean drawSymbol = true;

	public MapObject() {
		detail = 0;
		// -1e6 marks the main runway direction as unset until a value is assigned.
		rwyMainTrueDir = -1000000.0f;
		text = GlScreenRenderer.createOutlineParams();
		// -1 means the object has no record in a source database.
		itemId = -1;
		priority = 50;
		top = null;
		bottom = null;
		notes = "";
		// Notes and ICAO code start empty rather than null, so readers need no null check.
		icao = "";
	}
}

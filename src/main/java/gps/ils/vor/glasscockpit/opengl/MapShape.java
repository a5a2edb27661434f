package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.data.AltitudeLimit;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * Single shape to be drawn on the map
 * 
 *
 */
public class MapShape
{
  // Latitude 
  public double latitude;
  // Longitude 
  public double longitude;
  // Item class index (e.g. airport)
  public int itemType;
  /**
   * -1 means the item has no identifier.
   */
  public long itemId = -1;
  // Additional local index, e.g. airspace class  
  public int additionalInfo;
  // Shape Index to process
  public int detail = 0;
  // Airport info
  public float rwyMainTrueDir = -1000000f;
  // Draw airport symbol
  public boolean drawSymbol = true;
  // Top altitude limit of the airspace
  public AltitudeLimit top = null;
  // Bottom altitude limit of the airspace
  public AltitudeLimit bottom = null;

  // Display priority
  public int priority = 50;
  
  // Drawn name for navaids, etc.
  public GlTextLabel text = GlScreenRenderer.createOutlineParams(); 
  
	// Notes marked by the user 
  public String notes = "";
  /**
   * An empty string rather than null means there is no code.
   */
  public String icao = "";
}

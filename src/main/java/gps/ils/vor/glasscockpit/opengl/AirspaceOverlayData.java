/*
 * Holds the airspace items, their polygon coordinate arrays and their text labels collected for
 * one airspace overlay.
 */
package gps.ils.vor.glasscockpit.opengl;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;

public class AirspaceOverlayData {

	public ArrayList<AirspaceItem> list=new ArrayList<AirspaceItem>();
	public ArrayList<float[]> polys=new ArrayList<float[]>();
	public ArrayList<TextBoxLabel> labels=new ArrayList<TextBoxLabel>();
	
}

/*
 * Plain data holder for one map entry: name, ICAO code, position, type, runways, text label,
 * surface, ID and priority, with -1 and -1E06 defaults marking unset type, ID and runway
 * direction.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.ArrayList;

public class MapItem
   {
   public String name = "";
   public int detail = 0;
   public String icao = "";
   public double longitude = 0;
   public double latitude = 0;
   public int itemType = -1;
   public ArrayList<RunwayInfo> rwys = new ArrayList<>();
   public GlTextLabel text = GlScreenRenderer.createOutlineParams();
   public int aptSurface = 0;

   //Main runway true direction, -1000000 if unknown
   public float rwyMainTrueDir = -1E06F;

   public int itemId = -1; //ID of item, if exists

   public int priority = 50;
   }

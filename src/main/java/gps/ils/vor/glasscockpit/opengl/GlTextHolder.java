/*
 * Pairs a radar object with an outline text label, which the screen renderer creates when the
 * holder is constructed.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.data.radar.RadarObject;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public class GlTextHolder
	{
	public GlTextLabel glText;
	RadarObject radarObject;
	
	public GlTextHolder()
		{
		glText = GlScreenRenderer.createOutlineParams();
		}
	}

/*
 * Callback that receives the edited airspace styles when they are confirmed.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;

public interface ColorsChangeListener {
	void onColorsChanged(AirspaceStyles styles);
}

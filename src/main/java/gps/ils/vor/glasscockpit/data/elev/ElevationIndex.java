/*
 * Pairs one header with a list of headers, both set once in the constructor.
 */
package gps.ils.vor.glasscockpit.data.elev;

import java.util.ArrayList;

public final class ElevationIndex {
	
	// Data
	final ElevationHeader header;
	final ArrayList<ElevationHeader> list;
	
	
	public ElevationIndex(ElevationHeader _header, ArrayList _obj) {
		header = _header;
		list = _obj;
	}
}

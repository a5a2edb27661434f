/*
 * Wraps a route-based vertical cut as a Runnable, so RouteScaleTask can hand it to
 * requestNewLocation as the cut to read.
 */
package gps.ils.vor.glasscockpit.data.elev;

import gps.ils.vor.glasscockpit.data.RouteQuery.RouteInfo;

public final class RouteCutTask implements Runnable {

	// Data
	final int dataType; 
	final ElevationField field;
	final RouteInfo routeInfo;
	final float backLen;
	final float frontLen;

	public RouteCutTask(ElevationField _field, int _dataType, RouteInfo _routeInfo, float _backLen, float _frontLen) {
		field = _field; 
		dataType = _dataType;
		routeInfo = _routeInfo;
		backLen = _backLen;
		frontLen = _frontLen;
	}

	@Override
	public final void run() {
		// All inputs were captured at construction and are passed on unchanged.
		ElevationField.readVirtualCutRoute(field, dataType, routeInfo, backLen, frontLen);
	}
}

/*
 * Requests a field relocation for a route view. When run, it builds a RouteCutTask and a new
 * RouteScaleTask with the same inputs and passes both to the field's requestNewLocation.
 */
package gps.ils.vor.glasscockpit.data.elev;

import gps.ils.vor.glasscockpit.data.RouteQuery.RouteInfo;

public final class RouteScaleTask implements Runnable {

	// Data
	final ElevationField field;       
	final int dataType;
	final float latitude;
	final float longitude;
	final float scaleDiameterMetre;
	final float distK;
	final RouteInfo routeInfo;   
	final float backLen;
	final float frontLen;

	public RouteScaleTask(ElevationField _field, int _dataType, float _latitude, float _longitude, float _scaleDiameterMetre, float _distK,
						  RouteInfo _routeInfo, float _backLen, float _frontLen) {
		field = _field;       
		dataType = _dataType;
		latitude = _latitude;
		longitude = _longitude;
		scaleDiameterMetre = _scaleDiameterMetre;
		distK = _distK;
		routeInfo = _routeInfo;   
		backLen = _backLen;
		frontLen = _frontLen;
	}

	@Override
	public final void run() {
		// Each run creates new task objects instead of passing this one, though routeInfo is the
		// same reference in all of them.
		RouteCutTask cutTask = new RouteCutTask(field, dataType, routeInfo, backLen, frontLen);
		RouteScaleTask scaleTask = new RouteScaleTask(field, dataType, latitude, longitude, scaleDiameterMetre, distK,
											  routeInfo, backLen, frontLen);
		field.requestNewLocation(dataType, latitude, longitude, scaleDiameterMetre, distK, cutTask, scaleTask);
	}
}

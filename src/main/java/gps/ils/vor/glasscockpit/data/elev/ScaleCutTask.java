/*
 * Requests a field relocation for a view along a straight track. When run, it builds a
 * TrackCutTask from the track, position and lengths and a new ScaleCutTask with identical inputs,
 * and passes both to requestNewLocation.
 */
package gps.ils.vor.glasscockpit.data.elev;

public final class ScaleCutTask implements Runnable {

	// Data
	final ElevationField field;       
	final int dataType;
	final float latitude;
	final float longitude;
	final float scaleDiameterMetre;
	final float distK;
	final float track;   
	final float backLen;
	final float frontLen;

	public ScaleCutTask(ElevationField _field, int _dataType, float _latitude, float _longitude, float _scaleDiameterMetre, float _distK,
			            float _track, float _backLen, float _frontLen) {
		field = _field;       
		dataType = _dataType;
		latitude = _latitude;
		longitude = _longitude;
		scaleDiameterMetre = _scaleDiameterMetre;
		distK = _distK;
		track = _track;   
		backLen = _backLen;
		frontLen = _frontLen;
	}

	@Override
	public final void run() {
		// TrackCutTask takes its arguments in another order than this constructor, track first and
		// field last, so they must be matched by name when changed.
		TrackCutTask cutTask = new TrackCutTask(track, latitude, longitude, backLen, frontLen, dataType, field);
		ScaleCutTask scaleTask = new ScaleCutTask(field, dataType, latitude, longitude, scaleDiameterMetre, distK,
												  track, backLen, frontLen);
		field.requestNewLocation(dataType, latitude, longitude, scaleDiameterMetre, distK, cutTask, scaleTask);
	}
}

/*
 * Reads a vertical cut along a track from a given point, with back and front lengths, as a
 * Runnable.
 */
package gps.ils.vor.glasscockpit.data.elev;

public final class TrackCutTask implements Runnable {

	// Data
	final float track;   
	final float latitude;
	final float longitude;
	final float backLen;
	final float frontLen;
	final int dataType; 
	final ElevationField field;

	public TrackCutTask(float _track, float _latitude, float _longitude, float _backLen, float _frontLen, 
			int _dataType, ElevationField _field) {
		field = _field; 
		track = _track;
		dataType = _dataType;
		latitude = _latitude;
		longitude = _longitude;
		backLen = _backLen;
		frontLen = _frontLen;
	}

	/**
	 * The check is exact float equality, so only a track of exactly -1E06F skips the read; every
	 * other value, negative ones included, reaches readVirtualCut.
	 */
	@Override
	public final void run() {
		// -1E06 marks a missing track
		if (track != -1E06F)
			ElevationField.readVirtualCut(latitude, longitude, track, backLen, frontLen, dataType, field);
	}
}

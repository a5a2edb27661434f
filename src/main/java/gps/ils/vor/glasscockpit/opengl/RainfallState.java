package gps.ils.vor.glasscockpit.opengl;

/*
 * Simple states of the rainfall layer
 * - by itself, it just presents wrapping data structure without any useful methods
 */

public final class RainfallState {
	final MapSettings outer;
	public boolean isEnabled;			// Is the rainfall layer enabled?
	public boolean isLockedByForecast;	// Is the layer locked by the forecast?
	public boolean isRainfall;			// Are we doing rainfall map display?
	public boolean isLoopMode;			// Is loop mode on?
	public long rainfallUsedTimestamp;	// int64 Timestamp corresponding to last rainfall data
	public int loopFrameIndex;			// LOOP MODE: Index of the frame being displayed now
	public int loopFrameNum;			// LOOP MODE: How many rainfall animation frames shall be displayed in the loop
 	
 	/* Constructors */
	public RainfallState(MapSettings outer) {
		this.outer = outer;		// Reference to the MapSettings instance that created this object
		this.isEnabled = false;
		this.isLockedByForecast = false;
		this.isRainfall = false;
		this.isLoopMode = false;
		this.rainfallUsedTimestamp = 0;
		this.loopFrameIndex = 0;
		this.loopFrameNum = 0;
	}
}

package gps.ils.vor.glasscockpit.opengl;

/**
 * Represents received signal quality of the satellite
 * 
 *
 */
public final class SignalInfo
{
	// True, if the satellite is used in the position fix
	boolean isUsed;

	float snr = 0;
	int fifStrength = 0;
	/**
	 * Create SignalInfo
	 * @param snr - signal to noise ratio, limited to 0..99
	 * @param isUsed - flag whether the satellite is used for fixing
	 */
	public SignalInfo(float snr, boolean isUsed)
	{
		this.isUsed = isUsed;
    // The SNR is clamped to 0..99 before storing. The signal class, however, uses the unclamped
    // value.
    this.snr = (snr > 99) ? 99 : snr;
    if (this.snr < 0) this.snr = 0;
    fifStrength = CockpitDisplayRenderer.getSignalClass((int)snr);
	}
	
	/**
	 * Create SignalInfo from the signal strength level
	 * @param snr - signal level
	 * Sets isUsed = true
	 */
	public SignalInfo(int snr)
	{
		fifStrength = snr;
		isUsed = true;
		// The level is scaled by 8 to get approximate SNR units. For example, level 3 gives 24.
		this.snr = 8 * snr;
	}
	/**
	 * Return strength in snr units
   * @return Signal quality
	 */
	public final float getSnr()
	{
		return snr;
	}
}

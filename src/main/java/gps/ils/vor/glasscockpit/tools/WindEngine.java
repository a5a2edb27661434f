package gps.ils.vor.glasscockpit.tools;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.WindReport;
import gps.ils.vor.glasscockpit.dialogs.CircleProgressDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * An engine for wind data acquisition
 * as for example from METAR or from navigation fom-wind procedure
 * User may also decide to manually enter the wind data or let it to be unknown.
 */
public class WindEngine
{
	private static final int MEASURING = 1;
	private static final int NO_ACTION = 0;

	public static final int SECTOR_NUM = 36;
	
	private static final int SECTOR_SIZE = 10;

	private static final float MIN_ANGLE = 135;

	private static final float MAX_GS_DIFF_FOR_CALM = 15;

	/**
	 * -1000000 means no position seen yet; passed on to the measured wind report as the location.
	 */
	private float lastUsedLat = -1000000f, lastUsedLon = -1000000f;

	private int status;

	/**
	 * One slot per whole degree 0..359, grouped into 36 sectors of 10 degrees; -1000000 marks a
	 * degree with no sample yet.
	 */
	private float[] gsArr = new float[SECTOR_NUM * SECTOR_SIZE];;

	private CircleProgressDialog progressDlg = null;

	/**
	 * Wind measured from ground speed samples
	 */
	private WindReport measuredWind = new WindReport();
	
	/**
	 * Wind taken from METAR
	 */
	private WindReport metarWind = new WindReport();

	/**
	 * User-entered wind direction and speed
	 */
	private WindReport userWind = new WindReport();
	
	/**
	 * No wind is defined now, used as default
	 */
	private WindReport notDefinedWind = new WindReport();
	
	/**
	 * Explains from which source the wind is now taken
	 */
	private int source = 1; // 1 is user, 0 is not defined, 2 is from metar, 3 is measured from GPS
	
	/**
	 * Start measuring process: user is asked to fly so the wind could be measured.
	 */
	public final void startMeasurement(FIFActivity cx, FIFActivity cy, boolean doNotShowAccusWarning)
	{
		// A second start while measuring is ignored, so the open dialog and collected samples are
		// kept.
		if (status != NO_ACTION)
			return;
		progressDlg = new CircleProgressDialog(cx, cy, doNotShowAccusWarning, new DialogCloseCallback(this));
		progressDlg.show();
		progressDlg.setProgress(0, 100, null);
		status = MEASURING;
		// Clearing every slot to the empty marker makes a new measurement start from zero covered
		// sectors.
		synchronized(gsArr) {
			for (int i = 0; i < gsArr.length; i++)
				gsArr[i] = -1000000;
		}
	}

	/**
	 * Cancel measuring process
	 */
	/** The measuring dialog was closed: the measurement is cancelled. */
	public final void onDialogClosed() {
		cancelMeasurement();
		progressDlg = null;
	}

	public final void cancelMeasurement()
	{
		if (status != MEASURING)
			return;
		status = NO_ACTION;
	}

	/**
	 * Reset the measuring status
	 */
	public final void reset()
	{
		status = NO_ACTION;
	}
	
	/**
	 * Sets the wind from some used sourced, e.g. user, metar, measured
	 * @param windSource
	 * @param dir
	 * @param speed_ms
	 * @param latitude 
	 * @param longitude 
	 */
	public final void setWindData(int windSource, float dir, float speed_ms, long timeStamp, float latitude, float longitude)
	{
		this.source = windSource;
		// The source is switched first, so the values land in the report of the new source; an
		// unknown source gives null here.
		WindReport wr = getCurrentWind();
		wr.dir_true = dir;
		wr.speed_ms = speed_ms;
		wr.timeStamp = timeStamp;
		wr.latitude = latitude;
		wr.longitude = longitude;
		float decl = -1000000;
		WindReport r = getCurrentWind();
		// Magnetic direction is only derived when a position is known; otherwise dir_mag gets the
		// empty marker.
		if (r != null && r.latitude != -1000000 && r.longitude != -1000000)
			decl = NavigationState.calculateMagneticDeclination(r.latitude, r.longitude);
		if (decl != -1000000f)
			wr.dir_mag = NavigationState.normalizeCourse(wr.dir_true - decl);
		else
			wr.dir_mag = -1000000f;
	}

	/**
	 * Add new ground speed acquired by we are still in measuring process.
	 * We will add/update the data and check whether we complied all, if either finish measuring and calculate the wind
	 * @param cx Context to use, for example for text resource loading
	 * @param gs New ground speed
	 * @param trackAngle New track angle where this sequence of ground speed report started
	 * @param latitude current GPS latitude
	 * @param longitude current GPS longitude
	 */
	public final void addGroundSpeedSample(Context cx, float gs, float trackAngle, float latitude, float longitude)
	{
		if (status != MEASURING)
			return;
		lastUsedLat = latitude;
		lastUsedLon = longitude;
		try {
			// Rounding can give 360 for angles just below it, which is folded onto slot 0.
			int ta = Math.round(trackAngle);
			if (ta < 0 || ta > 360)
				return;
			if (ta == 360)
				ta = 0;
			int measuredSectorsNum = 0;
			boolean[] arr = null;
			synchronized(gsArr) {
				try {
					gsArr[ta] = gs;
					arr = new boolean[SECTOR_NUM];
					for (int i = 0; i < arr.length; i++)
						arr[i] = false;
					// A sector counts as measured when any one of its ten degrees holds a sample.
					for (int i = 0; i < SECTOR_NUM; i++)
						for (int j = 0; j < SECTOR_SIZE; j++)
							if (gsArr[i * SECTOR_SIZE + j] != -1000000) {
								arr[i] = true;
								break;
							}
					for (int i = 0; i < SECTOR_NUM; i++)
						if (arr[i])
							measuredSectorsNum++;
				} catch (Exception ex) {
					ex.printStackTrace();
					throw new IllegalMonitorStateException();
				}
			}
			if (progressDlg != null)
				progressDlg.setProgress(measuredSectorsNum, SECTOR_NUM, arr);
			// Finishing happens once all 36 sectors have a sample, so at least one sample per 10
			// degrees of turn.
			if (measuredSectorsNum == SECTOR_NUM) {
				// We have all sectors, we can do the wind calculation
				finishWindMeasurement(cx);
				if (progressDlg != null)
					progressDlg.finishOnUiThread();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * All sectors are complete, do the wind calculation.
	 * Update the instance variable with new wind direction and speed.
	 * @param cx Context to use, for example for text resource loading
	 */
	public final void finishWindMeasurement(Context cx)
	{
		// Status is cleared first so later samples arriving during the calculation are dropped.
		status = NO_ACTION;
		// Float.MIN_VALUE is the smallest positive float, not the most negative, so max starts
		// just above zero.
		float min = Float.MAX_VALUE, max = Float.MIN_VALUE;
		float minAngle = -1000000, maxAngle = -1000000;
		synchronized(gsArr) {
			for (int i = 0; i < gsArr.length; i++) {
				float v = gsArr[i];
				if (v != -1000000) {
					if (v > max) {
						max = v;
						maxAngle = i;
					}
	                if (v < min) {
	                    min = v;
	                    minAngle = i;
	                }
				}
			}
		}
        boolean calm = false;
		// The angles start at -1000000, never Integer.MAX_VALUE, so this branch is not reached
		// through the loop above.
		if (minAngle == Integer.MAX_VALUE || maxAngle == Integer.MAX_VALUE) {
			// Wind is not registered
			source = 0;
			InfoDialogManager.showInvalidWindDataInfo();
			return;
		}
		else if ((max - min) < MAX_GS_DIFF_FOR_CALM) 
			calm = true;
		else {
			// Angular gap between fastest and slowest track, folded to 0..180; e.g. 350 and 170
			// give 180.
			float ang = Math.abs(maxAngle - minAngle);
			if (ang > 180)
				ang = 360 - ang;
			// Highest and lowest ground speed should lie on nearly opposite tracks; a gap under
			// 135 degrees is rejected as invalid data.
			if (ang < MIN_ANGLE) {
				source = 0;
				InfoDialogManager.showInvalidWindDataInfo();
				return;
			}
		}
		float r[] = new float[2];
		float dir, speed;
		// A spread below 15 is taken as calm and stored as direction 0 at 1.5 m/s.
		if (calm) {
			dir = 0;
			speed = 1.5f;
		}
		else {
			float a = minAngle;
			float s[] = new float[2];
			s[0] = (float)Math.sin(Math.toRadians(a));
			s[1] = (float)Math.cos(Math.toRadians(a));
			a = maxAngle;
			float m[] = new float[2];
			m[0] = (float)Math.sin(Math.toRadians(a));
			m[1] = (float)Math.cos(Math.toRadians(a));
			// Bearing from the unit point of the fastest track to the slowest gives the wind
			// direction.
			float d = (float)NavigationState.calculateBearing(m[1], m[0], s[1], s[0]);
			if (d < 0)
				d += 360;
			dir = d;
			// Half the speed spread, divided by 3.6 to turn km/h into m/s; e.g. 130 and 90 give 20
			// km/h, about 5.6 m/s.
			speed = (max - min) / 2 / 3.6f;
		}
		r[0] = dir;
		r[1] = speed;
        // Source 3 stores the result in the measured report at the last sample position.
        setWindData(3, r[0], r[1], AppUtils.getUtcNowMillis(), lastUsedLat, lastUsedLon);

        if (cx != null) {
			String windInfo;
			String title = cx.getString(R.string.windMenu_n_Wind);
			String messageText = "";

			// Any failure while formatting still shows the plain data-OK message.
			try {
				float windDirection = getWindDirection(false);
				float windSpeed = NavigationState.convertWindSpeed(getCurrentWind().speed_ms, NavigationState.WS_MS);
				String windDirectionText = "";
				if (windDirection != -1000000)
					if (WindReport.isCalm(windDirection, windSpeed))
						windDirectionText = cx.getString(R.string.WindSetInfo_variable);
					else if (NavigationState.isDirMagnetic)
						windDirectionText = String.format("%.0f %s", getWindDirection(true), cx.getString(R.string.unit_mag));
					else
						windDirectionText = String.format("%.0f %s", windDirection, cx.getString(R.string.unit_true));
				String windSpeedText = String.format("%.0f %s", windSpeed, NavigationState.getWindSpeedUnitLabel());
				windInfo = cx.getString(R.string.WindSetInfo_DataOK) + "\n\n";
				windInfo += cx.getString(R.string.routeSummary_WindDirection) + " " + windDirectionText + "\n";
				windInfo += cx.getString(R.string.routeSummary_WindSpeed) + " " + windSpeedText + "\n";
				messageText += windInfo;
			} catch (Exception ex) {
				messageText += cx.getString(R.string.WindSetInfo_DataOK);
			}

			InfoDialogManager.addMessage(
					title,
					messageText, "",
					10000L,
					8,
					1,
					true,
					null);
		}
	}
	
	/**
	 * Reset the wind source to use neither from user nor from Metar nor measured
	 */
	public final void resetSource()
	{
		source = 0;
	}
	
	/**
	 * Returns wind report for current wind source.
	 */
	public final WindReport getCurrentWind()
	{
		// Unknown source values give null; callers such as getWindDirection check for it.
		switch (source) {
		case 0: return notDefinedWind;
		case 1: return userWind;
		case 2: return metarWind;
		case 3: return measuredWind;
		}
		return null;
	}

	public final float getWindDirection(boolean returnMagnetic)
	{
		WindReport w = getCurrentWind();
		if (w == null)
			return -1000000;
		if (returnMagnetic)
			return w.dir_mag;
		else
			return w.dir_true;
	}
}

/*
 * Holds one wind observation and classifies it for drawing. update stores direction, speed and
 * gust, then quantizes speed and gust into counts of 25, 5 and 2.5 units. It drops a gust that is
 * not above the speed and sets the status to not defined, variable or arrow, which the is* methods
 * read back. The value -1000000 marks a field as not defined.
 */
package gps.ils.vor.glasscockpit.opengl;

public class WindInfo {
	private final static int NOT_DEFINED = 0;
	private final static int VARIABLE = 1;
	private final static int ARROW = 2;
	private int status = VARIABLE;

	// wind data
	public float dir_true = -1000000.0f; // not defined
	public int speed2 = 0;
	public int speed5 = 0;
	public int speed25 = 0;
	public float speed_ms = -1000000.0f; // not defined
	public int gust2 = 0;
	public int gust5 = 0;
	public int gust25 = 0;
	public float gust_ms = -1000000.0f; // not defined

	public static int getStatus(final WindInfo windInfo) {
		return windInfo.status;
	}

	/**
	 * Rounds to the nearest 2.5 step, with each threshold at 1.25. For 33: (33 + 1.25) / 25 gives
	 * 1 with remainder 8; (8 + 1.25) / 5 gives 1 with remainder 3; 3 ≥ 1.25 sets the last count,
	 * so [1,1,1] means 32.5. Speeds of 65 and above are capped at [2,3,0].
	 */
	public static void quantize(final float windSpeed, final int[] result) {
		result[0] = 0;
		result[1] = 0;
		result[2] = 0;

		if (windSpeed >= 65.0f) {
			result[0] = 2;
			result[1] = 3;
			return;
		}

		result[0] = (int) ((windSpeed + 2.5f / 2.0f) / 25.0f);
		float windSpeedDiff = windSpeed - result[0] * 25.0f;

		if (windSpeedDiff >= 2.5f / 2.0f) {
			result[1] = (int) ((windSpeedDiff + 2.5f / 2.0f) / 5.0f);
			windSpeedDiff -= result[1] * 5.0f;

			if (windSpeedDiff >= 2.5f / 2.0f) {
				result[2] = 1;
			}
		}
	}

	public final void update(final float dirTrue, final float speedMS,
			final float gustMS) {
		// Set values
		speed_ms = speedMS;
		dir_true = dirTrue;
		gust_ms = gustMS;

		gust25 = 0;
		speed25 = 0;
		gust5 = 0;
		speed5 = 0;
		gust2 = 0;
		speed2 = 0;

		// define internal wind data (speed and gusts)
		final int[] quantized = new int[3];
		if (speedMS != -1000000.0f) {
			quantize(speedMS, quantized);
			speed25 = quantized[0];
			speed5 = quantized[1];
			speed2 = quantized[2];
		}

		if (gust_ms != -1000000.0f) {
			quantize(gust_ms, quantized);
			gust25 = quantized[0];
			gust5 = quantized[1];
			gust2 = quantized[2];
		}

		// gusts must be > wind
		if (gust25 * 25.0f + gust5 * 5.0f + gust2 * 2.5f <= speed25 * 25.0f
				+ speed5 * 5.0f + speed2 * 2.5f) {
			gust25 = 0;
			gust5 = 0;
			gust2 = 0;
		}

		// Set proper in record
		if (dirTrue == -1000000.0f || speedMS == -1000000.0f) {
			status = NOT_DEFINED;
		} else {
			if (gps.ils.vor.glasscockpit.data.WindReport.isCalm(dirTrue,
					speedMS) || (speed25 == 0 && speed5 == 0 && speed2 == 0)) {
				status = VARIABLE;
			} else {
				status = ARROW;
			}
		}
	}

	public final boolean isDefined() {
		return status != NOT_DEFINED;
	}

	public final boolean isVariable() {
		return status == VARIABLE;
	}

	public final boolean isArrow() {
		return status == ARROW;
	}
};

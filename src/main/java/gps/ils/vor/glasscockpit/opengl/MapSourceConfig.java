/*
 * Holds the settings of one map source, read from text made of key=value lines. parse resets every
 * field, skips blank lines and lines starting with //, strips trailing // comments, and assigns
 * the keys it recognises. It ignores unknown keys and malformed lines. It then returns isValid,
 * which requires both zoom bounds, a resolution and a non-empty url.
 */
package gps.ils.vor.glasscockpit.opengl;

public class MapSourceConfig {
	public final static int RESOLUTION_VERY_LOW = 1;
	public final static int RESOLUTION_LOW = 2;
	public final static int RESOLUTION_MEDIUM = 3;
	public final static int RESOLUTION_HIGH = 4;

	/**
	 * parse reads seconds and multiplies them by 1000, so updateTime=30 gives 30000. A non-numeric
	 * value gives -1 * 1000 = -1000.
	 */
	public long updateTime; // -1 if not defined, ms
	public long updateDelay; // -1 if not defined, ms
	private int minZoom; // From zoom
	private int maxZoom; // To zoom
	public int resolution; // See RESOLUTION_ constants
	public boolean cacheEnabled;
	public String url;

	public final void reset() {
		updateTime = -1;
		updateDelay = -1;
		minZoom = -1;
		maxZoom = -1;
		resolution = -1;
		cacheEnabled = false;
		url = "";
	}

	/**
	 * Inclusive on both ends: with minZoom 5 and maxZoom 12, zooms 5 and 12 are both in range.
	 * After reset both bounds are -1, so only zoom -1 matches.
	 */
	public final boolean isZoomInRange(final int zoom) {
		if (zoom >= minZoom && zoom <= maxZoom) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean parse(final String text) {
		reset();

		if (text.isEmpty()) {
			return false;
		}

		final String[] debugSplitLines = text.split("[\r\n]+");
		for (int i = 0; i < debugSplitLines.length; i++) {
			String line = debugSplitLines[i].trim();

			try {
				// Ignore comment lines
				if (line.isEmpty() || line.startsWith("//")) {
					line = "";
				} else {
					// Still line text can end with comment, we ignore it
					final String[] split = line.startsWith("url") ? line
							.split(" //") : line.split("//");

					line = split[0].trim();
				}
			} catch (final Exception e) {
				line = "";
			}

			// Empty or comment only line ?
			if (line.isEmpty()) {
				continue;
			}

			// Only the first = separates the pair, so url=a?b=c gives key url and value a?b=c. Key
			// and value are not trimmed, so "minZoom = 5" yields the key "minZoom " and matches no
			// case.
			line = line.replaceFirst("=", "@@@");
			final String[] debugSplitKeyValue = line.split("@@@");
			// Must be exactly 2 elements, one KEY and one Value
			if (debugSplitKeyValue.length != 2) {
				continue;
			}
			final String key = debugSplitKeyValue[0];
			final String value = debugSplitKeyValue[1];

			switch (key) {
			case "url":
				url = value;
				break;
			case "updateTime":
				Long updateTime2;
				try {
					updateTime2 = Long.valueOf(value);
				} catch (final NumberFormatException e) {
					updateTime2 = Long.valueOf(-1);
				}
				updateTime = updateTime2.longValue() * 1000;
				break;
			case "updateDelay":
				Long updateDelay2;
				try {
					updateDelay2 = Long.valueOf(value);
				} catch (final NumberFormatException e) {
					updateDelay2 = Long.valueOf(-1);
				}
				updateDelay = updateDelay2.longValue() * 1000;
				break;
			case "minZoom":
				Integer minZoom2;
				try {
					minZoom2 = Integer.valueOf(value);
				} catch (final NumberFormatException e) {
					minZoom2 = Integer.valueOf(-1);
				}
				minZoom = minZoom2.intValue();
				break;
			case "maxZoom":
				Integer maxZoom2;
				try {
					maxZoom2 = Integer.valueOf(value);
				} catch (final NumberFormatException e) {
					maxZoom2 = Integer.valueOf(-1);
				}
				maxZoom = maxZoom2.intValue();
				break;
			case "resolution":
				switch (value) {
				case "veryLow":
					resolution = RESOLUTION_VERY_LOW;
					break;
				case "low":
					resolution = RESOLUTION_LOW;
					break;
				case "medium":
					resolution = RESOLUTION_MEDIUM;
					break;
				case "high":
					resolution = RESOLUTION_HIGH;
					break;
				default:
					resolution = -1;
					break;
				}
				break;
			case "cacheEnabled":
				// Any value other than true, in any letter case, gives false.
				cacheEnabled = value.equalsIgnoreCase("true");
				break;
			default:
				break;
			}
		}

		return isValid();
	}

	public final boolean isValid() {
		if (minZoom == -1) {
			return false;
		}

		if (maxZoom == -1) {
			return false;
		}

		if (resolution == -1) {
			return false;
		}

		if (url.isEmpty()) {
			return false;
		}

		return true;
	}
}

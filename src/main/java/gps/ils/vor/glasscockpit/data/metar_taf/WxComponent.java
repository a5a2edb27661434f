/*
 * Holds one part of a weather phenomenon: its abbreviation, its plain text and its category type.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

public final class WxComponent implements Comparable {

	final MetarDecoder decoder;
	String abbreviation;
	String plainText;
	int type;

	/**
	 * The type values rise in the order that sorting puts components in: intensity, description,
	 * precipitation, obscuration, proximity, other.
	 */
	static final int NONE = 0;
	static final int INTENSITY = 1;
	static final int DESCRIPTION = 2;
	static final int PRECIPITATION = 3;
	static final int OBSCURATION = 4;
	static final int PROXIMITY = 5;
	static final int OTHER = 6;
	static final int NOT_DEFINED = 7;

	public WxComponent(MetarDecoder decoder) {
		this.decoder = decoder;
		this.type = NONE;
		this.abbreviation = "";
		this.plainText = "";
	}

	public WxComponent(MetarDecoder decoder, int type, String abbreviation, String plainText) {
		this.decoder = decoder;
		this.type = type;
		this.abbreviation = abbreviation;
		this.plainText = plainText;
	}

	@Override
	public final int compareTo(Object other) {
		int compareRetVal = 0;
		WxComponent wxObj = (WxComponent) other;
		// Orders by type alone, so components of the same type compare equal and neither
		// abbreviation nor text plays any part.
		if (this.type > wxObj.type)
			compareRetVal = 1;
		else if (this.type < wxObj.type)
			compareRetVal = -1;
		return compareRetVal;
	}// compareTo
}// class WxComponent

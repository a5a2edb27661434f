/*
 * Holds one raw report token together with its decoded text; status stays NOT_DECODED and decoded
 * stays empty until something marks it DECODED.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

public final class DecodedToken {

	public int status;
	public String orig;
	public String decoded;

	public static final int NOT_DECODED = 0;
	public static final int DECODED = 1;

	final MetarDecoder decoder;

	public DecodedToken(MetarDecoder decoder, String orig) {
		this.decoder = decoder;
		this.status = NOT_DECODED;
		this.decoded = "";
		this.orig = orig;
	}
}// class DecodedToken

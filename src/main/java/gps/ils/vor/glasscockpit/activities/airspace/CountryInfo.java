/*
 * Mutable record of a country's name, country code, ICAO code and count, tied to an
 * AirspaceCounter; the strings start empty and the count starts at zero.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

public final class CountryInfo {
    String name;
    String countryCode;
    final AirspaceCounter counter;
    String icaoCode;
    int count;

    public CountryInfo(AirspaceCounter counter) {
        this.counter = counter;
        this.name = "";
        this.countryCode = "";
        this.icaoCode = "";
        this.count = 0;
    }
}

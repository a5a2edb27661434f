/*
 * Lists three API environments. Each constant fixes the base URL string held in its
 * package-visible baseUrl field.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

//**************************** Enums ********************************************************************************

public enum ApiEnvironment {

    FIT("https://api-fit.cgifederal-aim.com"),
    STAGING("https://api-staging.cgifederal-aim.com"),
    PROD("https://api-nms.aim.faa.gov");

    final String baseUrl;

    ApiEnvironment(String baseUrl) {
        this.baseUrl = baseUrl;
    }

} // End ApiEnvironment

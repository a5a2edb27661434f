package gps.ils.vor.glasscockpit.data.notam.faa;

import android.content.Context;
import android.util.Log;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * OkHttp client for the FAA NMS (Notice Management Service) REST API.
 *
 * Implements the OAuth 2.0 Client Credentials flow and the NOTAM query endpoints:
 *
 *   POST /v1/auth/token        – obtain a bearer token
 *   GET  /nmsapi/v1/notams     – fetch NOTAMs by location, NOTAM number or geographic point
 *   GET  /nmsapi/v1/notams/il  – bulk NOTAMs download
 *
 * The bearer token is cached in memory and reused until it is within 60 seconds
 * of expiring, at which point a new token is fetched automatically.
 *
 * The fetchNotams calls are synchronous and must therefore be executed on a background
 * thread; fetchBulkNotams starts its own thread.
 */
public class NmsApiClient {
    private static final String TAG = "NOTAM";

    // ──────────────────────────────────────────────────────────────────────────
    //  Environment
    // ──────────────────────────────────────────────────────────────────────────

    /** Available NMS API environments. */
    public enum Environment {
        /** FAA integration-test environment. */
        FIT("https://api-fit.cgifederal-aim.com"),
        /** FAA staging environment. */
        STAGING("https://api-staging.cgifederal-aim.com"),
        /** FAA production environment. */
        PROD("https://api-nms.aim.faa.gov");

        final String baseUrl;

        Environment(String baseUrl) {
            this.baseUrl = baseUrl;
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    //  Supported response formats (maps to the nmsResponseFormat request header)
    // ──────────────────────────────────────────────────────────────────────────

    /** Response format values accepted by the nmsResponseFormat request header. */
    public enum Format {
        AIXM,
        GEOJSON;

        /** Returns the exact string value expected by the nmsResponseFormat header. */
        String headerValue() {
            // The header value is the enum constant name, so renaming a constant changes what is
            // sent.
            return name();
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    //  Fields
    // ──────────────────────────────────────────────────────────────────────────

    private final Environment environment;
    /** Server address: the environment's, or the one set in the app settings. */
    private final String baseUrl;
    private final OkHttpClient httpClient;

    /** Cached bearer token – valid until tokenExpiresAtMs. */
    private String accessToken;

    /** Epoch-millisecond timestamp at which the cached token expires. */
    private long tokenExpiresAtMs = 0L;

    // ──────────────────────────────────────────────────────────────────────────
    //  Constructor
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Creates a new NMS API client for the given environment.
     *
     * @param environment which NMS environment to connect to
     */
    public NmsApiClient(Environment environment) {
        this(environment, environment.baseUrl);
    }

    /**
     * Creates a new NMS API client for a server address (NotamFaaHelper takes it from the settings).
     *
     * @param baseUrl scheme, host and port of the NMS API server
     */
    public NmsApiClient(String baseUrl) {
        this(null, baseUrl);
    }

    private NmsApiClient(Environment environment, String baseUrl) {
        this.environment = environment;
        this.baseUrl = baseUrl;
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    // ──────────────────────────────────────────────────────────────────────────
    //  Public API
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Fetches NOTAMs from the NMS API using either a location filter, a NOTAM
     * number filter, or both simultaneously.
     *
     * @param context      Android context used to resolve localised error strings; must not be null
     * @param location     ICAO or other location identifier; may be null when only a NOTAM number is given
     * @param notamNumber  formatted NOTAM number (e.g. NOTAM/N/2022/345); may be null
     * @param format       desired response format (AIXM or GEOJSON)
     * @param clientId     NMS API client identifier
     * @param clientSecret NMS API client secret
     * @return a {@link Result}: code 0 with the response body on success;
     *         code 2 with a descriptive error message on any error
     */
    public Result fetchNotams(Context context, String location, String notamNumber,
            Format format, String clientId, String clientSecret) {
        try {
            String token = getValidToken(clientId, clientSecret);

            // Build URL — location and/or notamnumber query params
            String url = buildNotamsUrl(location, notamNumber);

            // Build request with required headers
            Request httpRequest = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", "Bearer " + token)
                    .header("nmsResponseFormat", format.headerValue())
                    .build();

            String jsonContent = executeRequest(httpRequest);
            return new Result(Result.OK, "", jsonContent);

        } catch (Exception e) {
            return new Result(2,
                    context.getString(R.string.error_DownloadError) + "\n" + e.getMessage());
        }
    }

    /**
     * Fetches NOTAMs from the NMS API using a geographic point filter.
     *
     * Mirrors the {@code fetchNotams(context, location, notamNumber, ...)} overload
     * but substitutes the location filter with a latitude/longitude point and a
     * nautical-mile radius. All other semantics (auth, headers, error handling)
     * are identical.
     *
     * @param context      Android context used to resolve localised error strings; must not be null
     * @param latitude     decimal degrees, range [-90, 90]
     * @param longitude    decimal degrees, range [-180, 180]
     * @param radius       radius in nautical miles, range [0, 100]
     * @param format       desired response format (AIXM or GEOJSON)
     * @param clientId     NMS API client identifier
     * @param clientSecret NMS API client secret
     * @return a {@link Result}: code 0 with the response body on success;
     *         code 2 with a descriptive error message on any error
     */
    public Result fetchNotams(Context context, double latitude, double longitude, int radius,
            Format format, String clientId, String clientSecret) {
        try {
            String token = getValidToken(clientId, clientSecret);
            String url = buildNotamsUrlByGeo(latitude, longitude, radius);

            Request httpRequest = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", "Bearer " + token)
                    .header("nmsResponseFormat", format.headerValue())
                    .build();

            String jsonContent = executeRequest(httpRequest);
            return new Result(Result.OK, "", jsonContent);

        } catch (Exception e) {
            return new Result(2,
                    context.getString(R.string.error_DownloadError) + "\n" + e.getMessage());
        }
    }

    /**
     * Classification of a bulk NOTAMs download, selected via {@link #fetchBulkNotams}.
     * Maps to the optional path segment appended to <code>/nmsapi/v1/notams/il</code>.
     */
    public enum Classification {
        /** All classifications (no path segment appended). */
        ALL,
        INTERNATIONAL,
        MILITARY,
        LOCAL_MILITARY,
        DOMESTIC,
        FDC
    }

    /**
     * Callback dispatched on the worker thread that performed the bulk download.
     * Implementers must marshal onto the UI thread themselves if needed.
     *
     * onSuccess fires only after the gzip response body has been fully streamed
     * and decompressed into the destination File, so the file is safe to open
     * immediately.
     */
    public interface BulkCallback {
        void onSuccess(File outputFile);
        void onFailure(Exception e);
    }

    /**
     * Streams a bulk NOTAMs download from {@code /nmsapi/v1/notams/il} (optionally with
     * a classification path segment) and decompresses the gzip response directly to
     * {@code outputFile} on disk.
     *
     * Runs on a background thread; the callback fires there too — call
     * {@code runOnUiThread} (or equivalent) in your callback if you need to touch UI.
     *
     * @param classification which classification to request
     * @param outputFile destination file (will be created/overwritten)
     * @param clientId NMS API client identifier
     * @param clientSecret NMS API client secret
     * @param callback invoked on completion (success or failure)
     */
    public void fetchBulkNotams(Classification classification, File outputFile,
            String clientId, String clientSecret, BulkCallback callback) {
        new Thread(() -> {
            try {
                String token = getValidToken(clientId, clientSecret);
                String url = buildBulkUrl(classification);

                Request httpRequest = new Request.Builder()
                        .url(url)
                        .get()
                        .header("Authorization", "Bearer " + token)
                        .build();

                // Separate client with a longer read timeout — a full-set bulk download can take minutes.
                OkHttpClient bulkClient = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(5, TimeUnit.MINUTES)
                        .build();

                try (Response response = bulkClient.newCall(httpRequest).execute()) {
                    if (!response.isSuccessful()) {
                        // The error body is read fully into memory, but only on failure. The
                        // success path below streams instead.
                        String body = response.body() != null ? response.body().string() : "";
                        throw new IOException("HTTP " + response.code() + ": " + body);
                    }
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        throw new IOException("Empty response body");
                    }
                    // The bulk body is gzip-compressed; decompress it while streaming to disk.
                    try (InputStream inputStream = responseBody.byteStream();
                         GZIPInputStream gzipStream = new GZIPInputStream(inputStream);
                         FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        int batchSize=0;
                        while ((bytesRead = gzipStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                            batchSize++;
                            // Logs once every 50 reads of up to 8192 bytes each, roughly every 400
                            // KB of decompressed data.
                            if( batchSize%50==0){
                                Log.d(TAG, "Downloading" + batchSize);
                            }
                        }
                    }
                }
                // Runs only after the try-with-resources blocks have closed the output stream, so
                // the length and the file passed to onSuccess are complete.
                Log.d(TAG, "fetchBulkNotams: saved to " + outputFile.getAbsolutePath() + " (" + outputFile.length() + " bytes)");
                callback.onSuccess(outputFile);
            } catch (Exception e) {
                Log.e(TAG, "fetchBulkNotams failed", e);
                callback.onFailure(e);
            }
        }).start();
    }

    // ──────────────────────────────────────────────────────────────────────────
    //  Auth
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Returns a valid bearer token, requesting a new one if the cached token has
     * expired or has not been obtained yet.
     */
    private synchronized String getValidToken(String clientId, String clientSecret)
            throws IOException {
        long nowMs = System.currentTimeMillis();
        // The check runs inside synchronized, so concurrent callers share one token request; a
        // token is reused only while now is before the stored expiry, which already has the 60 s
        // margin taken off.
        if (accessToken != null && nowMs < tokenExpiresAtMs) {
            return accessToken; // cached token is still valid
        }

        Log.d(TAG, "Requesting new bearer token…");

        String tokenUrl = baseUrl + "/v1/auth/token";

        // POST /v1/auth/token with grant_type=client_credentials in the body.
        // client_id and client_secret are sent via HTTP Basic Auth header.
        FormBody formBody = new FormBody.Builder()
                .add("grant_type", "client_credentials")
                .build();

        Request tokenRequest = new Request.Builder()
                .url(tokenUrl)
                .post(formBody)
                .header("Authorization", Credentials.basic(clientId, clientSecret))
                .build();

        String responseBody = executeRequest(tokenRequest);

        // Parse access_token and expires_in from the JSON response
        JSONObject json;
        try {
            json = new JSONObject(responseBody);
        } catch (Exception e) {
            throw new IOException("Failed to parse token response: " + responseBody, e);
        }

        // optString returns an empty string rather than null when the key is absent, so the
        // isEmpty test is the check that actually catches a missing token.
        accessToken = json.optString("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            throw new IOException("access_token missing in token response");
        }

        // Subtract 60 s so we never send a token that expires mid-flight
        long expiresIn = json.optLong("expires_in", 1799L) - 60L;
        // Uses the time taken before the token request, so any network delay also counts against
        // validity. For example, expires_in 1799 gives now + 1,739,000 ms.
        tokenExpiresAtMs = nowMs + expiresIn * 1000L;

        Log.d(TAG, "Token obtained, valid for ~" + expiresIn + " s");
        return accessToken;
    }

    // ──────────────────────────────────────────────────────────────────────────
    //  URL building
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Builds the bulk-notams URL: {@code /nmsapi/v1/notams/il} with an optional
     * classification path segment (e.g. {@code /DOMESTIC}). No query parameters.
     */
    private String buildBulkUrl(Classification classification) {
        StringBuilder url = new StringBuilder(baseUrl)
                .append("/nmsapi/v1/notams/il");
        // ALL is the only value that adds no segment; every other constant is appended by its
        // name() exactly as written.
        if (classification != Classification.ALL) {
            url.append("/").append(classification.name());
        }
        return url.toString();
    }

    private String buildNotamsUrl(String location, String notamNumber) {
        // Only null is rejected here. Two empty strings pass and produce the bare
        // /nmsapi/v1/notams URL with no query.
        if (location == null && notamNumber == null) {
            throw new IllegalArgumentException("At least one filter (location or notamNumber) is required");
        }
        StringBuilder url = new StringBuilder(baseUrl).append("/nmsapi/v1/notams");
        boolean firstParam = true;
        if (location != null && !location.isEmpty()) {
            // Empty strings are skipped, so an empty location together with a number yields
            // "?notamNumber=..." rather than "&notamNumber=...".
            url.append(firstParam ? "?" : "&").append("location=").append(encode(location));
            firstParam = false;
        }
        if (notamNumber != null && !notamNumber.isEmpty()) {
            url.append(firstParam ? "?" : "&").append("notamNumber=").append(encode(notamNumber));
        }
        return url.toString();
    }

    /**
     * Builds the notams URL for geographic point queries:
     * {@code /nmsapi/v1/notams?latitude=<lat>&longitude=<lon>&radius=<nm>}.
     *
     * Latitude must be in [-90, 90] degrees, longitude in [-180, 180] degrees,
     * and radius in [0, 100] nautical miles. Values outside these ranges throw
     * an {@link IllegalArgumentException}.
     */
    private String buildNotamsUrlByGeo(double latitude, double longitude, int radius) {
        if (latitude < -90.0 || latitude > 90.0) {
            throw new IllegalArgumentException("latitude must be in range [-90, 90]");
        }
        if (longitude < -180.0 || longitude > 180.0) {
            throw new IllegalArgumentException("longitude must be in range [-180, 180]");
        }
        if (radius < 0 || radius > 100) {
            throw new IllegalArgumentException("radius must be in range [0, 100] nautical miles");
        }
        // Doubles are appended with Java's default formatting, so very small values may appear in
        // exponent form, e.g. 1.0E-4.
        StringBuilder url = new StringBuilder(baseUrl)
                .append("/nmsapi/v1/notams?latitude=").append(latitude)
                .append("&longitude=").append(longitude)
                .append("&radius=").append(radius);
        return url.toString();
    }

    // ──────────────────────────────────────────────────────────────────────────
    //  HTTP execution
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Executes the given request, returns the response body as a string, and throws
     * an {@link IOException} if the HTTP status is not 2xx.
     */
    private String executeRequest(Request request) throws IOException {
        try (Response response = httpClient.newCall(request).execute()) {
            // The body is read before the status check so that the server's error text goes into
            // the exception message. A missing body becomes "".
            String body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                // Include both status code and server-provided body in the exception message.
                throw new IOException("HTTP " + response.code() + ": " + body);
            }
            return body;
        }
    }

    /** URL-encodes a query-parameter value. */
    private static String encode(String value) {
        try {
            // URLEncoder uses form encoding and turns spaces into '+'; replacing '+' with %20
            // gives query encoding. A literal '+' has already become %2B, so it is unaffected.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            // UTF-8 is always supported, so this fallback should not run. If it did, the raw value
            // would be sent unencoded.
            return value;
        }
    }
}

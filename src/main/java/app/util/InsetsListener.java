/*
 * Bundles several callback implementations in one class, choosing behaviour by the kind code given
 * to the constructor and casting payload to the type that code expects. upload posts a
 * gzip-compressed JSON batch over HTTP and turns the response into a result. c runs one of several
 * SQLite maintenance steps inside a transaction. construct creates objects for Gson, either
 * through a no-arg constructor or with none at all. commitContent forwards keyboard-inserted
 * content to an edit text, and g hands window insets to an activity.
 */
package app.util;

import android.content.ClipData;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.emoji2.text.w_2;

import com.google.android.gms.internal.auth.f0;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;

import gps.ils.vor.glasscockpit.activities.GoogleEarthWebActivity;

import k0.n0_2;
import k0.r1_2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class InsetsListener
    implements ObjectConstructor, h2.b, k0.o_2, g6.l_2
{
    /**
     * Selects the branch taken in b, c and construct; it is fixed at construction.
     */
    public final int kind;

    public final Object payload;

    public f0 upload(a2.d_2 request) throws IOException {
        x1.b backend = (x1.b) payload;
        URL url = (URL) request.b_2;
        String tag = w2.a_2.E("CctTransportBackend");
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }

        // Redirects are not followed automatically, so a 301, 302 or 307 reaches the branch below,
        // which returns the Location for the caller. The connect timeout is 30 seconds; the read
        // timeout comes from the backend's g field.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.g);
        connection.setDoOutput(true);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.8 android/");
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        // The key header is sent only when the request carries one.
        String apiKey = (String) request.k_3;
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }

        // Both streams close when this block ends, which writes the gzip trailer before the
        // response is read. Connection failures map to 500 and encoding or other I/O failures to
        // 400, so neither propagates. The narrower ConnectException and UnknownHostException
        // clause has to come before the IOException one.
        try (OutputStream outputStream = connection.getOutputStream();
             OutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {
            a4.g_2 encoder = backend.a;
            y1.i_2 batch = (y1.i_2) request.g;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gzipOutputStream));
            a5.d_2 encoderConfig = (a5.d_2) encoder.b_2;
            a5.e jsonWriter = new a5.e(writer, encoderConfig.a, encoderConfig.b, encoderConfig.c, encoderConfig.d);
            jsonWriter.e(batch);
            jsonWriter.g();
            jsonWriter.b.flush();
        } catch (ConnectException | UnknownHostException e) {
            w2.a_2.x("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new f0(500, null, 0L);
        } catch (y4.b | IOException e) {
            w2.a_2.x("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new f0(400, null, 0L);
        }

        int responseCode = connection.getResponseCode();
        Integer statusCode = responseCode;
        String statusTag = w2.a_2.E("CctTransportBackend");
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", statusCode));
        }

        w2.a_2.w(connection.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s");
        w2.a_2.w(connection.getHeaderField("Content-Encoding"), "CctTransportBackend", "Content-Encoding: %s");
        // Only a 200 response has its body read; every other non-redirect code returns with 0 as
        // the third argument.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode == 200) {
                // The body is unzipped only when the response declares gzip Content-Encoding;
                // otherwise it is read as is.
                try (InputStream inputStream = connection.getInputStream();
                     InputStream responseStream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                             ? new GZIPInputStream(inputStream) : inputStream) {
                    long parsedValue = y1.m_2.a(new BufferedReader(new InputStreamReader(responseStream))).a;
                    return new f0(responseCode, null, parsedValue);
                }
            }

            return new f0(responseCode, null, 0L);
        } else {
            String newUrl = connection.getHeaderField("Location");
            // If the Location header is absent, new URL(null) throws MalformedURLException, an
            // IOException this method declares.
            return new f0(responseCode, new URL(newUrl), 0L);
        }
    }

    @Override
    public Object b(Object value) {
        // Kind 11 hands the value, cast to Integer, to the payload. Every other kind renders the
        // value as text, printing "(this Collection)" when the value is the payload itself, so a
        // collection that contains itself does not recurse without end.
        switch (this.kind) {
            case 11:
                return ((f_2)this.payload).d((Integer)value);
            default:
                return value == (z5.a_2)this.payload ? "(this Collection)" : String.valueOf(value);
        }
    }

    @Override
    public Object c() {
        // Each case opens its own transaction and ends it in finally, so a failure before
        // setTransactionSuccessful rolls the work back.
        switch (this.kind) {
            case 4: {
                g2.c_2 state = (g2.c_2)this.payload;
                g2.h_2 store = (g2.h_2)state;
                int maxReturnSize = c2.a_2.e;
                w_2 log = new w_2(1);
                log.b_2 = null;
                log.g = new ArrayList<>();
                log.k = null;
                log.l = "";
                HashMap aggregatedEventsMap = new HashMap<>();
                SQLiteDatabase db = store.a();
                db.beginTransaction();

                {
                    try {
                        Cursor cursor = db.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]);
                        // The cursor and a callback built from the store, the map and log are
                        // handed to s. Its return value is the result, passed back only after the
                        // transaction is marked successful.
                        c2.a_2 result = (c2.a_2) g2.h_2.s(cursor, new e2.a_2(store, aggregatedEventsMap, log, 3));
                        db.setTransactionSuccessful();
                        return result;
                    } finally {
                        db.endTransaction();
                    }
                }
            }
            case 5: {
                g2.d_2 state = (g2.d_2)this.payload;

                g2.h_2 store = (g2.h_2)state;
                // The cutoff is the time from store.b minus store.k.d; for example, a time of
                // 100000 with d of 40000 selects rows stamped before 60000.
                long millis = store.b.o() - store.k.d;
                SQLiteDatabase db = store.a();
                db.beginTransaction();
                int deletedCount;
                try {
                    String[] selectionArgs = new String[]{String.valueOf(millis)};
                    // Counts per transport are recorded as MESSAGE_TOO_OLD before the delete and
                    // in the same transaction, so the drop records and the deletion commit or roll
                    // back together.
                    Cursor cursor = db.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", selectionArgs);
                    try {
                        while (cursor.moveToNext()) {
                            int count = cursor.getInt(0);
                            String transportName = cursor.getString(1);
                            store.p(count, c2.c_2.MESSAGE_TOO_OLD, transportName);
                        }
                    } finally {
                        cursor.close();
                    }
                    // Reuses the same cutoff argument, so the rows just counted are the ones
                    // deleted; the deleted row count is returned.
                    deletedCount = db.delete("events", "timestamp_ms < ?", selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                return deletedCount;
            }
            case 6: {
                g2.h_2 store = (g2.h_2)((f2.k_2)this.payload).i;
                SQLiteDatabase db = store.a();
                db.beginTransaction();
                try {
                    db.compileStatement("DELETE FROM log_event_dropped").execute();
                    // Clearing the dropped-event counts and stamping the upload time share one
                    // transaction, so neither is kept without the other.
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.b.o()).execute();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                return null;
            }
            default: {
                w_2 client = (w_2)this.payload;
                // Each entry returned by k is passed to z with 1 and false.
                for (z1.i_2 entry : (Iterable<z1.i_2>) ((g2.h_2)(g2.d_2)client.g).k(new com.google.gson.internal.a_2(10))) {
                    ((a2.d_2)client.k).z(entry, 1, false);
                }

                return null;
            }
        }
    }

    public boolean commitContent(a4.g_2 inputContentInfoCompat, int flags, Bundle opts) {
        AppCompatEditText editText = (AppCompatEditText)this.payload;
        int sdkInt = Build.VERSION.SDK_INT;
        // When bit 1 of flags is set on API 25 or newer, the permission request runs first, and if
        // it throws, the content is refused with false.
        if (sdkInt >= 25 && (flags & 1) != 0) {
            try {
                ((m0.g_2)inputContentInfoCompat.b_2).c();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }

            Parcelable inputContentInfo = (Parcelable)((m0.g_2)inputContentInfoCompat.b_2).f();
            // A copy of the caller's bundle is used, or a new one when it is null, so the caller's
            // bundle is never modified.
            opts = opts == null ? new Bundle() : new Bundle(opts);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }

        m0.g_2 contentInfo = (m0.g_2)inputContentInfoCompat.b_2;
        ClipData clip = new ClipData(contentInfo.e(), new ClipData.Item(contentInfo.b()));
        k0.c_2 builder;
        // API 31 and newer use n2.i_2; older versions fill k0.d_2's fields directly. Both receive
        // the clip and the value 2.
        if (sdkInt >= 31) {
            builder = new n2.i_2(clip, 2);
        } else {
            k0.d_2 compatBuilder = new k0.d_2();
            builder = compatBuilder;
            compatBuilder.b = clip;
            compatBuilder.g = 2;
        }
        builder.e(contentInfo.d());
        builder.setExtras(opts);

        // True means the call returned null; any non-null return counts as not committed.
        return n0_2.j(editText, builder.build()) == null;
    }

    @Override
    public r1_2 g(View v, r1_2 insets) {
        // The insets are returned unchanged rather than consumed.
        GoogleEarthWebActivity.applyNavBarInset((GoogleEarthWebActivity)this.payload, insets);
        return insets;
    }

    @Override
    public Object construct() {
        switch (kind) {
            case 1:
                // Kind 1 calls a no-arg constructor reflectively. A constructor that throws is
                // reported with its own exception as the cause, not the InvocationTargetException
                // wrapper.
                Constructor constructor = (Constructor)this.payload;

                try {
                    return constructor.newInstance(null);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + f5.c_2.b(constructor) + "' with no args", e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + f5.c_2.b(constructor) + "' with no args", e.getCause());
                } catch (IllegalAccessException e) {
                    z6.g_2 accessHelper = f5.c_2.a;
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.14.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e);
                }
            default:
                // Any other kind allocates the class without running a constructor, so field
                // initializers are skipped and every field starts as zero, false or null.
                Class<?> type = (Class<?>)this.payload;
                try {
                    return UnsafeAllocator.INSTANCE.newInstance(type);
                } catch (Exception e) {
                    throw new RuntimeException(
                            "Unable to create instance of "
                                    + type
                                    + ". Registering an InstanceCreator or a TypeAdapter for this"
                                    + " type, or adding a no-args constructor may fix this problem.",
                            e);
                }
        }
    }

    /**
     * kind and payload must agree; for example, kind 1 needs a Constructor and other kinds used
     * with construct need a Class.
     */
    public InsetsListener(int kind, Object payload) {
        this.kind = kind;

        this.payload = payload;
    }
}

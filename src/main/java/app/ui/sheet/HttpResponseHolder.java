/*
 * Holds an HTTP exception's status code, status message, response body and combined message; it is
 * also reused to translate a view by inset animation progress. The response constructor reads the
 * whole body using the response's charset and keeps it only if it is non-empty. It then appends
 * the body to a message built by AirspaceQuery.buildMessage.
 */
package app.ui.sheet;

import android.view.View;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.a0_2;

import http.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import insets.ExportFileTask;
import insets.WindowInsetsCompat;

import app.ui.support.AirspaceQuery;
import app.ui.support.ButtonSwipeListener;

import anim.Interpolation;

import writers.ParcelWriter;

import drawing.DrawableUtil;

public final class HttpResponseHolder {

    /** Content of this HTTP exception; the translated view when used for insets. */
    public Object content;
    /** Message of this HTTP exception. */
    public Serializable message;
    /** Status message of the HTTP response. */
    public Object requestUrl;
    /** Status code of the HTTP response. */
    public int statusCode;
    /** Start offset of the view translation. */
    public int position;

    public HttpResponseHolder(int statusCode, String statusMessage, HttpHeaders httpHeaders) {
        // Status codes below 0 fail this check before any field is set.
        DrawableUtil.checkArgument(statusCode >= 0);
        this.statusCode = statusCode;
        this.requestUrl = statusMessage;
        // headers must not be null
        if(httpHeaders != null) {
        } else {
            throw null;
        }
    }

    public HttpResponseHolder(HttpResult response) {
        // get content & add status code + status message
        this(response.statusCode, (String) response.statusMessage, ((ButtonSwipeListener) response.request).headers);
        // Read failures are printed and swallowed, leaving content null so the message is built
        // without a body.
        try {
            InputStream stream = response.getContent();
            String content;
            if (stream == null) {
                content = "";
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The entire body is buffered in memory, then decoded with the response's charset.
                ParcelWriter.copy(stream, out, true);
                content = out.toString(response.getContentCharset().name());
            }
            this.content = content;
            // An empty body is stored as null, so the message below gets no separator or body.
            if (content.length() == 0) {
                this.content = null;
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }

        // append content to the message
        StringBuilder localStringBuilder = AirspaceQuery.buildMessage(response);
        // When a body exists, it is appended after the a0_2.a separator.
        if ((String) this.content != null) {
            localStringBuilder.append(a0_2.a);
            localStringBuilder.append((String) this.content);
        }
        this.message = localStringBuilder.toString();
    }


    /**
     * Translates only for the first keyframe whose type mask has bit 8 set, and stops there.
     * content must be a View, and position is the start offset interpolated toward 0 by that
     * keyframe's fraction.
     */
    public void applyTranslation(WindowInsetsCompat insets, List<ExportFileTask> keyframes) {
        for (ExportFileTask keyframe : keyframes) {
            if ((keyframe.impl.getTypeMask() & 8) != 0) {
                float progress = Interpolation.interpolate(position, keyframe.impl.getFraction(), 0);
                ((View) content).setTranslationY(progress);
                break;
            }
        }
    }

    /**
     * Leaves every field at its default; content and position must be assigned before
     * applyTranslation.
     */
    public HttpResponseHolder() {}
}

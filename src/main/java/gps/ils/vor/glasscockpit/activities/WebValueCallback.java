/*
 * Receives the result of a JavaScript check; any value other than the string "1", null included,
 * triggers the activity's fallback.
 */
package gps.ils.vor.glasscockpit.activities;

import android.webkit.ValueCallback;

/** Falls back when the canvas check does not return "1". */
public final class WebValueCallback implements ValueCallback<String> {
    public final GoogleEarthWebActivity activity;
    public WebValueCallback(GoogleEarthWebActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onReceiveValue(String result) {
        if (!"1".equals(result)) activity.fallBack("no canvas after 30000 ms");
    }
}

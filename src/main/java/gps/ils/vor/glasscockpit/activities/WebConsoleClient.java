/*
 * Watches WebView console messages for mentions of SharedArrayBuffer or crossOriginIsolated and
 * asks the web activity to fall back, giving the message as the reason.
 */
package gps.ils.vor.glasscockpit.activities;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/** Falls back when the console reports a multi-threaded build. */
public final class WebConsoleClient extends WebChromeClient {
    final GoogleEarthWebActivity webActivity;
    public WebConsoleClient(GoogleEarthWebActivity webActivity) {
        super();
        this.webActivity = webActivity;
    }
    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String message = consoleMessage.message();
        if (message != null && (message.contains("SharedArrayBuffer") || message.contains("crossOriginIsolated")))
            webActivity.fallBack("multi-threaded build: " + message);
        // Returning false leaves the WebView's default console handling in place.
        return false;
    }
}

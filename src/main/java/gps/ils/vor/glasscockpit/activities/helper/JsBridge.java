/*
 * Object exposed to page JavaScript. Its action method can be called from script because of the
 * JavascriptInterface annotation, and it passes the link string to the helper activity's action
 * handler.
 */
package gps.ils.vor.glasscockpit.activities.helper;

import android.content.Context;
import android.webkit.JavascriptInterface;

public final class JsBridge {
    private Context mContext;
    private JsListener mListener;

    public JsBridge(HelperActivity context, HelperJsListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @JavascriptInterface
    public void action(String link) {
        HelperJsListener helperJsListener = (HelperJsListener) this.mListener;
        HelperActivity.performAction(helperJsListener.helperActivity, link);
    }
}

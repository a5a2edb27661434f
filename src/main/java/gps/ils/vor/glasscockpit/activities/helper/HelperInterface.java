package gps.ils.vor.glasscockpit.activities.helper;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Bridge handed to a WebView so the page's script can call back into the app; the listener
 * receives each action string unchanged.
 */
public class HelperInterface {

    private OnActionListener mListener;
    private Context mContext;


    public interface OnActionListener
    {
        void action(String action);
    }

    /** Instantiate the interface and set the context */
    HelperInterface(Context c, OnActionListener mListener) {
        mContext = c;
        this.mListener = mListener;
    }

    /** Passes an action from the web page to the listener */
    @JavascriptInterface
    public void action(String m) {
        mListener.action(m);
    }

}

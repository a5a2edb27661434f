package gps.ils.vor.glasscockpit.activities;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * This interface contains methods called from HTML part
 */
public class HelperInterface {
    private Context mContext;

    private OnActionListener mListener;

    // Interface which should be implemented in the activity which wants to control certain actions
    public interface OnActionListener {
        /**
         * Receives the raw string passed from the page's JavaScript.
         */
        public void action(String parameters);
    }

    HelperInterface(Context c, OnActionListener listener) {
      mContext = c;
      mListener = listener;
    }

    // Call method of action listener
    @JavascriptInterface
    public void action(String parameters){
        mListener.action(parameters);
    }
}

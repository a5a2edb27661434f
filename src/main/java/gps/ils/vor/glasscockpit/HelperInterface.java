package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Class for receiving notifications from the web page
 *
 */
public class HelperInterface 
{
    /** Interface for notifying main activity about user's actions */
    public interface OnActionListener {
        void action(String action);
    }

    private Context mContext;
    private OnActionListener mListener;
    
    /**
     * The listener is not checked for null; action would throw if it is.
     */
    HelperInterface(Context c, OnActionListener l)
    {
        mContext = c;
        mListener = l;
    }

    // The interface methods for the webpage JS.
    @JavascriptInterface
    public void action( String a )
    {
    	mListener.action(a);
    }
}

/*
 * Shows a horizontal, scrollable row of country status entries, with the rows supplied by a
 * CountryStatusAdapter that receives this view. The view holds a time range, an optional list of
 * country codes and two oval dimensions from XML attributes, and static accessors that take the
 * view return them. Changing the range or the code list reloads the adapter straight away. On
 * construction the range is set to the current UTC instant, so the first load happens before any
 * caller sets a time.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;


import java.util.ArrayList;

public class AupCountryStatusView extends RecyclerView {
    private long from, to;
    private ArrayList<String> onlyCodes;
    private final CountryStatusAdapter adapter;
    private int ovalMinWidth;
    private int ovalPaddingH;

    public AupCountryStatusView(Context context) {
        this(context, null);
    }

    public AupCountryStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        from = to = 0;
        onlyCodes = null;
        // -1 marks each oval dimension as not given, and stays so when the attribute is missing
        // from XML.
        ovalMinWidth = -1;
        ovalPaddingH = -1;
        // The adapter is built before init(), because init() attaches it and then triggers the
        // first reload through setRange.
        adapter = new CountryStatusAdapter(this);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AupCountryStatusView);
            try {
                // Indices 0 and 1 follow the attribute order in
                // R.styleable.AupCountryStatusView.
                ovalMinWidth = a.getDimensionPixelSize(0, -1);
                ovalPaddingH = a.getDimensionPixelSize(1, -1);
            } finally {
                a.recycle();
            }
        }

        init(context);
    }

    public static long getFrom(AupCountryStatusView view) {
        return view.from;
    }

    public static ArrayList<String> getOnlyCodes(AupCountryStatusView view) {
        return view.onlyCodes;
    }

    public static int getOvalMinWidth(AupCountryStatusView view) {
        return view.ovalMinWidth;
    }

    public static int getOvalPaddingH(AupCountryStatusView view) {
        return view.ovalPaddingH;
    }

    public static long getTo(AupCountryStatusView view) {
        return view.to;
    }

    public final void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        setAdapter(adapter);

        setHorizontalFadingEdgeEnabled(true);
        setFadingEdgeLength(context.getResources().getDimensionPixelSize(R.dimen.dimen20));

        long utcNow = AppUtils.getUtcNowMillis();
        // Equal ends make the range a single instant: the current UTC time.
        setRange(utcNow, utcNow);
    }

    public final void refreshCountries() {
        adapter.reload();
    }

    public void setTime(long millis) {
        setRange(millis, millis);
    }

    /**
     * Both ends are stored as given, with no check that from is not after to, and the adapter
     * reloads on every call.
     */
    public final void setRange(long from, long to) {
        this.from = from;
        this.to = to;
        refreshCountries();
    }

    public int getCountryCount() {
        return adapter.getItemCount();
    }

    public void setCountryCodes(ArrayList<String> codes) {
        // Copies the list, so later changes to the caller's list do not reach the view until this
        // is called again; null stores null.
        this.onlyCodes = codes == null ? null : new ArrayList<>(codes);
        refreshCountries();
    }
}

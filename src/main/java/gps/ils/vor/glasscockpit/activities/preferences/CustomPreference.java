/*
 * Preference whose title color can be changed and restored from code, whether or not its row is on
 * screen yet. setTitleColor records the requested color and paints it only once a title view
 * exists. Each bind captures the view's current color as the original and reapplies any recorded
 * request. resetTitleColor goes back to that captured color.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class CustomPreference extends Preference {

    /**
     * -1 means no color has been requested; any other value is reapplied on every bind.
     */
    private int newTitleColor = -1;
    /**
     * Filled from the bound title view, so it stays -1 until the first bind.
     */
    private int origTitleColor = -1;
    private TextView title;

    public CustomPreference(Context context) {
        super(context);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        this.title = titleView;
        this.origTitleColor = titleView.getCurrentTextColor();
        int requestedColor = this.newTitleColor;
        // Reapplying here lets a color set before the row was bound, or while it was scrolled off,
        // appear once the view exists.
        if (requestedColor != -1) {
            setTitleColor(requestedColor);
        }
    }

    public final void resetTitleColor() {
        // Before the first bind this is -1, so the call only clears the pending request and paints
        // nothing.
        int color = this.origTitleColor;
        this.newTitleColor = color;
        setTitleColor(color);
    }

    public final void setTitleColor(int color) {
        this.newTitleColor = color;
        if (this.title != null) {
            this.title.setTextColor(color);
        }
    }
}

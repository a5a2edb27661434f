/*
 * Long-press handler for one button that passes the button and its fixed index to the fragment's
 * swap handler.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.Button;

public final class ButtonLongClickListener implements View.OnLongClickListener {

    final CustomizeValuesFragment owner;

    final int index;

    public ButtonLongClickListener(CustomizeValuesFragment owner, int index) {
        this.owner = owner;

        this.index = index;
    }

    @Override
    public final boolean onLongClick(View v) {
        CustomizeValuesFragment.handleSwapTap(this.owner, (Button) v, this.index);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}

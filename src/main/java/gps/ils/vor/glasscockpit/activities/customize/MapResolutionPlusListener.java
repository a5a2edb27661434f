/*
 * Click handler that raises the host activity's scaleOrder by one through selectScale(new, old),
 * and does nothing once maxOrder is reached.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

public final class MapResolutionPlusListener implements View.OnClickListener {
	final ObjectsCustomizeFragment fragment;

	public MapResolutionPlusListener(ObjectsCustomizeFragment objectsCustomizeFragment) {
		this.fragment = objectsCustomizeFragment;
	}

	@Override
	public final void onClick(View view) {
		ScreenCustomizePager activity = ((ScreenCustomizePager) fragment.requireActivity());
		int order = activity.scaleOrder;
		if (order<activity.maxOrder) activity.selectScale(order+1,order);
	}
}

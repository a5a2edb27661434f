package gps.ils.vor.glasscockpit.activities.airspace;

import android.widget.Toast;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.opengl.AirspaceRenderer;

/**
 * Makes the list window transparent while the main icon is held down.
 */
public final class ItemTouchListener implements View.OnTouchListener
{
	final AirspaceViewHolder holder;
	final AirspaceAdapter adapter;
	public ItemTouchListener(AirspaceViewHolder holder, AirspaceAdapter adapter)
	{
		this.holder = holder;
		this.adapter = adapter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			// Stops the parent from taking over the gesture, so UP or CANCEL still reaches this
			// view.
			case MotionEvent.ACTION_DOWN:
				if (v.getParent() != null)
					v.getParent().requestDisallowInterceptTouchEvent(true);

				onItemClick();
				return true;

			// CANCEL is handled like UP so the window is never left transparent after an
			// interrupted touch.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (v.getParent() != null)
					v.getParent().requestDisallowInterceptTouchEvent(false);

				Activity activity = ((SelectionListener) AirspaceAdapter.getClickListener(holder.adapter)).airspaceList;
				try
				{
					Window window = activity.getWindow();
					// Restores full opacity that onItemClick set on press.
					if (window != null) window.getDecorView().setAlpha(1.0F);
				}
				catch (Exception ex) { }
				AirspaceRenderer.clearPeekHighlight();

				// Returning true from onTouch swallows the click, so performClick is called by
				// hand.
				v.performClick();
				return true;
		}

		return false;
	}

	/**
	 * Hides the list window and highlights the item on the map while the icon is pressed, unless
	 * the item is filtered off the map.
	 */
	private void onItemClick()
	{
		AirspaceItem item = (AirspaceItem) holder.item.data;
		SelectionListener listener = (SelectionListener) AirspaceAdapter.getClickListener(holder.adapter);
		// A row with no item has nothing to peek at, so the window stays opaque.
		if (item == null) return;

		if (!FIFActivity.isShownOnMap(item.id))
		{
			InfoDialogManager.showToastResource(listener.airspaceList, R.string.pointInfo_HiddenByMapFilter, Toast.LENGTH_LONG);
			return;
		}

		// Highlighted on the map while held; release clears it.
		AirspaceRenderer.setPeekHighlightId(item.id);
		Activity activity = listener.airspaceList;
		try
		{
			Window window = activity.getWindow();
			// Alpha 0 hides the whole list window so what lies behind it shows through while held.
			if (window != null) window.getDecorView().setAlpha(0.0F);
		}
		catch (Exception ex) { }
	}
}

/*
 * Edits airspace colour styles on a private copy. The constructor deep-copies the given styles
 * through a Gson round trip, and onCreate builds a sticky-header list over that copy. The title
 * bar back action dismisses the dialog and drops the edits, while the right action passes the
 * edited copy to the ColorsChangeListener. setTitleNameResId only takes effect if it is called
 * before the dialog is first created, because onCreate reads it once.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import com.google.gson.Gson;

import com.google.gson.GsonBuilder;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import com.shuhart.stickyheader.StickyHeaderItemDecorator;

public final class AirspaceColorsDialog extends Dialog {

	private final AirspaceStyles colorHelper;
	
	private final boolean hideUi;
	
	/**
	 * Notify us if color changed.
	 */
	private final ColorsChangeListener listener;
	
	/**
	 * See {@link AirspaceColorsAdapter}.
	 */
	private final int showType;
	
	/**
	 * Adapter for the color list.
	 */
	private AirspaceColorsAdapter adapter;
	
	private String countryCode = "all";
	private int titleNameResId = 0;
	
	private Button countryButton;
	
	/**
	 * True while the dialog is open.
	 */
	private static boolean isOpened = false;
	
	public AirspaceColorsDialog(
			ScreenCustomizePager hostActivity,
			AirspaceStyles colorHelper,
			boolean hideUi,
			int showType,
			ColorsChangeListener listener) {
		super(hostActivity);
		// Create instance of colorHelper for local edit. This allows to cancel
		// changes
		String masterKey = AirspaceStyles.DEFAULT_MASTER_KEY;
		GsonBuilder gsonBuilder = new GsonBuilder();
		// By default Gson refuses to write NaN or infinite floats, so enabling them lets any style
		// value serialize.
		gsonBuilder.serializeSpecialFloatingPointValues();
		String savedState = gsonBuilder.create().toJson(colorHelper);
		// If deserialization fails, the exception is swallowed and the caller's own instance is
		// kept, so edits then act on it directly.
		try {
			colorHelper = (AirspaceStyles) new Gson().fromJson(savedState, AirspaceStyles.class);
		}
		catch (Exception e){}
		this.colorHelper = colorHelper;
		this.hideUi = hideUi;
		this.showType = showType;
		this.listener = listener;
	}
	
	public static void notifyAndDismiss(AirspaceColorsDialog dlg) {
		// Notify host and dismiss dialog
		dlg.listener.onColorsChanged(dlg.colorHelper);
		
        // The listener runs before dismiss, so it gets the styles even if dismissing throws, and
        // that exception is ignored.
        try {
        	dlg.dismiss();
        }
        catch (Exception e) {
        }
	}
	
	public final void setTitleNameResId(int nameResId) {
		titleNameResId = nameResId;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag is cleared again in onDetachedFromWindow, and being static it is shared by
		// every instance.
		isOpened = true;
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    	setContentView(R.layout.dlg_airspace_colors_new);

    	setCanceledOnTouchOutside(false);

        TitleBarView titleBar = findViewById(R.id.titleBar);
        titleBar.setListener(new DialogTitleBarListener(this));

        // Pattern mode always uses its fixed title, and a titleNameResId of 0 leaves the layout's
        // title unchanged.
        if (showType == AirspaceColorsAdapter.SHOW_PATTERN)
        	titleBar.setName(R.string.AirspaceType_Pattern);
        else if (titleNameResId != 0)
        	titleBar.setName(titleNameResId);
        
        // Create list adapter and attach
        RecyclerView list = findViewById(R.id.trafficList);

    	RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        // The adapter receives the copied styles, not the caller's.
        adapter = new AirspaceColorsAdapter(
        		getContext(),
        		colorHelper,
        		showType,
        		hideUi);
			    
    	list.setLayoutManager(layoutManager);
		list.setAdapter(adapter);
		
	    // Add dividers
		DividerItemDecoration divider = new DividerItemDecoration(list.getContext(), DividerItemDecoration.VERTICAL);
		Drawable horizontalDivider = getContext().getDrawable(R.drawable.horizontal_divider);
		if (horizontalDivider != null)
			divider.setDrawable(horizontalDivider);
		list.addItemDecoration(divider);

		new StickyHeaderItemDecorator(adapter).attachToRecyclerView(list);
	}
	
	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isOpened = false;
	}
	
	/**
	 * Show dialog, hide system UI if required.
	 */
	@Override
	public final void show() {
		// The window is shown non-focusable, then system UI is hidden on its decor view, and only
		// then is focus re-enabled.
		if (hideUi) {
			Window window = getWindow();
			if (window != null)
				window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			if (window != null) {
				FIFActivity.hideSystemUi(window.getDecorView());
				window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			}
		}
		else
			super.show();
	}
}

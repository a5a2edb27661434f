/*
 * A dialog for editing airspace colors. It works on its own helper built from the one passed in,
 * and lists the colors for the "all" key in a RecyclerView with dividers and sticky headers. The
 * title bar's right action hands that helper to the OkClickListener and closes; back closes
 * without calling it. A static flag records whether a dialog is currently shown.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shuhart.stickyheader.StickyHeaderItemDecorator;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.opengl.AirspaceCountryColorsHelper;
import gps.ils.vor.glasscockpit.views.TitleBarActions;
import gps.ils.vor.glasscockpit.views.TitleBarView;

public class AirspaceColorsDlg extends Dialog {
	
	/**
	 * Shared by every instance. It is set in onCreate and cleared in onDetachedFromWindow or by
	 * resetOpened, so callers can check isAlreadyOpened before opening another dialog.
	 */
	private static boolean isOpened = false;

	public static boolean isAlreadyOpened() {
		return isOpened;
	}

	
	public interface OkClickListener {
		void onOkClicked(AirspaceCountryColorsHelper ach);
	}

	private final AirspaceCountryColorsHelper colorHelper;

	private final boolean hideUi;
	private final int showType;
	private final OkClickListener listener;
	private AirspaceColorsAdapter adapter;
	/**
	 * Key passed to colorHelper.getColorHelper to choose the initial list of colors.
	 */
	private String countryCode = "all";
	private Button countryButton;


	public AirspaceColorsDlg(Context context, AirspaceCountryColorsHelper ach, boolean _hideUi, int _showType, OkClickListener listener) {
		super(context);
		// The list edits this newly built helper, and it is this object, not ach, that onOkPressed
		// passes to the listener.
		this.colorHelper = new AirspaceCountryColorsHelper(ach);
		hideUi = _hideUi;
		showType = _showType;
		this.listener = listener;
		
	}

	private void onOkPressed() {
		// The listener runs before the dismiss, while the dialog is still showing.
		listener.onOkClicked(colorHelper);
		finishDlg();
	}

	public static void resetOpened() {
		isOpened = false;
	}

	public void finishDlg() {
		// Any exception from dismiss is ignored, so closing never propagates an error to the title
		// bar handlers.
		try {
			dismiss();
		} catch (Exception e) {}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isOpened = true;
		
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_airspace_colors_new);

		TitleBarView tbar = this.findViewById(R.id.titleBar);
		tbar.setListener(new TitleBarActions() {
			@Override
			public void onBackClick() {
				finishDlg();
			}
			@Override
			public void onRightClick() {
				onOkPressed();
			}
		});

		// show type 1 = traffic pattern colors
		if (showType == 1)
			tbar.setName(R.string.AirspaceType_Pattern);

		RecyclerView rview = this.findViewById(R.id.trafficList);

	    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());

		adapter = new AirspaceColorsAdapter(getContext(), colorHelper.getColorHelper(countryCode), showType, hideUi);

		rview.setLayoutManager(mLayoutManager);
		rview.setAdapter(adapter);

		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rview.getContext(),
				LinearLayoutManager.VERTICAL);
		Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider);
		if (drawable != null)
			dividerItemDecoration.setDrawable(drawable);
		rview.addItemDecoration(dividerItemDecoration);

		// The adapter also supplies the headers, and the decorator pins the current one at the top
		// while scrolling.
		StickyHeaderItemDecorator decorator = new StickyHeaderItemDecorator(adapter);
		decorator.attachToRecyclerView(rview);

	}

	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		isOpened = false;
	}


	private void setCountry(String cou) {
		countryButton.setText(AirspaceCountryColorsHelper.getCountryName(getContext(), cou));
		adapter.setData(colorHelper.getColorHelper(cou));
	}


	@Override
	public void show() {

		// The window is kept not focusable while it appears, so showing it does not bring back the
		// system bars. After show, the system UI is hidden on the decor view and focus is allowed
		// again so the dialog accepts input.
		if (hideUi) {
			Window window = getWindow();
			if (window != null)
				window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

			super.show();

			if (window != null) {
				FIFActivity.hideSystemUi(window.getDecorView());
				window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			}

		} else {
			super.show();
		}
	}

}

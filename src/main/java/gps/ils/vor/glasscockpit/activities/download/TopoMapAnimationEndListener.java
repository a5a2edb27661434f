/*
 * When the collapse animation ends, hides the view and resets its translation and height to wrap
 * content, so it appears at natural size when shown again. It then clears the screen's reference
 * to the finished animation.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

public final class TopoMapAnimationEndListener extends AnimatorListenerAdapter {

	final DownloadTopoMap topoMap;

	final View view;

	public TopoMapAnimationEndListener(DownloadTopoMap t, AppCompatTextView tv) {
		topoMap = t;
		view = tv;
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		view.setVisibility(View.GONE);
		// Restore translation and height of the collapsed view
		view.setTranslationY(0.0F);
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		view.setLayoutParams(layoutParams);
		topoMap.infoCollapseAnim = null;
	}

}

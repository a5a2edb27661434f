/*
 * On each animation frame, sets the view height to the animated value and moves the view up by the
 * height lost so far. For example, a start of 120 and a value of 80 give a height of 80 and a
 * translation of -40.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

public final class TopoMapHeightAnimationListener implements ValueAnimator.AnimatorUpdateListener {

	final DownloadTopoMap topoMap;

	final View view;
	final int startHeight;

	public TopoMapHeightAnimationListener(DownloadTopoMap t, AppCompatTextView tv, int h) {
		topoMap = t;
		view = tv;
		startHeight = h;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueAnimator) {
		int animatedValue = (Integer)valueAnimator.getAnimatedValue();
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = animatedValue;
		view.setLayoutParams(layoutParams);
		view.setTranslationY(-(startHeight - animatedValue));
	}

}

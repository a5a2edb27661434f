/*
 * Handles a long press on a ButtonView. It plays the long-tap feedback with the view's context,
 * then notifies the supplied UpdateNotifier.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

 public final class ButtonLongClickListener implements View.OnLongClickListener {
     final ButtonView buttonView;
     final UpdateNotifier longClickListener;

     public ButtonLongClickListener(ButtonView buttonView, UpdateNotifier longClickListener) {

         this.buttonView = buttonView;
         this.longClickListener = longClickListener;
     }

     @Override
     public final boolean onLongClick(View view) {
         AppUtils.playLongTapFeedback(this.buttonView.getContext(), 100);

         this.longClickListener.onUpdated();
         // Returning true marks the long press as handled, so Android does not also deliver a
         // click for it.
         return true;
     }
 }

/*
 * Forwards each click on a ButtonView to the onAction of that view's listener. When the ButtonView
 * has no listener set, the click does nothing.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.View;

 public final class ButtonClickAdapter implements View.OnClickListener {
     final ButtonView buttonView;

     public ButtonClickAdapter(ButtonView buttonView) {
         this.buttonView = buttonView;
     }

     @Override
     public final void onClick(View v) {
         if (ButtonView.getListener(buttonView) != null)
             ButtonView.getListener(buttonView).onAction();
     }
 }

/*
 * Detects vertical swipes on a ButtonView. The press position is stored on the view, and on
 * release the travel is measured. When the swipe listener is present, a downward travel of more
 * than 150 pixels hides the keyboard. The event is never consumed, so the view's normal click
 * handling still runs.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.MotionEvent;
import android.view.View;

 public final class ButtonTouchAdapter implements View.OnTouchListener {
     final ButtonView buttonView;
     final ChartListener swipeListener;

     public ButtonTouchAdapter(ButtonView buttonView, ChartListener swipeListener) {
         this.buttonView = buttonView;
         this.swipeListener = swipeListener;
     }

     @Override
     public final boolean onTouch(View view, MotionEvent event) {
         switch (event.getAction()) {
             // Action 0 is MotionEvent.ACTION_DOWN. It records the start Y even when no swipe
             // listener exists.
             case 0:
                 ButtonView.setY1(this.buttonView, event.getY());
                 break;
             // Action 1 is MotionEvent.ACTION_UP. The end Y is stored only when a swipe listener
             // exists.
             case 1:
                 if (swipeListener != null) {
                     ButtonView.setY2(this.buttonView, event.getY());

                     // A positive difference means the finger moved down the screen. For example,
                     // a press at y=100 and a release at y=300 give 200, which exceeds 150.
                     float diff = ButtonView.getY2(this.buttonView) - ButtonView.getY1(this.buttonView);
                     // Here the listener must be a KeyboardSwipeListener, or the cast throws.
                     if (diff > 150.0f) {// down
                         ((KeyboardSwipeListener)swipeListener).keyboard.hide();
                     }

                     if (diff < -150.0f) {// up
                         swipeListener.getClass();
                     }
                 }
                 break;
         }

         return false;
     }
 }

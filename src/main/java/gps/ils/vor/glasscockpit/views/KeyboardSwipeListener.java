/*
 * ChartListener that carries a numeric keyboard. ButtonTouchAdapter reads its keyboard field to
 * hide the keyboard on a downward swipe.
 */
package gps.ils.vor.glasscockpit.views;

 public final class KeyboardSwipeListener implements ChartListener {
     final NumericKeyboardView keyboard;

     public KeyboardSwipeListener(NumericKeyboardView keyboard) {
         this.keyboard = keyboard;
     }
 }

/*
 * Maps a keyboard key's change notification to a keyboard action. Action 0 calls backspace, and
 * any other value calls notifyEnter. Each instance keeps the action fixed at construction, so one
 * instance is needed per key.
 */
package gps.ils.vor.glasscockpit.views;

public final class KeyButtonListener implements ChangeNotifier {
    public final int action;// 0: back, other: enter
    public final NumericKeyboardView keyboard;

    public KeyButtonListener(NumericKeyboardView keyboard, int action) {
        this.action = action;
        this.keyboard = keyboard;
    }

    @Override
    public final void onChanged() {
        switch (this.action) {
            case 0:
                NumericKeyboardView.backspace(this.keyboard);
                return;
            default:
                NumericKeyboardView.notifyEnter(this.keyboard);
                return;
        }
    }
}

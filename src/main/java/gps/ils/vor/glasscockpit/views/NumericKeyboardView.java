/*
 * Shows an on-screen digit pad that edits an attached EditText directly instead of through the
 * system keyboard. The constructor reads two XML flags and inflates the key layout. It wires every
 * digit and the minus key through bindKey to a KeyClickListener, gives backspace and enter their
 * own callbacks, and gives every key a swipe listener bound to this view. Each key press rebuilds
 * the whole text and writes it back with the cursor at the end. The PanelStateListener hears
 * onClose after each key, onOpen on enter and onToggled after backspace. Until setEditText is
 * called, keys change no text.
 */
package gps.ils.vor.glasscockpit.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;
import gps.ils.vor.glasscockpit.tools.StringUtils;
import gps.ils.vor.glasscockpit.tools.ListUtils;

/**
 * Custom numeric keyboard view.
 */
public class NumericKeyboardView extends RelativeLayout {
    private final static int SHOW_HIDE_DURATION = 200;

    private EditText editText = null;
    private PanelStateListener listener;
    /**
     * Cleared by hide() as soon as its animation starts, so further hide() calls do nothing.
     */
    private boolean isShown = true;
    private boolean isHiddeable = false;
    /**
     * When true, typed numbers of 360 or more are reduced modulo 360.
     */
    private boolean isDirection = false;
    /**
     * One-shot flag read from XML: the next key replaces the whole text, or the next backspace
     * empties it, and the flag is then cleared.
     */
    private boolean deleteAll = false;
    private RelativeLayout frame = null;
    /**
     * Full frame height in pixels, read after the first layout pass; it stays 0 until then.
     */
    private int frameOrigHeight = 0;

    public NumericKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Without attributes both flags keep their false defaults.
        if (attrs != null) {
            // The attribute indexes used below depend on the order of entries in
            // R.styleable.NumericKeyboardView.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NumericKeyboardView, 0, 0);
            try {
                isHiddeable = a.getBoolean(1, false);
                deleteAll = a.getBoolean(0, false);
            } finally {
                a.recycle();
            }
        }

        LayoutInflater.from(getContext()).inflate(R.layout.view_numeric_keyboard, this, true);
        bindKey(R.id.key0, "0");
        bindKey(R.id.key1, "1");
        bindKey(R.id.key2, "2");
        bindKey(R.id.key3, "3");
        bindKey(R.id.key4, "4");
        bindKey(R.id.key5, "5");
        bindKey(R.id.key6, "6");
        bindKey(R.id.key7, "7");
        bindKey(R.id.key8, "8");
        bindKey(R.id.key9, "9");
        bindKey(R.id.keyMinus, "-");

        ButtonView button;
        button = (ButtonView) findViewById(R.id.keyBackspace);
        button.setListener(new ActionCallback2() {
            @Override
            public void onAction() {
                // With deleteAll set, the first backspace empties the field at once; otherwise the
                // text becomes ListUtils.dropLast(text, 1, 0) and the cursor is put back at the
                // end. An already empty field is left alone but still reported as empty.
                if (editText != null) {
                    Editable e = editText.getText();
                    String text = e.toString();
                    if (text.length() > 0) {
                        if (deleteAll) {
                            editText.setText("");
                            deleteAll = false;
                        } else {
                            String newText = ListUtils.dropLast(text, 1, 0);
                            editText.setText(newText);
                            editText.setSelection(editText.getText().length());
                        }
                    }
                }
                // Report whether the field is empty now
                if (listener != null && editText != null)
                    listener.onToggled(editText.getText().toString().isEmpty());
            }

            public void onTouchUp(ButtonView v) {
            }
        });
        // Each key gets the keyboard swipe listener: a downward swipe hides the keyboard.
        setSwipeListener(button);

        button = (ButtonView) findViewById(R.id.keyEnter);
        button.setListener(new ActionCallback2() {
            @Override
            public void onAction() {
                // Enter changes no text; it only reports onOpen.
                if (listener != null)
                    listener.onOpen();
            }

            public void onTouchUp(ButtonView v) {
            }
        });
        setSwipeListener(button);

        frame = (RelativeLayout) findViewById(R.id.frame);
        // The height is known only after layout, so it is read in a posted runnable; setHeight
        // called before then sets the frame height to 0.
        frame.post(new Runnable() {
            @Override
            public void run() {
                frameOrigHeight = frame.getHeight();
            }
        });
    }

    private void setSwipeListener(ButtonView button) {
        button.setSwipeListener(new KeyboardSwipeListener(this));
    }

    /**
     * Scales the original frame height by a percentage, truncated to whole pixels; e.g. 400 px at
     * 37 % gives 148 px.
     */
    public void setHeight(int percent) {
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        int h = (int) ((double) frameOrigHeight * percent / 100.0);
        params.height = h;
        frame.setLayoutParams(params);
    }

    public final void setEditText(EditText editText) {
        this.editText = editText;
    }

    public final void hide() {
        if (this.isHiddeable) {
            if (this.isShown) {
                // Animates the frame from 100 % to 0 % of its height over SHOW_HIDE_DURATION ms,
                // calling setHeight on each frame; a keyboard that is not hideable ignores the
                // call.
                ValueAnimator animator = ValueAnimator.ofInt(100, 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        setHeight((Integer) animation.getAnimatedValue());
                    }
                });
                animator.setDuration(SHOW_HIDE_DURATION);
                animator.start();

                isShown = false;
            }

        }
    }

    /**
     * Public, so callers can bind any key id to a string; the string is appended on press, and the
     * button also gets the swipe listener.
     */
    public final void bindKey(final int id, final String key) {
        ButtonView button = (ButtonView) findViewById(id);
        button.setListener(new KeyClickListener(key));
        setSwipeListener(button);
    }

    private class KeyClickListener implements ActionCallback2 {

        private String key = null;

        protected KeyClickListener(String key) {
            this.key = key;
        }

        @Override
        public void onAction() {
            if (editText != null) {
                // With deleteAll set, the first key replaces the whole text, e.g. "270" then key 5
                // gives "5".
                if (deleteAll) {
                    editText.setText(key);
                    deleteAll = false;
                } else {
                    String text = editText.getText().toString();
                    // A minus is accepted only as the first character
                    if (key != "-" || text.isEmpty()) {
                        text = StringUtils.concat(text, key);
                        // A lone minus is skipped because it does not parse as a number. Example:
                        // "36" plus key "5" gives 365, which wraps to 5 and is written back as
                        // "5"; "-5" parses to -5 and stays as it is.
                        if (isDirection && !"-".equals(text)) {
                            // Directions wrap around at 360
                            int direction = Integer.valueOf(text);
                            if (direction >= 360) {
                                int wrappedDirection = direction % 360;
                                text = StringUtils.concatInt(wrappedDirection, "");
                            }
                        }
                        editText.setText(text);
                    }
                }
                // Also runs after a deleteAll replacement, keeping the cursor at the end.
                editText.setSelection(editText.getText().length());
            }
            // onClose is reported even when no EditText is attached.
            if (listener != null) {
                listener.onClose();
            }
        }

        public void onTouchUp(ButtonView v) {
        }
    }

    public void setIsDirection(boolean isDirection) {
        this.isDirection = isDirection;
    }

    public void setListener(PanelStateListener listener) {
        this.listener = listener;
    }

}

/*
 * Shows a modal message with an optional heading, icon, message, text field and image buttons,
 * then reports OK or Cancel to the callbacks passed to the constructor. The constructor hides
 * every optional part, and the setters make each one visible only when it is given content. A tap
 * on OK passes the text field's contents to the result callback, and a tap on Cancel runs the
 * cancel action. Both taps then hide the soft keyboard and dismiss the dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;

public final class ConfirmDialog extends Dialog implements View.OnClickListener {
    /**
     * Read only by show(): when set, the dialog is first shown without focus so the system UI can
     * be hidden before the window takes focus.
     */
    private boolean hideUi = false;
    private ActionListener2 cancelListener = null;
    private ResultCallback okListener = null;

    public ConfirmDialog(final Context context, final ActionListener2 cancelListener,
                         final ResultCallback okListener, final boolean hideUI) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_message);
        hideUi = hideUI;

        // Heading, message and text field start hidden, so callers only need to call setTitle,
        // setMessage, setEditText or setHintRes for the parts they want.
        findViewById(R.id.headingInfo).setVisibility(View.GONE);
        findViewById(R.id.message).setVisibility(View.GONE);
        findViewById(R.id.editText).setVisibility(View.GONE);

        // With no cancel action there is no Cancel button, so OK is the only way to close the
        // dialog unless setCancelable allows it.
        if (cancelListener == null) {
            findViewById(R.id.buttonCancel).setVisibility(View.GONE);
        } else {
            this.cancelListener = cancelListener;
        }

        if (okListener != null) {
            this.okListener = okListener;
        }

        // Both buttons get this listener even when Cancel is hidden, and onClick tells them apart
        // by view id.
        findViewById(R.id.buttonCancel).setOnClickListener(this);
        findViewById(R.id.buttonOK).setOnClickListener(this);

        // Counts the callbacks that were given; for example, OK alone gives 1 and both give 2.
        int buttonsCount = 0;
        if (this.cancelListener != null) buttonsCount++;
        if (this.okListener != null) buttonsCount++;
        // With fewer than two callbacks the spacer buttons become INVISIBLE, not GONE, so they
        // stop showing but still take up their place in the layout.
        if (buttonsCount < 2) {
            Button spaceLeft = (Button) findViewById(R.id.leftBottomSpace);
            spaceLeft.setVisibility(View.INVISIBLE);
            Button spaceRight = (Button) findViewById(R.id.rightBottomSpace);
            spaceRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Setting the text also shows the field, and whatever the field holds when OK is tapped is
     * what the result callback receives.
     */
    public final void setEditText(final String text) {
        EditText editText = (EditText) findViewById(R.id.editText);
        editText.setText(text);
        editText.setVisibility(View.VISIBLE);
    }

    public final void setHintRes(final int hintResId) {
        EditText editText = (EditText) findViewById(R.id.editText);
        editText.setHint(hintResId);
        editText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void setCancelable(final boolean clickOutside) {
        super.setCancelable(clickOutside);
    }

    /**
     * The spacers become GONE here, not INVISIBLE, so the extra left button takes their room in
     * the bottom row.
     */
    public final void setLeftButton(final int buttonImage, final View.OnClickListener onClickListener) {
        final ImageButton button = (ImageButton) findViewById(R.id.buttonLeft);
        button.setImageResource(buttonImage);
        button.setOnClickListener(onClickListener);
        button.setVisibility(View.VISIBLE);

        findViewById(R.id.leftBottomSpace).setVisibility(View.GONE);
        findViewById(R.id.rightBottomSpace).setVisibility(View.GONE);
    }

    public final void setMessageResource(final int messageResId) {
        setMessage(getContext().getString(messageResId));
    }

    public final void setMessage(final String message) {
        TextView messageText = (TextView) findViewById(R.id.message);
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }

    public final void setOkButtonIcon(final int i) {
        ((ImageButton) findViewById(R.id.buttonOK)).setImageResource(i);
    }

    // The same setters under the names the callers in the other screens use.
    public final void setIcon(final int resId) {
        setIconResource(resId);
    }

    public final void setIconRes(final int resId) {
        setIconResource(resId);
    }

    public final void setMessageRes(final int messageResId) {
        setMessageResource(messageResId);
    }

    public final void setMessage(final int messageResId) {
        setMessageResource(messageResId);
    }

    public final void setMessageText(final int messageResId) {
        setMessageResource(messageResId);
    }

    public final void setCancelIcon(final int i) {
        ((ImageButton) findViewById(R.id.buttonCancel)).setImageResource(i);
    }

    public final void setIconResource(final int resId) {
        final ImageView img = (ImageView) findViewById(R.id.icon);
        img.setVisibility(View.VISIBLE);
        img.setImageResource(resId);
    }

    @Override
    public final void onClick(final View clickedView) {
        final int id = clickedView.getId();
        // Any other clicked view id is ignored and leaves the dialog open.
        if (id == R.id.buttonOK) {
            try {
                // The catch covers cases such as getCurrentFocus returning null, so a keyboard
                // that cannot be hidden never stops the callback or the dismiss.
                final InputMethodManager inputManager = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (final Exception ignored) {}
            // The text is read even when the field was never made visible, so callers that only
            // confirm can ignore the string.
            if (okListener != null) {
                okListener.onResult(
                        ((EditText) findViewById(R.id.editText)).getText().toString());
            }

            // The result callback runs before dismiss, and a dismiss that fails, for example on a
            // window already gone, is swallowed.
            try {
                dismiss();
            } catch (final Exception ignored) {}
        } else if (id == R.id.buttonCancel) {
            try {
                final InputMethodManager inputManager = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (final Exception ignored) {}
            if (cancelListener != null) {
                cancelListener.onAction();
            }

            try {
                dismiss();
            } catch (final Exception ignored){}
        }
    }

    @Override
    public final void setTitle(final int titleResId) {
        String title = getContext().getString(titleResId);
        TextView messageText = (TextView) findViewById(R.id.headingInfo);
        messageText.setText(title);
        messageText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void show() {
        try {
            // The window is non-focusable while super.show() and hideSystemUi run, and the flag is
            // cleared only afterwards so the dialog can still take input and focus.
            if (hideUi) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                super.show();
                FIFActivity.hideSystemUi(getWindow().getDecorView());
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                super.show();
            }
            // The runnable is posted to the scroll view's queue, so it runs after show() returns
            // rather than at once.
            ScrollView scrollView = findViewById(R.id.scrollView);
            scrollView.post(new DialogDispatchRunnable(10, scrollView));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}

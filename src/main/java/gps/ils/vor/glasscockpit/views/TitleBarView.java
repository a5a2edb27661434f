/*
 * Title bar layout that inflates view_title_bar and fills in its title text and its left and right
 * icons from XML attributes or setters. The left button is wired to TitleBarBackListener and the
 * right one to TitleBarRightListener, both given this view, and the listener set by setListener is
 * read back through getButtonListener. A progress spinner can take the right icon's place, and
 * rightIconResId records whether the icon should return when the spinner hides.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.AutoSizeableTextView;

import gps.ils.vor.glasscockpit.R;

public class TitleBarView extends RelativeLayout {

    private TitleBarActions buttonListener = null;

    /**
     * -1 means no right icon; setProgressVisible brings the right icon back only when this is
     * positive.
     */
    private int rightIconResId = -1;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.view_title_bar, this, true);

        // Without XML attributes the title and icons stay as the layout defines them.
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.TitleBarAttrs, 0, 0);
            // The indices follow the order of R.styleable.TitleBarAttrs: 0 is the left icon, 1
            // the name and 2 the right icon.
            String name = a.getString(1);
            setName(name);
            setLeftIcon(a.getResourceId(0, -1));
            setRightIcon(a.getResourceId(2, -1));
     }
        // Starts with the spinner hidden, which also shows the right icon if the attributes set
        // one.
        setProgressVisible(false);
    }

    public static TitleBarActions getButtonListener(TitleBarView titleBarView) {
        return titleBarView.buttonListener;
    }

    /**
     * While busy, the right image is removed and its button made invisible, so the spinner
     * replaces it without the button showing.
     */
    public final void setProgressVisible(boolean visible) {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            findViewById(R.id.rightImage).setVisibility(View.GONE);
            findViewById(R.id.rightButton).setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            if (rightIconResId > 0) {
                findViewById(R.id.rightImage).setVisibility(View.VISIBLE);
                findViewById(R.id.rightButton).setVisibility(View.VISIBLE);
            }
        }
    }

    public final void hideRightIcon() {
        findViewById(R.id.rightImage).setVisibility(View.INVISIBLE);
        findViewById(R.id.rightButton).setVisibility(View.INVISIBLE);
    }

    public final void setIcon(View button, int imageId, int resId) {
        ImageView img = findViewById(imageId);
        if (img == null) {
            return;
        }
        // A negative id hides the image and makes the button invisible, so the button keeps its
        // space in the bar.
        if (resId < 0) {
            img.setVisibility(View.GONE);
            button.setVisibility(View.INVISIBLE);
        } else {
            img.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            img.setImageResource(resId);
        }
    }

    public void setLeftIcon(int resId) {
        View b = findViewById(R.id.leftButton);
        setIcon(b, R.id.leftImage, resId);
        // The back listener is attached even when no icon is shown.
        b.setOnClickListener(new TitleBarBackListener(this));
    }

    public void setListener(TitleBarActions listener) {
        buttonListener = listener;
    }

    public void setName(int resId) {
        setName(getContext().getString(resId));
    }

    public void setName(String name) {
        TextView title = findViewById(R.id.title);
        // Null is treated as empty, which hides the title entirely.
        if (name == null) {
            name = "";
        }
        if (name.isEmpty()) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            // uniform auto-size of the title text
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // Android 8.1 and later use the platform call. Older releases go through the
                // AndroidX interface, where 1 is the uniform type, and get no auto-size when the
                // view does not implement it.
                title.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            } else if (title instanceof AutoSizeableTextView) {
                ((AutoSizeableTextView) title).setAutoSizeTextTypeWithDefaults(1);
            }
            title.setText(name);
        }
    }

    public void setNameColor(int color) {
        TextView t = findViewById(R.id.title);
        t.setTextColor(color);
    }

    public void setRightIcon(int resId) {
        // Stored before setIcon so that a later setProgressVisible(false) knows whether to bring
        // the icon back.
        rightIconResId = resId;
        View b = findViewById(R.id.rightButton);
        setIcon(b, R.id.rightImage, resId);
        b.setOnClickListener(new TitleBarRightListener(this));
    }
}

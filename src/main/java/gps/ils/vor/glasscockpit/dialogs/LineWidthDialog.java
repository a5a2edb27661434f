/*
 * Lets the user set a map line width with a seek bar and reports the choice to a
 * FloatValueCallback. Widths are fractions clamped to the range 0.004 to maxWidth. The seek bar
 * counts thousandths above the minimum, and the label shows the width times 1000, rounded. OK
 * reads the label back rather than the seek bar, so the reported value is the label number divided
 * by 1000.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.tools.SliderScale;

public final class LineWidthDialog extends Dialog implements View.OnClickListener {
    private static final float DEF_MAX_WIDTH = 0.0152F;
    private static final float DEF_MIN_WIDTH = 0.004F;
    private final float mMaxWidth;
    private final float mMinWidth;
    private final float mSeekMax;
    private FloatValueCallback mListener;
    private float mWidth;

    public LineWidthDialog(ScreenCustomizePager pager, float width, float maxWidth, FloatValueCallback listener) {
        super(pager);
        this.mListener = listener;
        this.mWidth = width;
        this.mMinWidth = 0.004F;
        this.mMaxWidth = maxWidth;
        // This is the seek range in thousandths above the minimum; for maxWidth 0.0152 it is 1000
        // × 0.0112 = 11.2.
        this.mSeekMax = 1000.0F * (maxWidth - 0.004F);
        // The incoming width is clamped so the starting label stays inside the range; for example,
        // 0.002 becomes 0.004.
        if (this.mWidth < 0.004F)
            this.mWidth = 0.004F;
        if (this.mWidth > maxWidth)
            this.mWidth = maxWidth;
    }

    public static void refreshWidthText(LineWidthDialog dialog) {
        // Because mSeekMax is (max − min) × 1000, this reduces to progress / 1000 + min; progress
        // 5 gives 0.009, which is shown as "9" after rounding.
        float f = (((SeekBar) dialog.findViewById(R.id.seekBar)).getProgress() * (dialog.mMaxWidth - dialog.mMinWidth)) / dialog.mSeekMax + dialog.mMinWidth;
        ((TextView) dialog.findViewById(R.id.seekBarWidth)).setText((int) (f * 1000.0F + 0.5F) + "");
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonCancel:
                try {
                    dismiss();
                } catch (Exception exception) {
                }
                return;
            case R.id.buttonOK:
                break;
            default:
                return;
        }
        try {
            int i = Integer.valueOf(((TextView) findViewById(R.id.seekBarWidth)).getText().toString().trim()).intValue();
            // A label of 9 is reported as 0.009, so results always have thousandth precision.
            this.mListener.onValueChanged(i / 1000.0F);
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
            return;
        }
        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_map_line_width);
        ((ImageButton) findViewById(R.id.buttonCancel)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.buttonOK)).setOnClickListener(this);
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        // setMax truncates the float range, so 11.2 becomes 11 and the highest reachable width is
        // 0.004 + 0.011 = 0.015.
        seekBar.setMax((int) this.mSeekMax);
        seekBar.setOnSeekBarChangeListener(new WidthSeekListener(this));
        ((TextView) findViewById(R.id.seekBarWidth)).setText((int) (this.mWidth * 1000.0F + 0.5F) + "");
        ((SeekBar) findViewById(R.id.seekBar)).setProgress((int) SliderScale.scaleAndOffset(this.mWidth, this.mMinWidth, 1000.0F, 0.5F));
    }
}

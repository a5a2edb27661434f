/*
 * Shows a dialog where a map line width is picked with a seek bar and handed back through a
 * listener. The constructor clamps the starting width, and onCreate wires the two buttons and the
 * seek bar and then shows that width. Each seek bar move rewrites the text in thousandths, and OK
 * parses that text back into a width for the listener before dismissing.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

// dialog to set the map line width
public class MapLineWidth extends Dialog implements View.OnClickListener {

    // max. line width
    private static final float MAX_WIDTH = 0.0352f;

    // min. line width
    private static final float MIN_WIDTH = 0.005f;

    /**
     * The seek bar runs from 0 to 30 because setMax truncates this value to 30. Dividing by 30.2
     * against the 0.0302 range in onSeekBarChanged makes each step worth exactly 0.001.
     */
    private float mSeekMax = 30.2f;

    // listener to call back
    private OnWidthChangedListener mListener = null;

    private float mWidth = 0f;

    /**
     * Make line width changed dialog
     *
     * @param context - dialog context
     */
    public MapLineWidth(Context context, float width, OnWidthChangedListener listener) {
        super(context);
        mListener = listener;
        mWidth = width;
        // Clamping keeps the seek bar position inside 0..30; for example, 0.001 becomes 0.005 and
        // progress 0, while 0.0352 gives progress 30 and text 35.
        if(mWidth < MIN_WIDTH)
            mWidth = MIN_WIDTH;
        if(mWidth > MAX_WIDTH)
            mWidth = MAX_WIDTH;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_line_width);

        ((ImageButton)findViewById(R.id.buttonCancel)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.buttonOK)).setOnClickListener(this);

        SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar);
        seekBar.setMax((int)mSeekMax);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                onSeekBarChanged();
            }
        });

        // This runs after setContentView and the listener setup because it looks both views up by
        // ID.
        setWidth();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCancel:
                dismissDlg();
                break;

            case R.id.buttonOK:
                pressedOK();
                break;
        }
    }

    // show the current width in the text and on the seek bar
    private void setWidth() {
        ((TextView)findViewById(R.id.seekBarWidth)).setText("" + (int)((mWidth * 1000f) + 0.50f));
        ((SeekBar)findViewById(R.id.seekBar)).setProgress((int)(((mWidth - MIN_WIDTH) * 1000f) + 0.50f));
    }

    // seek bar moved - update the width text
    private void onSeekBarChanged() {
        // Progress 15 gives 0.005 + 0.0302 * 15 / 30.2 = 0.020, which is shown as 20.
        float prog = ((SeekBar)findViewById(R.id.seekBar)).getProgress();
        // 0.0302 is the range MAX_WIDTH - MIN_WIDTH
        float width = MIN_WIDTH + 0.0302f * prog / mSeekMax;

        // width is shown in thousandths
        ((TextView)findViewById(R.id.seekBarWidth)).
                setText("" + (int)((width * 1000f) + 0.50f));
    }

    // just dismiss the dialog
    private void dismissDlg() {
        try {
        	dismiss();
        } catch (Exception ex) {
        }
    }

    // pass the width to the listener and dismiss
    private void pressedOK() {
        try {
            // The width is read from the shown text rather than the seek bar, so the result is
            // always whole thousandths; for example, text 20 gives 0.02. If parsing fails, the
            // listener is not called and the dialog stays open.
            float nWidth = (float)Integer.valueOf(((TextView) findViewById(R.id.seekBarWidth)).
                                                                            getText().toString().trim()).intValue() / 1000f;
            mListener.widthChanged(nWidth);
            dismissDlg();

        } catch (NumberFormatException ex) {
                ex.printStackTrace();
        }
    }

    public interface OnWidthChangedListener {
    	  void widthChanged(float nWidth);
    }

}

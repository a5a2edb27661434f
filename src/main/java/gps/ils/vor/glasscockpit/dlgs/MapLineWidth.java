/*
 * Dialog that lets the user choose a map line width with a seek bar and shows it as an integer in
 * thousandths. Widths range from 0.005 to 0.0352, and each seek-bar step adds 0.001, so the label
 * runs from 5 to 35. OK parses the label back into a width and passes it to the listener before
 * closing; Cancel closes without calling it.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;

/** Dialog for entering map line width.
 */
public class MapLineWidth extends Dialog implements View.OnClickListener {

    private final static float MIN_WIDTH = 0.005F;
    private final static float MAX_WIDTH = 0.0352F;
    /**
     * Equals (MAX_WIDTH - MIN_WIDTH) * 1000; the seek bar max is its int cast, 30.
     */
    private float mSeekMax = 30.2F;

    private OnWidthChangedListener mListener = null;
    private float mWidth;

    public interface OnWidthChangedListener {
        void widthChanged (float width);
    }

    public MapLineWidth(Context context, float width, OnWidthChangedListener listener) {
        super(context);
        mListener = listener;
        mWidth = width;

        // Clamps the starting width to the allowed range, so the seek position computed in
        // setWidth stays between 0 and 30.
        if(mWidth < MIN_WIDTH)
            mWidth = MIN_WIDTH;

        if(mWidth > MAX_WIDTH)
            mWidth = MAX_WIDTH;
    }

    private void dismissDlg() {
        try {
            dismiss();
        }
        catch (Exception ex) {
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()){
            case R.id.buttonCancel:
                dismissDlg();
                break;
            case R.id.buttonOK:
                pressedOK();
                break;
        }
    }

    /**
     * Rounds to the nearest thousandth for the label and the seek position, e.g. 0.0352 gives
     * label 35 and position (int)(30.2 + 0.5) = 30. setProgress may fire the change listener,
     * which then rewrites the label from the position.
     */
    private void setWidth() {
        float width = mWidth * 1000 + 0.5F; // rounded to int below
        ((TextView)findViewById(R.id.seekBarWidth)).setText("" + (int)width);

        int pos = (int) ((mWidth - MIN_WIDTH) * 1000 + 0.5F);
        ((SeekBar) findViewById(R.id.seekBar)).setProgress(pos);
    }

    private void pressedOK() {
        try {
            // The label, not the seek bar, is the source of the value, e.g. "12" gives 12 / 1000 =
            // 0.012. Text that does not parse only logs the error and leaves the dialog open.
            float newValue = Integer.valueOf(((TextView)findViewById(R.id.seekBarWidth)).getText().toString().trim()) / 1000F;
            mListener.widthChanged(newValue);
            dismissDlg();
        }
        catch(NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_map_line_width);

        // Buttons
        ((ImageButton)findViewById(R.id.buttonCancel)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.buttonOK)).setOnClickListener(this);

        // Seekbar
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Set before setWidth runs, so the progress it sets fits within 0..30.
        seekBar.setMax((int)mSeekMax);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSeekBarChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        setWidth();
    }

    private void onSeekBarChanged() {
        int pos = ((SeekBar) findViewById(R.id.seekBar)).getProgress();
        // The width grows by (0.0352 - 0.005) / 30.2 = 0.001 per step, so the label is 5 + pos,
        // e.g. position 30 gives 0.035 and label 35.
        float w = (MIN_WIDTH + ((MAX_WIDTH - MIN_WIDTH)) * pos / mSeekMax);
        float border = 1000F;
        ((TextView)findViewById(R.id.seekBarWidth)).setText("" + (int)(w * border + 0.5F));
    }

}

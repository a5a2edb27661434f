/*
 * A color-picker dialog that edits red, green, blue and alpha as floats from 0 to 1, each shown as
 * a 0–255 seek bar and a matching integer text field. A change to any seek bar or field rereads
 * all four widgets of that kind into mNew*, rewrites the other kind and retints the OK button.
 * mListenPossible blocks the change callbacks that these writes fire. OK sends the working color
 * to OnColorChangedListener and then dismisses. Copy and paste share one static buffer across
 * every instance.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorSelectDlg extends Dialog implements android.view.View.OnClickListener
{
	/**
	 * Starting color, used only to tint the Cancel button; the starting alpha is not kept.
	 */
	private float mOriginR;
	private float mOriginG;
	private float mOriginB;
	/**
	 * Working color in the 0..1 range; only this is reported on OK.
	 */
	private float mNewR;
	private float mNewG;
	private float mNewB;
	private float mNewA;
	private OnColorChangedListener mListener;
	/**
	 * Stays false until onCreate has filled the widgets, and is cleared whenever code writes to
	 * them, so their change callbacks don't reread half-updated widgets into mNew*.
	 */
	private boolean mListenPossible=false;
	private boolean mHideUI=false;
	private String mTitle;
	// -1000000 marks an empty copy buffer
	private static float mCopyR = -1000000.0f;
    /**
     * These are static, so a color copied in one dialog can be pasted into any later dialog in the
     * same process.
     */
    private static float mCopyG = -1000000.0f;
    private static float mCopyB = -1000000.0f;
    private static float mCopyA = -1000000.0f;

	public ColorSelectDlg(Context context,float r,float g,float b,float a,String title,OnColorChangedListener l,boolean hideUI)
	{
		super(context);
		this.mOriginR=r;
		this.mOriginG=g;
		this.mOriginB=b;
		this.mNewR=r;
		this.mNewG=g;
		this.mNewB=b;
		this.mNewA=a;
		this.mTitle=title;
		this.mListener=l;
		this.mHideUI=hideUI;
	}
	
	/**
	 * This constructor leaves mHideUI false, so show() takes the plain path.
	 */
	public ColorSelectDlg(Context context, GLColor color,String title,OnColorChangedListener l)
	{
		super(context);
		this.mOriginR=color.r;
		this.mOriginG=color.g;
		this.mOriginB=color.b;
		this.mNewR=color.r;
		this.mNewG=color.g;
		this.mNewB=color.b;
		this.mNewA=color.a;
		this.mTitle=title;
		this.mListener=l;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.color_select);
		ImageButton button=(ImageButton)findViewById(R.id.buttonCancel);
		button.setOnClickListener(this);
		button=(ImageButton)findViewById(R.id.buttonOK);
		button.setOnClickListener(this);
		button=(ImageButton)findViewById(R.id.copyButton);
		button.setOnClickListener(this);
		button=(ImageButton)findViewById(R.id.pasteButton);
		button.setOnClickListener(this);
		TextView text=(TextView)findViewById(R.id.titleLabel);
        text.setText(mTitle + " " + getContext().getString(R.string.colors_Color));
		// Listeners go on first, but the flag is still false while the widgets are filled.
		// Otherwise the first setProgress on rSeek would reread the g, b and a bars, still at 0,
		// into mNewG, mNewB and mNewA.
		SetSeekListeners();
		SetEditListeners();
		SetButtonsColors();
		SetProgress();
		SetEdit();
		mListenPossible=true;
	}
	
    @Override
    public void show() 
    {
    	// The window is made non-focusable while it is shown and while its decor view goes to
    	// FIFActivity.hideAndroidUI; focus is restored afterwards.
    	if (mHideUI)
    	{
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				  				 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    		super.show(); 
    		FIFActivity.hideAndroidUI(getWindow().getDecorView());
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    	}
    	else
    		super.show();
    }
    
	private void SetProgress(float color,int seekID)
	{
		SeekBar mSeekBar = (SeekBar) findViewById(seekID);
		mSeekBar.setProgress(RGBF(color));
	}
	
	private void SetEdit(float color,int editID)
	{
		EditText et = (EditText) findViewById(editID);
		et.setText("" + RGBF(color));
	}
	
	private void SetProgress()
	{
		SetProgress(mNewR,R.id.rSeek);
		SetProgress(mNewG,R.id.gSeek);
		SetProgress(mNewB,R.id.bSeek);
		SetProgress(mNewA,R.id.aSeek);
	}
	
	private void SetEdit()
	{
		SetEdit(mNewR,R.id.rEdit);
		SetEdit(mNewG,R.id.gEdit);
		SetEdit(mNewB,R.id.bEdit);
		SetEdit(mNewA,R.id.aEdit);
	}
	
	private void SetSeek(int seekID)
	{
		SeekBar mSeekBar = (SeekBar) findViewById(seekID);
        // A 0–255 range matches RGBF, so progress/255 maps straight back to 0..1.
        mSeekBar.setMax(255);  
        mSeekBar.setOnSeekBarChangeListener  
        (new SeekBar.OnSeekBarChangeListener()
        {  	
            public void onStopTrackingTouch(SeekBar seekBar) 
            {  
                          	
            }  
            public void onStartTrackingTouch(SeekBar seekBar) 
            {  
                            
            }  
            // A move on any one bar rereads all four bars.
            public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) 
            {  
            	GetValuesFromProgress();
            }   
        });
	}
	
	private void SetSeekListeners()
	{
		SetSeek(R.id.rSeek); 
		SetSeek(R.id.gSeek); 
		SetSeek(R.id.bSeek); 
		SetSeek(R.id.aSeek); 
	}
	
	private void SetEditLisetener(int editID)
	{
		EditText myTextBox = (EditText) findViewById(editID); 
		myTextBox.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged (Editable s)
			{
					
			}
			public void beforeTextChanged (CharSequence s, int start, int count, int after)
			{
				
			}
			// This fires on every keystroke, so a partly typed or empty field is parsed as it
			// stands.
			public void onTextChanged(CharSequence s,int start,int before,int count)
			{
				GetValuesFromEdit();
			}
		});
	}
	
	private void SetEditListeners()
	{
		SetEditLisetener(R.id.rEdit); 
		SetEditLisetener(R.id.gEdit); 
		SetEditLisetener(R.id.bEdit); 
		SetEditLisetener(R.id.aEdit); 
	}
	
	/**
	 * Example: progress 128 gives 128/255 ≈ 0.502.
	 */
	private float GetValueFromProgress(int seekID)
	{
		SeekBar mSeekBar = (SeekBar) findViewById(seekID);
		return (float)mSeekBar.getProgress() / 255.0f;
	}
	
	/**
	 * Parses an integer, divides it by 255 and clamps the result to 0..1. "300" gives 1, "-5"
	 * gives 0, and empty text or "12.5" throws NumberFormatException and gives 0. The field itself
	 * keeps the typed text.
	 */
	private float GetValueFromEdit(int editID)
	{
		EditText et = (EditText) findViewById(editID);
		float res=0;
		try
		{
			res=(float)Integer.valueOf(et.getText().toString()) / 255.0f;
			if (res < 0) res=0;
			else if (res > 1) res=1;
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
			res=0;
		}
		return res;
	}
	
	/**
	 * Clearing the flag first makes the onProgressChanged callbacks from SetProgress return at
	 * once.
	 */
	private void GetValuesFromEdit()
	{
		if (mListenPossible == true)
		{
			mListenPossible=false;
			mNewR=GetValueFromEdit(R.id.rEdit);
			mNewG=GetValueFromEdit(R.id.gEdit);
			mNewB=GetValueFromEdit(R.id.bEdit);
			mNewA=GetValueFromEdit(R.id.aEdit);
			SetProgress();
			SetButtonsColors();
			mListenPossible=true;
		}
	} 
	
	/**
	 * Mirrors GetValuesFromEdit: seek bars feed the values, and the edit fields are rewritten.
	 */
	private void GetValuesFromProgress()
	{
		if (mListenPossible == true)
		{
			mListenPossible=false;
			mNewR=GetValueFromProgress(R.id.rSeek);
			mNewG=GetValueFromProgress(R.id.gSeek);
			mNewB=GetValueFromProgress(R.id.bSeek);
			mNewA=GetValueFromProgress(R.id.aSeek);
			SetEdit();
			SetButtonsColors();
			mListenPossible=true;
		}
	}
	
	/**
	 * Truncates rather than rounds, then clamps to 0..255: 0.999 gives 254.745, so 254; -0.2 gives
	 * 0; 1.5 gives 255.
	 */
	public static int RGBF(float f)
	{
		int result=(int)(f * 255.0f);
		if (result < 0) 
			result=0;
		else
		{
		if (result > 255)
			result=255;
		}
		return result;
	}
	
	/**
	 * Returns an opaque grey whose level is 255 minus the average of the three components. Yellow
	 * (255,255,0) averages 170, so the text is grey 85.
	 */
	public static int GetTextColor(float r,float g,float b)
	{
		int red=RGBF(r);
		int green=RGBF(g);
		int blue=RGBF(b);
		int grey=255 - (red + green + blue) / 3;
		if (grey < 0) grey=0;
		if (grey > 255) grey=255;
		return Color.rgb(grey, grey, grey);
	}
	
	private void SetButtonsColors()
	{
		ImageButton bt=(ImageButton)findViewById(R.id.buttonCancel);
		// MULTIPLY tints the button backgrounds: Cancel shows the starting color and OK the
		// working color, both with alpha ignored.
		bt.getBackground().setColorFilter(Color.argb(255,RGBF(mOriginR),RGBF(mOriginG),RGBF(mOriginB)),PorterDuff.Mode.MULTIPLY);
		bt=(ImageButton)findViewById(R.id.buttonOK);
		bt.getBackground().setColorFilter(Color.argb(255,RGBF(mNewR),RGBF(mNewG),RGBF(mNewB)),PorterDuff.Mode.MULTIPLY);
		
	}

	public void onClick(View v) 
	{
		// Buttons are told apart by comparing the view reference with the view that findViewById
		// returns.
		if (v == findViewById(R.id.buttonCancel))
		{
			try
			{
				this.dismiss();
			}
			catch(Exception e)
			{
				
			}
		}
		else if (v == findViewById(R.id.buttonOK))
		{
			OK();
		}
		else if (v == findViewById(R.id.copyButton))
		{
			copy();
		}
		else if (v == findViewById(R.id.pasteButton))
		{
			paste();
		}
	}
	
	private void OK()
	{
		// The listener is called before dismiss and must be non-null.
		mListener.colorChanged(mNewR,mNewG,mNewB,mNewA);
		try
		{
			this.dismiss();
		}
		catch(Exception e)
		{
			
		}
	}
	
	private void copy()
	{
	    mCopyR = mNewR;
	    mCopyG = mNewG;
	    mCopyB = mNewB;
	    mCopyA = mNewA;
	}
	
	private void paste()
	{
	    // A paste happens only after some dialog has called copy(), which replaces all four
	    // sentinels.
	    if ( mCopyR != -1000000.0f && mCopyG != -1000000.0f && mCopyB != -1000000.0f && mCopyA != -1000000.0f )
	    {
	        mNewR = mCopyR;
            mNewG = mCopyG;
            mNewB = mCopyB;
            mNewA = mCopyA;
            // The flag is cleared because each setText or setProgress below fires a listener. That
            // listener would otherwise reread widgets that still hold the old color.
            mListenPossible=false;
		    SetEdit();
	        SetProgress();
	        SetButtonsColors();
	        mListenPossible=true;
	    }
	}
	
	/**
	 * Receives the four components in the 0..1 range.
	 */
	public interface OnColorChangedListener 
	{
		public void colorChanged(float r,float g,float b,float a);
	}

}

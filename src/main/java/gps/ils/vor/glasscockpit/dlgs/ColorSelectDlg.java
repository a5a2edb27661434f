/*
 * Color picker that stores each RGBA channel as a float from 0 to 1 and shows it both on a 0 to
 * 255 SeekBar and in an EditText, keeping the two in step. Edits and slider moves rewrite the mNew
 * values and update the other control, while mListenPossible blocks the change events those
 * updates fire back. The Cancel button is tinted with the starting color and OK with the new one.
 * OK passes the new values to OnColorChangedListener. Copy and paste use static fields, so a color
 * copied in one dialog can be pasted in another.
 */
package gps.ils.vor.glasscockpit.dlgs;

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

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.opengl.GLColor;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.TitleBarActions;
import gps.ils.vor.glasscockpit.views.TitleBarView;

public class ColorSelectDlg extends Dialog implements View.OnClickListener
{
	private float mOriginR;
	private float mOriginG;
	private float mOriginB;
	private float mNewR;
	private float mNewG;
	private float mNewB;
	private float mNewA;
	private OnColorChangedListener mListener;
	/**
	 * False during construction and while code writes to the controls; the listeners return at
	 * once when it is false, so programmatic updates do not loop back.
	 */
	private boolean mListenPossible;
	private String mTitle;
	private boolean mHideUI=false;
	
	// copy variables
	private static float mCopyR=-1000000;
	/**
	 * -1000000 marks that nothing has been copied; paste does nothing until copy has filled all
	 * four fields.
	 */
	private static float mCopyG=-1000000;
	private static float mCopyB=-1000000;
	private static float mCopyA=-1000000;
	
	public interface OnColorChangedListener
	{
		void colorChanged(float r, float g, float b, float a);
	}
	
	/**
	 * This constructor takes alpha from the GLColor and leaves mHideUI false.
	 */
	public ColorSelectDlg(Context context, GLColor color, String title, OnColorChangedListener listener)
	{
		super(context);
		mListenPossible=false;
		mOriginR=color.r;
		mOriginG=color.g;
		mOriginB=color.b;
		mNewR=color.r;
		mNewG=color.g;
		mNewB=color.b;
		mNewA=color.a;
		mTitle=title;
		mListener=listener;
	}
	
	public ColorSelectDlg(Context context, float r, float g, float b, float a, String title, OnColorChangedListener listener, boolean hideUI)
	{
		super(context);
		mListenPossible=false;
		mOriginR=r;
		mOriginG=g;
		mOriginB=b;
		mNewR=r;
		mNewG=g;
		mNewB=b;
		mNewA=a;
		mTitle=title;
		mListener=listener;
		mHideUI=hideUI;
	}
	
	/**
	 * Text that is not an integer, including an empty field, yields 0; other values are scaled by
	 * 1/255 and clamped, so 300 gives 1.176, which becomes 1.
	 */
	private float GetValueFromEdit(int id)
	{
		EditText e=(EditText)findViewById(id);
		String s=e.getText().toString();
		int r;
		try
		{
			r=Integer.valueOf(s);
		}
		catch(NumberFormatException ex)
		{
			ex.printStackTrace();
			return 0;
		}
		float v=r/255.0f;
		if (v<0) return 0;
		if (v>1) return 1;
		return v;
	}
	
	private float GetValueFromProgress(int id)
	{
		SeekBar s=(SeekBar)findViewById(id);
		return s.getProgress()/255.0f;
	}
	
	private void GetValuesFromEdit()
	{
		if (!mListenPossible)
			return;
		mListenPossible=false;
		mNewR=GetValueFromEdit(R.id.rEdit);
		mNewG=GetValueFromEdit(R.id.gEdit);
		mNewB=GetValueFromEdit(R.id.bEdit);
		mNewA=GetValueFromEdit(R.id.aEdit);
		// Only the seek bars are rewritten, so the field being typed in keeps its text; e.g. 300
		// stays on screen while its slider sits at 255.
		SetProgress();
		SetButtonsColors();
		mListenPossible=true;
	}
	
	private void GetValuesFromProgress()
	{
		if (!mListenPossible)
			return;
		mListenPossible=false;
		mNewR=GetValueFromProgress(R.id.rSeek);
		mNewG=GetValueFromProgress(R.id.gSeek);
		mNewB=GetValueFromProgress(R.id.bSeek);
		mNewA=GetValueFromProgress(R.id.aSeek);
		SetEdit();
		SetButtonsColors();
		mListenPossible=true;
	}
	
	/**
	 * Truncates rather than rounds, so 0.5 gives 127.5, which becomes 127; results are clamped to
	 * the range 0 to 255.
	 */
	public static int RGBF(float v)
	{
		int val=(int)(v*255);
		if (val<0) val=0;
		if (val>255) val=255;
		return val;
	}
	
	private void SetButtonsColors()
	{
		ImageButton b=(ImageButton)findViewById(R.id.buttonCancel);
		// Both tints use full opacity, so the chosen alpha does not show on the buttons.
		b.getBackground().setColorFilter(Color.argb(255, RGBF(mOriginR), RGBF(mOriginG), RGBF(mOriginB)), PorterDuff.Mode.MULTIPLY);
		b=(ImageButton)findViewById(R.id.buttonOK);
		b.getBackground().setColorFilter(Color.argb(255, RGBF(mNewR), RGBF(mNewG), RGBF(mNewB)), PorterDuff.Mode.MULTIPLY);
		
	}
	
	private void SetEdit()
	{
		SetEdit(mNewR,R.id.rEdit);
		SetEdit(mNewG,R.id.gEdit);
		SetEdit(mNewB,R.id.bEdit);
		SetEdit(mNewA,R.id.aEdit);
	}
	
	private void SetEdit(float h,int id)
	{
		EditText e=(EditText)findViewById(id);
		e.setText(""+RGBF(h));
	}
	
	private void SetEditLisetener(int id)
	{
		EditText e=(EditText)findViewById(id);
		e.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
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

	private void SetProgress()
	{
		SetProgress(mNewR,R.id.rSeek);
		SetProgress(mNewG,R.id.gSeek);
		SetProgress(mNewB,R.id.bSeek);
		SetProgress(mNewA,R.id.aSeek);
	}
	
	private void SetProgress(float h,int id)
	{
		SeekBar s=(SeekBar)findViewById(id);
		s.setProgress(RGBF(h));
	}
	
	private void SetSeek(int id)
	{
		SeekBar s=(SeekBar)findViewById(id);
		s.setMax(255);
		
		s.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{   
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				GetValuesFromProgress();
			}
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			public void onStopTrackingTouch(SeekBar seekBar)
			{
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
	
	private void copy()
	{
		mCopyR=mNewR;
		mCopyG=mNewG;
		mCopyB=mNewB;
		mCopyA=mNewA;
	}
	
	private void dismissDlg()
	{
		try
		{
			dismiss();
		}
		catch(Exception e){}
	}
	
	/**
	 * Inverts the average brightness to get a contrasting gray; e.g. 1, 1, 0 gives (255+255+0)/3 =
	 * 170, so the gray is 85.
	 */
	public static int getTextColor(float r, float g, float b)
	{
		int c=RGBF(r)+RGBF(g)+RGBF(b);
		c=c/3;
		int gray=255-c;
		if (gray<0) gray=0;
		if (gray>255) gray=255;
		return Color.rgb(gray, gray, gray);
	}
	
	private void onOk()
	{
		// The listener gets the values as edited; the origin values are used only for the Cancel
		// tint.
		mListener.colorChanged(mNewR, mNewG, mNewB, mNewA);
		try
		{
			dismiss();
		}
		catch(Exception e){}
	}
	
	private void paste()
	{
		if ((mCopyR==-1000000)||(mCopyG==-1000000)||(mCopyB==-1000000)||(mCopyA==-1000000))
			return;
		mNewR=mCopyR;
		mNewG=mCopyG;
		mNewB=mCopyB;
		mNewA=mCopyA;
		// Listening is paused so that writing the edits and seek bars does not trigger
		// GetValuesFromEdit or GetValuesFromProgress partway through.
		mListenPossible=false;
		SetEdit();
		SetProgress();
		SetButtonsColors();
		mListenPossible=true;
	}

	@Override
	public void onClick(View v)
	{
		// Clicks are matched by comparing the view with each button looked up by its id.
		if (v==findViewById(R.id.buttonCancel))
			dismissDlg();
		else if (v==findViewById(R.id.buttonOK))
			onOk();
		else if (v==findViewById(R.id.copyButton))
			copy();
		else if (v==findViewById(R.id.pasteButton))
			paste();
	}

	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_color_select);
		
		findViewById(R.id.buttonCancel).setOnClickListener(this);
		findViewById(R.id.buttonOK).setOnClickListener(this);
		findViewById(R.id.copyButton).setOnClickListener(this);
		findViewById(R.id.pasteButton).setOnClickListener(this);
		
		TitleBarView titleBar=(TitleBarView)findViewById(R.id.titleBar);
		titleBar.setListener(new TitleBarActions()
		{
			@Override
			public void onBackClick()
			{
				dismissDlg();
			}
			
			@Override
			public void onRightClick()
			{
				onOk();
			}
		});
		if (!AppUtils.isNullOrEmpty(mTitle))
			titleBar.setName(mTitle);
		
		// Listeners are attached before the controls are filled, while mListenPossible is still
		// false from the constructor, so this setup does not read values back; listening is
		// enabled last.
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
		if (this.mHideUI)
		{
			// NOT_FOCUSABLE covers super.show and hideSystemUi and is cleared afterwards, so the
			// edit fields can take input.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideSystemUi(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
}

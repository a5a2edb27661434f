/*
 * Lays out and drives a notepad screen drawn with OpenGL: a drawing surface, a compass arc and
 * five tool labels (pen, rubber, undo, erase all, settings) in a bottom row in portrait or a left
 * column in landscape. onSurfaceChanged must run before labels appear, since it computes the
 * geometry, positions the labels and compass, builds the background mask and registers the drawing
 * touch area. Tool state is held in three flags that setButtonStates mirrors onto the labels. Pen
 * and rubber exclude each other, and erase-all is armed by one press and carried out by the next.
 * Touch and button handlers forward the work to the OpenGLNotepad instance.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.view.View;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.dlgs.NotepadSettingsDlg;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import javax.microedition.khronos.opengles.GL10;

public class ScreenlNotepad
{
	/**
	 * Preference key prefix shared by the notepad and the settings dialog, so both read and write
	 * the same settings.
	 */
	public static final String PREF_PREFIX = "OpenGlNotepadScreen";
	public static final int LABEL_NUM		= 5;
	private static final int LABEL_COLUMNS_L = 1;
	private static final int LABEL_LINES_L 	= 5;
	private static final int LABEL_COLUMNS_P = 5;
	private static final int LABEL_LINES_P 	= 1;
	/**
	 * Degrees of compass arc left visible; initBaseValues uses half of it (60°) in its sin and cos
	 * terms.
	 */
	private static final float VISIBLE_ANGLE = 120.0f;

	// Label types: 2000 pen, 2001 rubber, 2002 undo, 2003 erase all, 2004 settings
	public static final int[] LABELL_LIST_DEFAULT_L = {
		2004,
		2003,
		2002,
		2001,
		2000,
	};

	/**
	 * Portrait order runs left to right. In the landscape list above, index 0 is placed at the
	 * bottom of the column, so settings sits lowest and pen highest.
	 */
	public static final int[] LABELL_LIST_DEFAULT_P = {
		2000,
		2001,
		2002,
		2003,
		2004,
	};

	/**
	 * Label type per slot for each orientation, filled from the defaults in the constructor.
	 */
	private int[]		mLabelsListL		= new int[LABEL_NUM];
	private int[]		mLabelsListP		= new int[LABEL_NUM];


	private GLShape			mBackground				= new GLShape();
	private OpenGLCompass   mCompass;
	private OpenGLLabel[]	mLabels;
	/**
	 * Count of labels whose shapes exist. It stays 0 until initLabels, so draw and setButtonStates
	 * skip every label before the first surface change.
	 */
	private int				mLabelsCreated			= 0;

	private OpenGLLabelData mData					= new OpenGLLabelData();

	private NavigationEngine mNavEngine;
	private Context			mOwnerContext;
	private TouchEventEngine mTouchEngine;
	private OpenGLNotepad	mNotepad;

	private float mScreenRatio;
	private float mMaxVisibleX;
	private float mMaxVisibleY;
	private float mScreenDiagonal;

	private float mScreenWidth;
	private float mScreenHeight;
	private boolean mIsPortrait;
	private float mframeLineWidth;
	private float mLabelWidth;
	private float mLabelHeight;
	private float mVisibleCompassBottom;
	private float mCompassTop;
	private float mCompassRadius;

	/**
	 * Tool flags shown on the labels. Pen and rubber are never both set by selectPen or
	 * selectRubber, and the eraser flag marks an armed erase-all.
	 */
	private boolean mIsActivatedPen = true;
	private boolean mIsActivatedRubber = false;
	private boolean mIsActivatedEraser = false;

	public ScreenlNotepad(NavigationEngine navEngine, Context notepadContext, TouchEventEngine touchEngine)
	{
		super();

		mNavEngine   = navEngine;
		mOwnerContext = notepadContext;
		mTouchEngine = touchEngine;

		mNotepad = new OpenGLNotepad(mOwnerContext, mTouchEngine, PREF_PREFIX);
		mCompass =  new OpenGLCompass(mNavEngine, mOwnerContext, mTouchEngine);
		mLabels		= new OpenGLLabel[LABEL_NUM];
		for(int i=0; i<LABEL_NUM; i++)
		{
			mLabels[i] = new OpenGLLabel(mNavEngine, mOwnerContext, LABEL_NUM, mTouchEngine, 0.8f, mData);
			mLabelsListL[i] = LABELL_LIST_DEFAULT_L[i];
			mLabelsListP[i] = LABELL_LIST_DEFAULT_P[i];
		}
		// Loads notepad settings, then starts in pen mode. setButtonStates does nothing here yet
		// because no labels are created.
		mNotepad.loadPreferences();
		selectPen();
	}

	/**
	 * Fills a vertex array with one rectangle. coordIndex is a one-element array so addRectangle
	 * can report how far it filled coordinates, and that position is passed on when the buffer is
	 * built.
	 */
	private void initBackground(float minX, float maxX, float minY, float maxY)
	{
		float[] coordinates = new float[20];
		int[] coordIndex = {0};

		GLShape.addRectangle(coordinates, coordIndex, minX, maxX, minY, maxY);
		mBackground.makeFloatBufferFromTriangle(coordinates, coordIndex[0]);
	}

	/**
	 * Derives sizes from the visible half-extents. The compass circle is placed so the visible
	 * bottom line cuts it 60° either side of its top, leaving 120° of arc visible. In portrait
	 * with maxX 1 and maxY 1.5: label width 0.4, height 0.28, visible bottom -1.22, radius
	 * 2/3.5/0.866 ≈ 0.66 and compass top ≈ -1.22 + 0.66 - 0.33 = -0.89.
	 */
	private void initBaseValues()
	{
		mScreenWidth = 2 * mMaxVisibleX;
		mScreenHeight = 2 * mMaxVisibleY;
		mScreenDiagonal = (float)Math.sqrt(mMaxVisibleX * mMaxVisibleX + mMaxVisibleY * mMaxVisibleY);
		// Frame line is 0.3% of the half-diagonal, but never thinner than 1.1 pixels converted to
		// GL units.
		mframeLineWidth = mScreenDiagonal * 0.003f;
		if(FIFRenderer.pixelToGL(1) * 1.1f > mframeLineWidth)
			mframeLineWidth = FIFRenderer.pixelToGL(1) * 1.1f;

		// A ratio of exactly 1 (square surface) counts as portrait.
		if(mScreenRatio <= 1.0f)
		{
			mIsPortrait = true;
			mLabelWidth = 2 * mMaxVisibleX / LABEL_COLUMNS_P;
			mLabelHeight = 0.7f * mLabelWidth;
			mVisibleCompassBottom = -mMaxVisibleY + (LABEL_LINES_P) * mLabelHeight;
			mCompassRadius = mScreenWidth / (2 + 1.5f) / (float)Math.sin(Math.toRadians(VISIBLE_ANGLE / 2));
			mCompassTop = mVisibleCompassBottom + mCompassRadius - mCompassRadius * (float)Math.cos(Math.toRadians(VISIBLE_ANGLE / 2));
		}
		else
		{
			mIsPortrait = false;
			mLabelHeight= 2 * mMaxVisibleY / LABEL_LINES_L;
			mLabelWidth = 1.3f * mLabelHeight;
			mVisibleCompassBottom = -mMaxVisibleY;
			mCompassRadius = (mScreenWidth / 7.0f) / (float)Math.sin(Math.toRadians(VISIBLE_ANGLE / 2));
			mCompassTop = mVisibleCompassBottom + mCompassRadius - mCompassRadius * (float)Math.cos(Math.toRadians(VISIBLE_ANGLE / 2));
		}
	}

	/**
	 * Places the labels edge to edge. Each frame extends by half a line width so neighbouring
	 * frames overlap instead of leaving a gap. Portrait puts them in one row along the bottom;
	 * landscape stacks them from the bottom up along the left edge.
	 */
	private void initLabels()
	{
		if(mIsPortrait)
		{
			for(int i=0; i<LABEL_NUM; i++)
			{
				mLabels[i].initShapes(
					mLabelsListP[i],
					mframeLineWidth,
					-mMaxVisibleX + (i + 0) * mLabelWidth - mframeLineWidth / 2,
					-mMaxVisibleY + (0) * mLabelHeight,
					-mMaxVisibleX + (i + 1) * mLabelWidth + mframeLineWidth / 2,
					-mMaxVisibleY + (1) * mLabelHeight + mframeLineWidth / 2,
					0,
					0,
					-mMaxVisibleY + mLabelHeight * 0.3f);
			}
			mLabelsCreated = LABEL_NUM;
		}
		else
		{
			float rightSpace = -mMaxVisibleX + mLabelWidth * 0.7f;

			for(int i=0; i<LABEL_NUM; i++)
			{
				// Only the bottom landscape label gets a nonzero last argument, the same value
				// that every portrait label receives.
				float topSpace = 0f;
				if(i == 0)
					topSpace = -mMaxVisibleY + mLabelHeight * 0.3f;

				mLabels[i].initShapes(
					mLabelsListL[i],
					mframeLineWidth,						// Frame width
					-mMaxVisibleX,
					-mMaxVisibleY + (i + 0) * mLabelHeight - mframeLineWidth / 2,
					-mMaxVisibleX + (0 + 1) * mLabelWidth,
					-mMaxVisibleY + (i + 1) * mLabelHeight + mframeLineWidth / 2,
					0,
					rightSpace,
					topSpace);
			}
			mLabelsCreated = LABEL_NUM;
		}
		setButtonStates();
	}

	/**
	 * Only pen (2000), rubber (2001) and erase-all (2003) labels show an activated state; undo and
	 * settings have no case and are left unchanged.
	 */
	private void setButtonStates()
	{
		for(int i=0; i<mLabelsCreated; i++)
		{
			OpenGLLabel label = mLabels[i];
			switch(label.labelType)
			{
				case 2000:
					label.setActivated(mIsActivatedPen);
					break;
				case 2001:
					label.setActivated(mIsActivatedRubber);
					break;
				case 2003:
					label.setActivated(mIsActivatedEraser);
					break;
			}
		}
	}

	/**
	 * Order matters: the black background is drawn after the notepad and compass, so the part of
	 * the compass circle reaching into the label area is hidden. The label frames are then drawn
	 * on top.
	 */
	public void draw(GL10 gl)
	{
		mNotepad.draw(gl, 2);
		mCompass.draw(gl, 2);

		mBackground.draw(gl, 0, 0, 0, 1);

		for(int i=0; i<mLabelsCreated; i++)
			mLabels[i].drawFrame(gl);
	}

	/**
	 * Erase-all needs two presses. The first arms it and lights the label, and the second clears
	 * the notepad. Any touch down, undo, settings, pen or rubber press disarms it in between.
	 */
	public void eraseAll()
	{
		if(mIsActivatedEraser)
		{
			mIsActivatedEraser = false;
			mNotepad.eraseAll();
		}
		else
			mIsActivatedEraser = true;
		setButtonStates();
	}

	public void finishApp()
	{
		mNotepad.finishApp();
	}

	public void loadPreferences()
	{

	}

	public void loadWhatToDisplay()
	{

	}
	public void newLocation()
	{

	}

	public void nextWPTChanged()
	{

	}

	/**
	 * Starting to draw cancels an armed erase-all before the stroke begins.
	 */
	public void onNotepadTouchDown()
	{
		mIsActivatedEraser = false;
		setButtonStates();
		mNotepad.onNotepadTouchDown();
	}

	public void onNotepadTouchMove()
	{
		mNotepad.onNotepadTouchMove();
	}

	public void onNotepadTouchUp()
	{
		mNotepad.onNotepadTouchUp();
	}

	/**
	 * Base values must be computed before the labels and compass, which read them.
	 */
	public void onSurfaceChanged(GL10 gl, float screenRatio, float maxVisibleX, float maxVisibleY, View parentView)
	{
		mScreenRatio = screenRatio;
		mMaxVisibleX = maxVisibleX;
		mMaxVisibleY = maxVisibleY;

		initBaseValues();
		initLabels();

		mCompass.mShowGS = false;
		mCompass.mShowBRG1 = true;
		mCompass.mShowLocalizer = true;	
		mCompass.mShowHDG = true;
		mCompass.mShowLocalizerDetails = false;
		if(mIsPortrait)
		{
			// In portrait the compass is centred at x 0. The mask covers the label strip below the
			// visible compass bottom, and the touch area covers everything above it, 10% past the
			// screen edges.
			mCompass.OnSurfaceChanged(-mCompassRadius, mCompassRadius, mCompassTop, mCompassTop - 2 * mCompassRadius, 0, true);
			initBackground(-2*mMaxVisibleX, 2*mMaxVisibleX, -2*mMaxVisibleY, mVisibleCompassBottom);
			mTouchEngine.addEvent(-1.1f * mMaxVisibleX, 1.1f * mMaxVisibleX, mVisibleCompassBottom, 1.1f * mMaxVisibleY, 40);
		}
		else
		{
			// The compass centre is shifted right by half a label width, which centres it in the
			// space right of the label column. The mask and touch area split at the column's right
			// edge.
			mCompass.OnSurfaceChanged(-mCompassRadius + mLabelWidth / 2,
									  mCompassRadius + mLabelWidth / 2, mCompassTop,
									  mCompassTop - 2 * mCompassRadius, 0, true);
			initBackground(-2*mMaxVisibleX, -mMaxVisibleX + mLabelWidth, -2*mMaxVisibleY,  2*mMaxVisibleY);
			mTouchEngine.addEvent(-mMaxVisibleX + mLabelWidth, 1.1f * mMaxVisibleX, -1.1f * mMaxVisibleY,  1.1f * mMaxVisibleY, 40);
		}

		mNotepad.onSurfaceChanged(gl, screenRatio, maxVisibleX, maxVisibleY, parentView);
	}

	public void onSurfaceCreated(GL10 gl)
	{
	}

	public void reloadAll(boolean calledFromApp)
	{

	}

	/**
	 * Switches to pen, clears rubber and any armed erase-all, then tells the notepad.
	 */
	public void selectPen()
	{
		mIsActivatedPen = true;
		mIsActivatedRubber = false;
		mIsActivatedEraser = false;
		setButtonStates();
		mNotepad.selectPen();
	}

	public void selectRubber()
	{
		mIsActivatedPen = false;
		mIsActivatedRubber = true;
		mIsActivatedEraser = false;
		setButtonStates();
		mNotepad.selectRubber();
	}

	/**
	 * Opens the settings dialog unless one is already open. On OK the notepad reloads its
	 * preferences, and the current tool is selected again so the new settings take effect.
	 * Exceptions from creating or showing the dialog are printed and otherwise ignored.
	 */
	public void settingsPressed()
	{
		mIsActivatedEraser = false;
		setButtonStates();

		if(NotepadSettingsDlg.isAlreadyOpened())
			return;

		try
		{
			NotepadSettingsDlg dlg = new NotepadSettingsDlg(mOwnerContext, PREF_PREFIX, FIFActivity.hideUi, new NotepadSettingsDlg.OnOkdListener()
			{
				@Override
				public void onOK()
				{
					mNotepad.loadPreferences();
					if(mIsActivatedPen)
						selectPen();
					if(mIsActivatedRubber)
						selectRubber();
				}
			});
			dlg.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Undo also disarms a pending erase-all before undoing.
	 */
	public void undo()
	{
		mIsActivatedEraser = false;
		setButtonStates();
		mNotepad.undo();
	}
}

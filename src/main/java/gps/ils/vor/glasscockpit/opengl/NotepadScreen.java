/*
 * Lays out and draws a notepad screen made of a compass that is only partly visible, six button
 * labels, a page label and a drawing canvas, and forwards tool and page actions to the canvas.
 * setScreenSize must run before the labels, button frames and background appear, because it sets
 * mLabelsCreated and builds those meshes. The pen, rubber and eraser flags are kept here and
 * copied onto the labels by updateLabelStates. Label order comes from separate portrait and
 * landscape lists.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.dialogs.NotepadSettingsDialog;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import javax.microedition.khronos.opengles.GL10;

public final class NotepadScreen
{
	private float mScreenWidth;    //////////////// Gl coordinates on the screen ////////////////////
	private float mScreenHeight;
	private float mScreenDiagonal;
	private float mScreenRatio;
	private float mframeLineWidth;
	private float mMaxVisibleX;
	private float mMaxVisibleY;
	
	private Context mOwnerContext;
	
	public static final int LABEL_NUM = 6;
	private static final int LABEL_COLUMNS_L = 1;
	private static final int LABEL_COLUMNS_P = 6;
	private static final int LABEL_LINES_L = 6;
	private static final int LABEL_LINES_P = 1;
	
	/**
	 * Landscape labels form a column with index 0 at the bottom, so 2005 lands in the bottom cell.
	 * The portrait list runs left to right and puts 2005 in the rightmost cell, so the page label
	 * ends up in the bottom-right cell in both orientations.
	 */
	public static final int[] LABELL_LIST_DEFAULT_L = new int[]
	   {2005,
		2004,
		2003,
		2002,
		2001,
		2000
	   };
	
	public static final int[] LABELL_LIST_DEFAULT_P = new int[]
	   {2000,
		2001,
		2002,
		2003,
		2004,
		2005
	   };
	
	public static final String PREF_PREFIX = "OpenGlNotepadScreen";

	private boolean mIsPortrait = false;
	   
	private float mLabelWidth;
	private float mLabelHeight;
	/**
	 * Stays 0 until setScreenSize lays out all six labels. draw and updateLabelStates loop only up
	 * to this count, so before layout the labels are neither drawn nor updated.
	 */
	private int mLabelsCreated = 0;
	private CockpitDisplayRenderer[] mLabels;
	private int[] mLabelsListL = new int[6];
	private int[] mLabelsListP = new int[6];

	/**
	 * Pen and rubber are made exclusive by activatePen and activateRubber. The eraser flag is
	 * separate and is cleared by those methods and by most page actions.
	 */
	private boolean mIsActivatedPen = true;
	private boolean mIsActivatedRubber = false;
	private boolean mIsActivatedEraser = false;

	private static final ColorRgba BUTTON_FRAME_COLOR = new ColorRgba(0.627451f, 0.627451f, 0.627451f, 1f);
	private GLShape mBackground = new GLShape();
	private MapSettings mData = new MapSettings();
	
	private NavigationState mNavEngine;
	
	private static final float VISIBLE_ANGLE = 120f;
	
	private CompassRenderer mCompass;
	private float mVisibleCompassBottom;	
	private float mCompassRadius;
	private float mCompassTop;
	private static final float PAGE_LABEL_MARGIN = 0.15f;
	private PageLabel mPageLabel = new PageLabel();
	
	private ShapeRenderer mButtonOverlayShapes = null;
	
	private NotepadCanvas mNotepad;
	private MapTouchHandler mTouchEngine;
	
	public NotepadScreen(NavigationState navEngine, FIFActivity ownerContext, MapTouchHandler touch)
	{
		this.mNavEngine = navEngine;
		this.mOwnerContext = ownerContext;
		this.mTouchEngine = touch;
		mNotepad = new NotepadCanvas(mOwnerContext, mTouchEngine);
		mCompass = new CompassRenderer(mNavEngine, mOwnerContext, touch);
		mLabels = new CockpitDisplayRenderer[LABEL_NUM];
		for(int i = 0; i < LABEL_NUM; i++)
		{
			mLabels[i] = new CockpitDisplayRenderer(navEngine, ownerContext, 5,
					touch, 0.8f, mData);
			mLabels[i].setFrameColorOverride(BUTTON_FRAME_COLOR);
			mLabels[i].setFrameCovered(true);
			// The defaults are copied element by element, so the static arrays are never written
			// through these lists.
			mLabelsListL[i] = LABELL_LIST_DEFAULT_L[i];
			mLabelsListP[i] = LABELL_LIST_DEFAULT_P[i];
		}
		
		mNotepad.loadPreferences();
		updatePageLabel();
		// While mLabelsCreated is still 0, activatePen only sets the flags. They reach the labels
		// when setScreenSize calls updateLabelStates.
		activatePen();
	}

	/**
	 * These accessors are static and take the instance as a parameter.
	 */
	public static boolean isPenActivated(NotepadScreen me)
	{
		return me.mIsActivatedPen;
	}
	
	public static boolean isRubberActivated(NotepadScreen me)
	{
		return me.mIsActivatedRubber;
	}
	
	public static NotepadCanvas getNotepad(NotepadScreen me)
	{
		return me.mNotepad;
	}
	
////////////////////////////////////// Drawing ////////////////////////////////////////////////////
	public final void draw(GL10 gl)
	{
		mNotepad.initGL(gl);
		// Drawing order matters: the black background is drawn after the compass so it covers the
		// part of the compass lying under the labels, and the frames and page label are drawn on
		// top.
		mCompass.draw(gl, 2);
		gl.glColor4f(0f, 0f, 0f, 1f);
		mBackground.draw(gl);
		for(int i = 0; i < mLabelsCreated; i++)
			mLabels[i].draw(gl);
		if(mButtonOverlayShapes != null)
			mButtonOverlayShapes.draw(gl);
		mPageLabel.draw(gl);
	}
	
	public final void toggleEraser()
	{
		if(mIsActivatedEraser)
		{
			mIsActivatedEraser = false;
			// The canvas GL resources are released only when the eraser is switched off, not when
			// it is switched on.
			mNotepad.releaseGL();
		}
		else
			mIsActivatedEraser = true;
		updateLabelStates();
	}
	
	public final void resetNotepad()
	{
		mNotepad.togglePen();
	}
	
	public final void selectPage()
	{
		mIsActivatedEraser = false;
		updateLabelStates();
		mNotepad.setCurrentPage(0);
		updatePageLabel();
	}
	
	public final void newPage()
	{
		mIsActivatedEraser = false;
		updateLabelStates();
		mNotepad.nextPage();
		updatePageLabel();
	}
	
	public final void clearStrokes()
	{
		mIsActivatedEraser = false;
		updateLabelStates();
		mNotepad.onResume();
	}
	
	public final void onPause()
	{
		mNotepad.onPause();
	}
	
	public final void onResume()
	{
		mNotepad.clearPage();
	}
	
	public final void setScreenSize(float ratio, float maxVisibleX, float maxVisibleY)
	{
		mScreenRatio = ratio;
		
		mMaxVisibleX = maxVisibleX;
		mMaxVisibleY = maxVisibleY;

		mScreenWidth = mMaxVisibleX * 2f;
		mScreenHeight = mMaxVisibleY * 2f;
		mScreenDiagonal = (float)Math.sqrt(mMaxVisibleY * mMaxVisibleY +
			mMaxVisibleX * mMaxVisibleX);
		// The frame line is 0.3% of the half-extent diagonal.
		mframeLineWidth = mScreenDiagonal * 0.003f;
		// Ensure at least 1 pixel
		float realWidth = 1f / GlScreenRenderer.glToPixels * 1.1f;
		if(realWidth > mframeLineWidth)
			mframeLineWidth = realWidth;

		// A ratio of exactly 1 (square) counts as portrait.
		if(mScreenRatio <= 1f)
		{
			mIsPortrait = true;
			mLabelWidth = mMaxVisibleX * 2f / 6f;
			mLabelHeight = mLabelWidth * 0.7f;
			mVisibleCompassBottom = -mMaxVisibleY + mLabelHeight;
			// The radius is chosen so the ends of the top 120° arc sit on mVisibleCompassBottom.
			// With maxX 1 the width is 2 and r = 2/3.5/sin60 ≈ 0.660; the top is r(1−cos60) ≈
			// 0.330 above the bottom, so the centre is r/2 below it and the arc ends meet the
			// bottom.
			mCompassRadius = mScreenWidth / 3.5f / (float)Math.sin(Math.toRadians(VISIBLE_ANGLE/2));
			mCompassTop =  mVisibleCompassBottom + mCompassRadius - mCompassRadius * (float)Math.cos(Math.toRadians(VISIBLE_ANGLE / 2f));
		}
		else
		{
			mIsPortrait = false;
			mLabelHeight = mMaxVisibleY * 2f / 6f;
			mLabelWidth = mLabelHeight * 1.3f;
			mVisibleCompassBottom = -mMaxVisibleY;
			// In landscape the divisor is 7, which halves the visible chord to 2/7 of the width,
			// and the compass starts at the screen bottom.
			mCompassRadius = mScreenWidth / 7f / (float)Math.sin(Math.toRadians(VISIBLE_ANGLE/2));
			mCompassTop =  mVisibleCompassBottom + mCompassRadius - mCompassRadius * (float)Math.cos(Math.toRadians(VISIBLE_ANGLE / 2f));
		}

		if(mIsPortrait)
		{
			float labelsRowTopGl = -mMaxVisibleY + mLabelHeight * 0.3f;
			for(int i = 0; i < 6; i++)
			{
				int showLabel = 0;
				float angle = 0f;

				// Only the two end cells take the rounded-corner value of the screen corner they
				// touch and a nonzero showLabel; the inner cells keep 0.
				if(i == 0)
				{
					angle = GlScreenRenderer.getRoundedCornerBottomLeftGl(); 
					showLabel = 1;
				}
				if(i == 5)
				{
					angle = GlScreenRenderer.getRoundedCornerBottomRightGl(); 
					showLabel = 2;
				}
				

				// Each cell is widened by half a frame line on the left, right and top, so
				// neighbouring frames overlap instead of leaving a gap. Example with maxX 1: cell
				// 2 spans about −0.333−w/2 to 0+w/2.
				mLabels[i].setLayout(mLabelsListP[i], mframeLineWidth,
						-mMaxVisibleX + mLabelWidth * i - mframeLineWidth / 2f,
						-mMaxVisibleY + 0f * mLabelHeight,
						-mMaxVisibleX + mLabelWidth * (i + 1) + mframeLineWidth / 2f,
						-mMaxVisibleY + (0f + 1f) * mLabelHeight + mframeLineWidth / 2f,
						0f, 0f, labelsRowTopGl, showLabel, angle);
				
				/////////////////////// Page label ////////////////////////////////
				if(mLabelsListP[i] == 2005)
				{
					// The page label uses the unpadded cell of the label with type 2005, inset by
					// 15% of the label height.
					mPageLabel.updateLayout(
							-mMaxVisibleX + mLabelWidth * i,
							-mMaxVisibleY,
							-mMaxVisibleX + mLabelWidth * (i + 1),
							-mMaxVisibleY + mLabelHeight,
							mLabelHeight * PAGE_LABEL_MARGIN);
				}
			}
			mLabelsCreated = 6;
		}
		else
		{
			float overlap = mLabelWidth * 0.7f;
			float labelRight = mMaxVisibleX - overlap;
			for(int i = 0; i < 6; i++)
			{
				// In the landscape column, only the bottom cell gets a nonzero bottomGl and the
				// bottom-right corner; the top cell (i=5) gets the top-right corner.
				boolean isBottom = (i == 0);
				float bottomGl = 0f;
				int showLabel = 0;
				float angle = 0f;						
				if(isBottom)
				{
					bottomGl = -mMaxVisibleY + mLabelHeight * 0.3f;
					showLabel = 2;
					angle = GlScreenRenderer.getRoundedCornerBottomRightGl(); 
				}
				else
					showLabel = 0;
				if(i == 5)
				{
					showLabel = 4;
					angle = GlScreenRenderer.getRoundedCornerTopRightGl(); 
				}
				
				mLabels[i].setLayout(mLabelsListL[i], mframeLineWidth,
						mMaxVisibleX - mLabelWidth,
						-mMaxVisibleY + mLabelHeight * i - mframeLineWidth / 2f,
						mMaxVisibleX,
						-mMaxVisibleY + mLabelHeight * (i + 1) + mframeLineWidth / 2f,
						labelRight, 0f, bottomGl, showLabel, angle);
				
				/////////////////////// Page label ////////////////////////////////
				if(mLabelsListL[i] == 2005)
				{
					mPageLabel.updateLayout(
							mMaxVisibleX - mLabelWidth,
							-mMaxVisibleY + mLabelHeight * i,
							mMaxVisibleX,
							-mMaxVisibleY + mLabelHeight * (i + 1),
							mLabelHeight * PAGE_LABEL_MARGIN);
				}
				
			}
			mLabelsCreated = 6;
		}
		
		//////////////////// Button frames //////////////////////////
		CellMeshBuilder page = new CellMeshBuilder(1, new ColorRgba[]{BUTTON_FRAME_COLOR}, 100,
				mframeLineWidth, GlScreenRenderer.backgroundColorFor(GlScreenRenderer.SCREEN_NOTEPAD),
				mMaxVisibleX, mMaxVisibleY);
		page.enableCornerCutouts();
		// Every cell type is left at 0.
		int[] cellTypes = new int[LABEL_NUM];
		if(mIsPortrait)
			page.buildCells(1, 6,
					-mMaxVisibleX, -mMaxVisibleY,
					mLabelWidth, mLabelHeight,
					cellTypes, mLabels);
		else
			page.buildCells(6, 1,
					mMaxVisibleX - mLabelWidth, -mMaxVisibleY,
					mLabelWidth, mLabelHeight,
					cellTypes,
					mLabels);
		mButtonOverlayShapes = page.toMesh();

		updateLabelStates();

		//////////////////////////////// Compass ///////////////////////////////////////
		mCompass.mShowGS = false;
		// The compass display flags are reset on every layout.
		mCompass.mShowBRG1 = true;
		mCompass.mShowLocalizer = true;
		mCompass.mShowHDG = true;
		mCompass.mShowLocalizerDetails = false;

		if(mIsPortrait)
		{
			mCompass.layout(-mCompassRadius,
				mCompassRadius,
				mCompassTop,
				mCompassTop - mCompassRadius * 2f,
				0f,
				true);

			float width = mMaxVisibleX * 2f;
			float bottom = -mMaxVisibleY * 2f;
			float top = mVisibleCompassBottom;
									
			// The black rectangle reaches from mVisibleCompassBottom down to twice maxY and across
			// twice the width. This covers the label row and hides the compass arc below it.
			float[] vertices = new float[20];
			int[] len = new int[]{0};
			GLShape.addRectangle(vertices, len, -width, width, bottom, top);  
			mBackground.makeFloatBuffer(vertices, 4, len[0] * 3);

			// Registers action 40 for the area above the label row, extended 10% past the screen
			// edges.
			mTouchEngine.addAction(
					-mMaxVisibleX * 1.1f,
					mMaxVisibleX * 1.1f,
					mVisibleCompassBottom,
					mMaxVisibleY * 1.1f,
					40);
		}
		else
		{			
			// The compass is shifted left by half a label width, which centres it in the area left
			// of the label column.
			mCompass.layout(-mCompassRadius  - mLabelWidth / 2f,
					mCompassRadius - mLabelWidth / 2f,
					mCompassTop,
					mCompassTop - mCompassRadius * 2f,
					0f,
					true);
			
			float right = mMaxVisibleX * 2f;
			float bottom = -mMaxVisibleY * 2f;
			float left = mMaxVisibleX - mLabelWidth;
			
									
			float[] vertices = new float[20];
			int[] len = new int[]{0};
			// Here the rectangle covers the label column from its left edge past the right edge,
			// at full height.
			GLShape.addRectangle(vertices,len,
					left,
					right,
					bottom,
					mMaxVisibleY * 2f);
			mBackground.makeFloatBuffer(vertices, 4, len[0] * 3);
			
			// Registers action 40 for the area left of the label column only.
			mTouchEngine.addAction(
					-mMaxVisibleX * 1.1f,
					mMaxVisibleX - mLabelWidth,
					-mMaxVisibleY * 1.1f,
					mMaxVisibleY * 1.1f,
					40);
		} 
		mNotepad.clearPage();	// the canvas takes the new screen size and rebuilds its strokes
	}
	
	public final void refreshPageLabel()
	{
		mPageLabel.releaseTexture();
	}
	
	public final void saveNotepad()
	{
		mNotepad.toggleEraser();
	}
	
	public final void activatePen()
	{
		mIsActivatedPen = true;
		mIsActivatedRubber = false;
		mIsActivatedEraser = false;
		updateLabelStates();
		
		mNotepad.selectPen();
	}
	
	public final void activateRubber()
	{
		mIsActivatedPen = false;
		mIsActivatedRubber = true;
		mIsActivatedEraser = false;
		updateLabelStates();
		
		mNotepad.selectEraser();
	}
	
	public final void updateLabelStates()
	{
		// Labels are matched by type rather than by index, so reordering the lists keeps the
		// mapping: 2000 shows pen, 2001 rubber and 2003 eraser. Other types are left untouched.
		for(int i = 0; i < mLabelsCreated; i++)
		{
			switch(mLabels[i].getLabelType())
			{
			case 2000:
				mLabels[i].setActivated(mIsActivatedPen);
				break;
			case 2003:
				mLabels[i].setActivated(mIsActivatedEraser);
				break;
			case 2001:
				mLabels[i].setActivated(mIsActivatedRubber);
				break;
			}
		}
	}
	
	public final void showDialog()
	{
		// The eraser is cleared before the open-dialog check, so a repeated call while the dialog
		// is open still clears it.
		mIsActivatedEraser = false;
		updateLabelStates();
		
		if(NotepadSettingsDialog.isDialogOpened())
			return;
		try
		{
			NotepadSettingsDialog dialog = new NotepadSettingsDialog(
					mOwnerContext, FIFActivity.hideUi,
					new NotepadReloadCallback(this));
			dialog.show();
		}
		catch(Exception e)
		{
			// A failure to build or show the dialog is only printed.
			e.printStackTrace();
		}
	}
	
	public final void eraseAll()
	{
		mIsActivatedEraser = false;
		updateLabelStates();
		
		mNotepad.onDestroy();
	}
	
	public final void updatePageLabel()
	{
		// The text comes from the canvas, so this must be called after any page change.
		mPageLabel.setText(mNotepad.getPageLabel());
	}
}

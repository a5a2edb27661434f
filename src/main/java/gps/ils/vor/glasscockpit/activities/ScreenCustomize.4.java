package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItemFilter;
import gps.ils.vor.glasscockpit.dlgs.ColorSelectDlg;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceColorsDlg;
import gps.ils.vor.glasscockpit.opengl.AirspaceCountryColorsHelper;
import gps.ils.vor.glasscockpit.opengl.GLColor;
import gps.ils.vor.glasscockpit.opengl.MapScale;
import gps.ils.vor.glasscockpit.opengl.OpenGLDatabaseObjects;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.opengl.RainfallRadarSet;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.LocaleHelper;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;

public class ScreenCustomize extends Activity
{
	private boolean landscape;
	// 0 - ILS, 1 - 2D terrain map, 2 - small ILS, 3 - map
	private int screenDisplaying;
	private int labelsListGeoMap[];
	private int labels2DTerrainMap[];
	private int labelsListValuesIls[];
	private int labelsListValuesSmallIls[];
	private int compassLabels[] = new int[2];
	int scaleOrder;

	// Nav item filters, indexed by the map scale order
	private NavItemFilter navItemFilter[];

	private boolean hideUi = false;

	private boolean displayDots;

	private GLColor nav1_BrgFillColor, nav1_BrgOutlineColor;

	// Max VC zoom order
	private int maxVcZoom;

	// Max VC displayed height order
	private int maxVcHeightOrder;

	private int metarTafSwitcher;
	private AirspaceCountryColorsHelper airspaceColorsHelper;

	// -------------------------------------------------------------------------------------------------
	// Attach language
	// -------------------------------------------------------------------------------------------------
	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wraps the base context so that resources are loaded in the language the app selected.
		super.attachBaseContext(LocaleHelper.setLanguage(newBase));
	}

	// ----------------------------------------------------------------------------------------------------
	// Set all buttons text
	// ----------------------------------------------------------------------------------------------------
	private void setAllButtonsText()
	{
		setButtonTextAndUnderline(R.id.valueCompassTop, compassLabels[0]);
		setButtonTextAndUnderline(R.id.valueCompassBottom, compassLabels[1]);

		// The button IDs and label arrays differ per screen type (0 ILS, 1 2D terrain map, 2 small
		// ILS, 3 map). Each case must reference only views present in that screen's layout, or
		// findViewById returns null.
		switch (screenDisplaying)
		{
			case 0:
				if (landscape)
				{
					setButtonText(R.id.btn0, 0);
					setButtonText(R.id.btn1, 1);
					setButtonText(R.id.btn2, 2);
					setButtonText(R.id.btn3, 3);
					setButtonText(R.id.btn4, 4);
					setButtonText(R.id.btn5, 5);
				} else
				{
					setButtonText(R.id.left0, 0);
					setButtonText(R.id.right0, 1);
					setButtonText(R.id.left1, 2);
					setButtonText(R.id.right1, 3);
					setButtonText(R.id.left2, 4);
					setButtonText(R.id.right2, 5);
				}
				break;

			case 2:
				// The small ILS screen has 10 buttons in both orientations, so
				// labelsListValuesSmallIls needs at least 10 entries.
				setButtonText(R.id.left0, 0);
				setButtonText(R.id.right0, 1);
				setButtonText(R.id.left1, 2);
				setButtonText(R.id.right1, 3);
				setButtonText(R.id.left2, 4);
				setButtonText(R.id.right2, 5);
				setButtonText(R.id.left3, 6);
				setButtonText(R.id.right3, 7);
				setButtonText(R.id.left4, 8);
				setButtonText(R.id.right4, 9);
				break;

			case 3:
				if (landscape)
				{
					// The landscape map layout has 24 label buttons and portrait has 16.
					// labelsListGeoMap must be at least as long as the count used.
					setButtonText(R.id.btnmap0,0);
					setButtonText(R.id.btnmap1,1);
					setButtonText(R.id.btnmap2,2);
					setButtonText(R.id.btnmap3,3);
					setButtonText(R.id.btnmap4,4);
					setButtonText(R.id.btnmap5,5);
					setButtonText(R.id.btnmap6,6);
					setButtonText(R.id.btnmap7,7);
					setButtonText(R.id.btnmap8,8);
					setButtonText(R.id.btnmap9,9);
					setButtonText(R.id.btnmap10,10);
					setButtonText(R.id.btnmap11,11);
					setButtonText(R.id.btnmap12,12);
					setButtonText(R.id.btnmap13,13);
					setButtonText(R.id.btnmap14,14);
					setButtonText(R.id.btnmap15,15);
					setButtonText(R.id.btnmap16,16);
					setButtonText(R.id.btnmap17,17);
					setButtonText(R.id.btnmap18,18);
					setButtonText(R.id.btnmap19,19);
					setButtonText(R.id.btnmap20,20);
					setButtonText(R.id.btnmap21,21);
					setButtonText(R.id.btnmap22,22);
					setButtonText(R.id.btnmap23,23);
				} else
				{
					setButtonText(R.id.btnmap0,0);
					setButtonText(R.id.btnmap1,1);
					setButtonText(R.id.btnmap2,2);
					setButtonText(R.id.btnmap3,3);
					setButtonText(R.id.btnmap4,4);
					setButtonText(R.id.btnmap5,5);
					setButtonText(R.id.btnmap6,6);
					setButtonText(R.id.btnmap7,7);
					setButtonText(R.id.btnmap8,8);
					setButtonText(R.id.btnmap9,9);
					setButtonText(R.id.btnmap10,10);
					setButtonText(R.id.btnmap11,11);
					setButtonText(R.id.btnmap12,12);
					setButtonText(R.id.btnmap13,13);
					setButtonText(R.id.btnmap14,14);
					setButtonText(R.id.btnmap15,15);
				}
				break;

			case 1:
				setButtonText(R.id.left0, 0);
				setButtonText(R.id.right0, 1);
				setButtonText(R.id.left1, 2);
				setButtonText(R.id.right1, 3);
				setButtonText(R.id.left2, 4);
				setButtonText(R.id.right2, 5);
				break;
		}
	}

	// -------------------------------------------------------------------------------------------------
	// Set the button text from corresponding labels
	// -------------------------------------------------------------------------------------------------
	private void setButtonText(int id, int order)
	{
		// Chooses the label array for the current screen. An unknown screenDisplaying leaves the
		// button text unchanged.
		switch (screenDisplaying)
		{
			case 0:
				setButtonTextAndUnderline(id, labelsListValuesIls[order]);
				break;

			case 2:
				setButtonTextAndUnderline(id, labelsListValuesSmallIls[order]);
				break;

			case 3:
				setButtonTextAndUnderline(id, labelsListGeoMap[order]);
				break;

			case 1:
				setButtonTextAndUnderline(id, labels2DTerrainMap[order]);
				break;
		}
	}

	// ---------------------------------------------------------------------------------------------------
	// Set the button text from corresponding labels and set underline if defined in OpenGL
	// ---------------------------------------------------------------------------------------------------
	private void setButtonTextAndUnderline(int id, int order)
	{
		// Both branches change only the underline bit. Other paint flags are kept.
		Button button = findViewById(id);
		button.setText(Html.fromHtml(getAbbreviationAndDescriptionHtml(order)));
		if (OpenGLLabel.isUnderline(order))
			button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		else
			button.setPaintFlags(button.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
	}

	// -----------------------------------------------------------------------------------------------------------
	// Set check box background according to airports detail selected
	// -----------------------------------------------------------------------------------------------------------
	public static void setCheckBoxState(LinearLayout layout, CheckBox checkBox, boolean[] details)
	{
		// A checked box shows the "detail" background only when some but not all details are on.
		// When every detail is on, or the box is unchecked, the plain background is used. An empty
		// details array counts as all on.
		if (checkBox.isChecked())
		{
			int cntDetails = 0;
			for (int i = 0; i < details.length; i++) if (details[i]) cntDetails++;
			if (cntDetails == details.length)  // all details on
				layout.setBackgroundResource(R.drawable.checkbox_background_detail_invisible);
			else
				layout.setBackgroundResource(R.drawable.checkbox_background_detail);
		} else // not visible at all
			layout.setBackgroundResource(R.drawable.checkbox_background_detail_invisible);
	}

	// -------------------------------------------------------------------------------------------------
	// Set check boxes states
	// -------------------------------------------------------------------------------------------------
	private void setCheckBoxStates()
	{
		// The filters are indexed by the current scaleOrder, so scaleOrder must be a valid index
		// into navItemFilter before this is called.
		setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutAPT),
				(CheckBox) findViewById(R.id.cbapt), navItemFilter[scaleOrder].aptDetails);
		setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutWPT),
				(CheckBox) findViewById(R.id.cbwpt), navItemFilter[scaleOrder].wptDetails);
		setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutTWPT),
				(CheckBox) findViewById(R.id.cbtwpt), navItemFilter[scaleOrder].twptDetails);

		setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutRWY),
				(CheckBox) findViewById(R.id.cbrwy), navItemFilter[scaleOrder].rwyDetails);

		setNotamLayoutState();
	}

	// -------------------------------------------------------------------------------------------------
	// Set listeners for check boxes (2D terrain map and map screens only)
	// -------------------------------------------------------------------------------------------------
	private void setCheckBoxesListener()
	{
		// The long-click detail dialogs exist only on the 2D terrain map (1) and map (3) screens.
		// The other screens return before touching these check boxes.
		if (screenDisplaying != 1 &&
				screenDisplaying != 3)
			return;

		((CheckBox) findViewById(R.id.cbtwpt)).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Tools.longTapAction(100, ScreenCustomize.this);
				openNavItemDetailTwpt();
				return true;
			}
		});

		((CheckBox) findViewById(R.id.cbapt)).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				Tools.longTapAction(100, ScreenCustomize.this);
				openNavItemDetailApt();
				return true;
			}
		});

		((CheckBox) findViewById(R.id.cbwpt)).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				Tools.longTapAction(100, ScreenCustomize.this);
				openNavItemDetailWpt();
				return true;
			}
		});

		((CheckBox) findViewById(R.id.cbrwy)).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				Tools.longTapAction(100, ScreenCustomize.this);
				openNavItemDetailRwy();
				return true;
			}
		});

		((CheckBox) findViewById(R.id.cbNotam)).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				Tools.longTapAction(100, ScreenCustomize.this);
				openNotamFilter();
				return true;
			}
		});
	}

	// -------------------------------------------------------------------------------------------------
	// Set particular background (button value, label color)
	// -------------------------------------------------------------------------------------------------
	private void setColorButton(Button bt, GLColor color)
	{
		// Some layouts lack the colour button, so a missing view is skipped.
		if (bt == null) return;
		// Alpha is forced to 255 for the preview, so the stored alpha does not affect the button
		// tint. The text colour is chosen from the RGB values so it stays readable.
		bt.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(color.r),
				ColorSelectDlg.RGBF(color.g), ColorSelectDlg.RGBF(color.b)),
				PorterDuff.Mode.MULTIPLY);
		bt.setTextColor(ColorSelectDlg.getTextColor(color.r, color.g, color.b));
	}

	// ------------------------------------------------------------------------------------------------------
	// Button callback
	// ------------------------------------------------------------------------------------------------------
	public void airspaceColorsPressed(View v)
	{
		// The helper is replaced only when OK is pressed. Cancelling keeps the previous country
		// colours.
		AirspaceColorsDlg dlg = new AirspaceColorsDlg(this, this.airspaceColorsHelper, hideUi, 0, new AirspaceColorsDlg.OkClickListener()
		{
			@Override
			public void onOkClicked(AirspaceCountryColorsHelper countryColorsHelper)
			{
				airspaceColorsHelper = countryColorsHelper;
			}
		});

		// Showing a dialog on a finishing activity can throw a window-token error, so the dialog
		// is skipped in that case.
		if (!isFinishing())
		{
			dlg.show();
		}
	}

	// -------------------------------------------------------------------------------------------------------
	// Set display terrain according to preferences
	// -------------------------------------------------------------------------------------------------------
	private void setDisplayTerrain(boolean displayTerrain)
	{
		CheckBox cb = ( CheckBox)this.findViewById(R.id.displayTerrain);
		cb.setChecked(displayTerrain);
	}

	// -------------------------------------------------------------------------------------------------------
	// Set displayed projected flight path according to preferences
	// -------------------------------------------------------------------------------------------------------
	private void setProjectedPath(boolean displayPath)
	{
		CheckBox cb = (CheckBox) this.findViewById(R.id.displayProjectedFlightPath);
		cb.setChecked(displayPath);
	}

	// ------------------------------------------------------------------------------------------------------
	// Set displayed max VC scale according to preferences
	// sets max VC resolution and triggers setting out of scale button text
	// param order: map order
	// ------------------------------------------------------------------------------------------------------
	private void setMaxVCScaleButtonText(int order)
	{
		// Stores the order that is later saved, in addition to updating the text.
		maxVcZoom = order;

		// set the text on out of scale button
		String maxVCScale = MapScale.getResolutionText(NavigationEngine.getDistUnit(), order);
		Button btn = (Button) this.findViewById(R.id.maxVCZoom);
		btn.setText(maxVCScale);
	}

	// ------------------------------------------------------------------------------------------------------
	// Set displayed max VC height according to preferences
	// sets max VC height and triggers setting out of height scale button text
	// param order: map order
	// ------------------------------------------------------------------------------------------------------
	private void setMaxVcDisplayedHeightButtonText(int order)
	{
		// Stores the order that is later saved, in addition to updating the text.
		maxVcHeightOrder = order;

		// set the text on out of height scale button
		String vcHeightName = MapScale.getVCHeightName(this, NavigationEngine.getAltUnit(), order);
		Button btn = (Button) this.findViewById(R.id.maxVCDisplayedHeight);
		btn.setText(vcHeightName);
	}

	// ------------------------------------------------------------------------------------------------------
	// Set metar/taf switch button text according to preferences
	// ------------------------------------------------------------------------------------------------------
	private void setMetarTafSwitchButtonText()
	{
		// Resets an out-of-range index to 0 before using it as an array index below. This avoids
		// an ArrayIndexOutOfBoundsException on a corrupted preference.
		if (metarTafSwitcher < 0 || metarTafSwitcher >= OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS.length)
			metarTafSwitcher = 0;

		Button btn = findViewById(R.id.metarTafSwitch);
		// Without the licence the switch is forced back to the first entry and disabled. The field
		// is also reset, so the restricted value is not kept.
		if ( ! FIFLicence.isNewFeaturesOk())
		{
			metarTafSwitcher = 0;
			btn.setEnabled(false);
		}
		btn.setText(OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS[metarTafSwitcher]);
	}

	// ------------------------------------------------------------------------------------------------------
	// Set nav items checkboxes
	// ------------------------------------------------------------------------------------------------------
	private void setNavItemCheckBox(int id, int db_id, boolean fromOpenGL, int aptDetails)
	{
		CheckBox checkBox = (CheckBox) findViewById(id);
		// An item type that is not allowed is disabled and unchecked, whatever the stored filter
		// says.
		boolean allowed = OpenGLDatabaseObjects.isItemTypeEnabled(db_id, aptDetails);
		checkBox.setEnabled(allowed);
		checkBox.setChecked(allowed && fromOpenGL);
	}

	// -------------------------------------------------------------------------------------------------------
	// Set the "not specified" check box text
	// -------------------------------------------------------------------------------------------------------
	private void setNotSpecifiedString()
	{
		((CheckBox) findViewById(R.id.cbNotSpecified)).setText(NavItem.NOT_SPECIFIED_STRING);
	}

	// -------------------------------------------------------------------------------------------------------
	// Set rainfall opacity seek bar listener
	// -------------------------------------------------------------------------------------------------------
	private void setRainfallListener()
	{
		((SeekBar) findViewById(R.id.ranfallOpacitySeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Programmatic progress changes are ignored here. Callers that set progress
				// themselves must update the text, as setRainfallViews does.
				if (fromUser)
					setRainfallOpacityText();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});
	}

	private void setRainfallOpacityText()
	{
		((TextView) findViewById(R.id.rainfallOpacityValue)).setText(getRainfallOpacity() + "%");
	}

	private void setRainfallViews(RainfallRadarSet rainfallRadarSet)
	{
		((CheckBox) findViewById(R.id.enableRainfallRadar)).setChecked(rainfallRadarSet.isEnabled);

		Button btnOverlap = (Button) findViewById(R.id.rainfallRadarOverlap);
		// The tag holds the current overlap and source values for later retrieval, separate from
		// their display text.
		btnOverlap.setTag(rainfallRadarSet.overlap);
		btnOverlap.setText(rainfallRadarSet.getOverlapName(this));

		Button btnSelect = (Button) findViewById(R.id.rainfallRadarSelect);
		btnSelect.setTag(rainfallRadarSet.source);
		btnSelect.setText(rainfallRadarSet.source.getFilenameWithoutAppendix());

		SeekBar seekbar = (SeekBar) findViewById(R.id.ranfallOpacitySeekBar);
		// Progress 0..80 with an offset of 20 gives an opacity of 20..100%. A stored opacity of 50
		// becomes progress 30. A value under 20 would give negative progress, which SeekBar clamps
		// to 0.
		seekbar.setMax(80);
		seekbar.setProgress(rainfallRadarSet.opacity-20);
		// The listener below reacts only to user changes, so the label must be refreshed
		// explicitly after this programmatic setProgress.
		setRainfallOpacityText();
	}

	// ------------------------------------------------------------------------------------------------------
	// Set scale draw
	// ------------------------------------------------------------------------------------------------------
	private void setScaleTextAndDisplayShowWhat(int scaleOrder)
	{
		// Set scale draw
		((Button) findViewById(R.id.mapresolution)).setText(getScaleName(this, scaleOrder));
		displayShowWhatMap(scaleOrder);
	}

	// ---------------------------------------------------------------------------------------------------
	// Terrain transparency
	// ---------------------------------------------------------------------------------------------------
	private void setTerrainTransparency(int value)
	{
		SeekBar seekBar = findViewById(R.id.terrainTransparence);
		seekBar.setMax(255);
		seekBar.setProgress(value);
	}

	// ---------------------------------------------------------------------------------------------------
	// Shade terrain
	// ---------------------------------------------------------------------------------------------------
	private void setTerrainShade(boolean shadeTerrain)
	{
		((CheckBox) findViewById(R.id.cbShadeTerrain)).setChecked(shadeTerrain);
	}

	// ------------------------------------------------------------------------------------------------------
	// Set seek bar size
	//  ---------------------------------------------------------------------------------------------------
	private void setSeekBarSize(float size, boolean setListener, int seekBarId, int valueTextId)
	{
		// Converts the scale factor to a whole percent, rounding half up. For example, 1.234 gives
		// 123.9, which truncates to 123, and 0.555 gives 56. Negative sizes also end up at the 60
		// clamp below.
		int iSize = (int) (size * 100.0f + 0.5f);
		if (iSize < 60) iSize = 60;
		if (iSize > 180) iSize = 180;
		TextView tv = (TextView) findViewById(valueTextId);
		tv.setText("" + (int) iSize + "%");

		SeekBar sb = (SeekBar) findViewById(seekBarId);
		// The bar covers 0..120 with an offset of 60, so it shows 60%..180%, matching the clamp
		// above. Progress 40 means 100%.
		sb.setMax(120);
		sb.setProgress(iSize - 60);

		// Passing setListener=false only refreshes the value. Setting the listener again would
		// replace the previous one, which is harmless but unnecessary.
		if (setListener) sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				TextView tv1 = (TextView) findViewById(valueTextId);
				// Uses the same offset of 60 as the initial setProgress. The label and bar stay
				// consistent only while both use the same offset.
				tv1.setText("" + (int) (progress + 60) + "%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});
	}

	// ---------------------------------------------------------------------------------------------------
	// Set trails dots density
	// ------------------------------------------------------------------------------------------------------
	private void setTrackDotDensity(float dotDensity, boolean setListener)
	{
		// Clamps to the range 10..80 that the bar can represent. Progress is the density minus 10,
		// so 35.7 shows as 35 at progress 25.
		if (dotDensity < 10.0f) dotDensity = 10.0f;
		if (dotDensity > 80.0f) dotDensity = 80.0f;
		TextView tv = (TextView) findViewById(R.id.trackDotDensityValue);
		tv.setText("" + (int) dotDensity);

		SeekBar sb = (SeekBar) findViewById(R.id.trackDotDensity);
		sb.setMax(70);
		sb.setProgress((int) dotDensity - 10);

		if (setListener) sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				TextView tv1 = (TextView) findViewById(R.id.trackDotDensityValue);
				// Shares the offset of 10 with the initial setProgress.
				tv1.setText("" + (progress + 10));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});
	}

	// -------------------------------------------------------------------------------------------------------
	// Set track radio buttons (dots or line)
	// -------------------------------------------------------------------------------------------------------
	private void setTrackRadios()
	{
		((RadioButton) findViewById(R.id.dotTrack)).setChecked(displayDots);
		((RadioButton) findViewById(R.id.lineTrack)).setChecked(!displayDots);
	}

	// -------------------------------------------------------------------------------------------------------
	// Set use of projected flight path for terrain color according to preferences
	// -------------------------------------------------------------------------------------------------------
	private void setUseProjectedFlightPathForTerrainColor(boolean doUse)
	{
		CheckBox cb = (CheckBox) this.findViewById(R.id.mUseProjectedFlightPath);
		cb.setChecked(doUse);
	}

	// ------------------------------------------------------------------------------------------------------
	// Set vertical cut size
	// ------------------------------------------------------------------------------------------------------
	private void setVerticalCutHeightSeek(float size)
	{
		SeekBar seekBar = (SeekBar) findViewById(R.id.veticalCutSize);
		seekBar.setMax(100);
		if (size < 3.0f) size = 3.0f;
		if (size > 7.0f) size = 7.0f;
		// Maps the clamped size 3..7 linearly onto 0..100. For example, size 5 gives (5-3)*100/4 =
		// 50. Size 3 gives 0 and size 7 gives 100.
		int iSize = (int) ((size - 3.0f) * 100.0f / 4.0f);
		// The bar is inverted, so the largest size (7) sits at progress 0 and the smallest (3) at
		// progress 100. Code that reads this bar back must undo the same inversion.
		seekBar.setProgress(100 - iSize);
	}

	// NAV1 bearing fill color button callback
	public void brg1ColorFillPressed(View v)
	{
		ColorSelectDlg dlg = new ColorSelectDlg(this, nav1_BrgFillColor.r, nav1_BrgFillColor.g, nav1_BrgFillColor.b, nav1_BrgFillColor.a, "NAV1 BRG fill", new ColorSelectDlg.OnColorChangedListener()
		{
			public void colorChanged(float r, float g, float b, float a)
			{
				Button bt = (Button) findViewById(R.id.brg1ColorFill);
				// Mirrors setColorButton. The preview stays opaque while the full RGBA is stored
				// in the colour object below.
				bt.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
						ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)),
						PorterDuff.Mode.MULTIPLY);
				bt.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
				// Updates the shared GLColor in place. Any other holder of the same object sees
				// the new value.
				nav1_BrgFillColor.r = r;
				nav1_BrgFillColor.g = g;
				nav1_BrgFillColor.b = b;
				nav1_BrgFillColor.a = a;
			}
		}, hideUi);
		if (!isFinishing())
		{
			dlg.show();
		}
	}

	// NAV1 bearing outline color button callback
	public void brg1ColorOutlinePressed(View v)
	{
		ColorSelectDlg dlg = new ColorSelectDlg(this, nav1_BrgOutlineColor.r, nav1_BrgOutlineColor.g, nav1_BrgOutlineColor.b, nav1_BrgOutlineColor.a, "NAV1 BRG outline", new ColorSelectDlg.OnColorChangedListener()
		{
			public void colorChanged(float r, float g, float b, float a)
			{
				Button bt = (Button) findViewById(R.id.brg1ColorOutline);
				// Same as the fill callback, but for the outline colour and its button.
				bt.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
						ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)),
						PorterDuff.Mode.MULTIPLY);
				bt.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
				nav1_BrgOutlineColor.r = r;
				nav1_BrgOutlineColor.g = g;
				nav1_BrgOutlineColor.b = b;
				nav1_BrgOutlineColor.a = a;
			}
		}, hideUi);
		if (!isFinishing())
		{
			dlg.show();
		}
	}
}

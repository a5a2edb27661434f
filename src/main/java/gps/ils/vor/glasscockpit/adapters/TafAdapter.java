/*
 * Shows a TAF report in a RecyclerView. setTaf turns the report into a flat list of WeatherRow
 * entries: in portrait a header row, one row per forecast and a raw-text row, and in landscape
 * only the forecast rows. The row type (0 header, 2 forecast, 1 raw) selects both the layout in
 * onCreateViewHolder and the binder in onBindViewHolder. bindForecastRow fills a forecast row
 * through static helpers for wind, sky layers, decoded weather and visibility, plus instance
 * helpers that need the adapter's context and unit settings. setTaf must run before any row is
 * bound, because the binders read taf, and both methods lock the row list. moveChartCursor keeps
 * the last tapped forecast so that repeated taps on one forecast alternate the chart cursor
 * between its start and end.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.metar_taf.DialogClickListener;
import gps.ils.vor.glasscockpit.activities.metar_taf.TafActivity;
import gps.ils.vor.glasscockpit.activities.metar_taf.TafChartTapListener;
import gps.ils.vor.glasscockpit.data.metar_taf.DecodedToken;
import gps.ils.vor.glasscockpit.data.metar_taf.Forecast;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarDecoder;
import gps.ils.vor.glasscockpit.data.metar_taf.SkyCondition;
import gps.ils.vor.glasscockpit.data.metar_taf.TafReport;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherColorRules;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherTimeline;
import gps.ils.vor.glasscockpit.data.metar_taf.WxIntensityRange;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.WeatherChartsContainer;

import java.util.ArrayList;
import java.util.TimeZone;

public final class TafAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Gap placed between the parts of the wind shear and phenomena texts.
	 */
	private static final String SEPARATOR = "  ";

	private TafReport taf = null;

	private Context context = null;
	/**
	 * isUTC and timeZone are only changed together, through setUTC, so the displayed times always
	 * match the flag.
	 */
	private boolean isUTC = true;
	private boolean isLandscape = false;
	private TimeZone timeZone = null;
	private LayoutInflater inflater = null;
	/**
	 * Rows are rebuilt by setTaf and read by onBindViewHolder, both inside synchronized blocks;
	 * getItemCount and getItemViewType read them without the lock.
	 */
	private ArrayList<WeatherRow> list = new ArrayList<>();
	private MetarDecoder decoder = new MetarDecoder(); //For WX decode
	private WeatherColorRules colorScheme = null;
	private boolean showDecodedWx = true;
	private boolean showCloudIcons = true;
	/**
	 * Taken once when the adapter is created and never refreshed, so a row's past or active look
	 * is judged against that moment.
	 */
	private long nowMilis = AppUtils.getUtcNowMillis();
	private ForecastClickListener forecastClickListener=null;
	/**
	 * -1 means no forecast has been tapped yet; setTaf and resetClickedForecast put it back to -1.
	 */
	private int lastClickedForecast=-1;
	/**
	 * True when the last tap moved the cursor to the end of lastClickedForecast, so the next tap
	 * on the same forecast goes back to its start.
	 */
	private boolean lastClickAtEnd=false;

	/**
	 * Calls setUTC instead of assigning the field directly, so timeZone is set before any row is
	 * bound.
	 */
	public TafAdapter(TafActivity context, boolean isUTC, boolean isLandscape, boolean showCloudIcons)
	{
		this.context = context;
		this.isLandscape = isLandscape;
		this.showCloudIcons = showCloudIcons;
		setUTC(isUTC);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		colorScheme = new WeatherColorRules(this.context);
	}


	/**
	 * Decodes the weather string into tokens and shows each one as a bold original followed by its
	 * decoded text, joined with line breaks; for tokens A and B the result is "<b>A:</b>
	 * a<br><b>B:</b>  b". The view is hidden when the string is empty, when decoding is switched
	 * off or when the decoder returns null. wxString must not be null.
	 */
	public static void bindDecodedWx(Context context, MetarDecoder decoder, String wxString, View view, boolean showDecodedWx)
	{
		TextView decodedWxView = (TextView) view.findViewById(R.id.decodedWx);
		String html = "";
		if (!wxString.isEmpty() && showDecodedWx)
		{
			if (!wxString.isEmpty())
			{
				DecodedToken[] tokens = decoder.decode(context, wxString);
				if (tokens != null)
				{
					StringBuffer strB = new StringBuffer(256);
					for (int i = 0; i < tokens.length; i++)
					{
						strB.append("<b>" + tokens[i].orig + ":</b>  " + tokens[i].decoded);

						if (i < tokens.length - 1)
							strB.append("<br>");
					}
					html = strB.toString();
				}
			}
		}
		if (!html.isEmpty())
		{
			decodedWxView.setVisibility(View.VISIBLE);
			decodedWxView.setText(Html.fromHtml(html));
		}
		else
			decodedWxView.setVisibility(View.GONE);
	}

	/**
	 * Hides the whole wind block when the direction or the speed is invalid. Otherwise it fills
	 * the direction icon and text, the optional variable range and the speed with gust. 0.001f is
	 * the direction sentinel for VRB and -1E6f marks a missing direction.
	 */
	public static void bindWind(Context context, View view, float windDir, float windSpeed, float lastGustSpeed, float latitude, float longitude, float varyDirMin, float varyDirMax)
	{
		if (NavigationState.isInvalid(windDir) || NavigationState.isInvalid(windSpeed))
		{
			view.findViewById(R.id.linearLayoutWind).setVisibility(View.GONE);
			return;
		}
		view.findViewById(R.id.linearLayoutWind).setVisibility(View.VISIBLE);

		ImageView windDirIcon = (ImageView) view.findViewById(R.id.windDirIcon);
		String str="";
		float windAngle=0;
		// Direction 0.001f is VRB: it shows calm when the speed is zero and variable otherwise,
		// each with its own icon.
		if (windDir==0.001f) //VRB
		{
			if (windSpeed==0)
			{
				str=context.getString(R.string.metarList_Calm);
				windDirIcon.setImageResource(R.drawable.a_nowind);
			}
			else
			{
				str=context.getString(R.string.metarList_Variable);
				windDirIcon.setImageResource(R.drawable.a4);
			}
		}
		else if (windDir==-1E6f)
		{
			str = "";
		}
		else
		{
			// Converts to magnetic when that mode is on and rounds to tens of degrees, and the
			// label follows the same mode.
			float wind = adjustDirection(windDir, latitude, longitude, NavigationState.isDirMagnetic);
			if (NavigationState.isDirMagnetic)
				str = formatDirection(wind) + " " + NavigationState.unitStr_dir_mag;
			else
				str = formatDirection(wind) + " " + NavigationState.unitStr_dir_true;

			// The icon points where the wind blows to: wind from 270 gives 450, which
			// normalizeCourse then brings back into course range.
			windAngle = wind + 180f; //Convert direction FROM to direction TO
			windAngle = NavigationState.normalizeCourse(windAngle);
			windDirIcon.setImageResource(R.drawable.a000);
			windDirIcon.setRotation(windAngle);
		}

		TextView windDirView = (TextView) view.findViewById(R.id.windDir);
		windDirView.setText(str);
		windDirView.setTextColor(context.getResources().getColor(R.color.textview_text_normal));

		TextView windVaryDirView = (TextView) view.findViewById(R.id.windDirVary);
		// The range view exists only in some layouts, hence the null check; forecast rows pass
		// -1E6f for both limits, so the range stays hidden there.
		if (windVaryDirView!=null)
		{
			if (varyDirMin!=-1E6f && varyDirMax!=-1E6f)
			{
				windVaryDirView.setVisibility(View.VISIBLE);
				float varyDirMinAdjusted = adjustDirection(varyDirMin, latitude, longitude, NavigationState.isDirMagnetic);
				float varyDirMaxAdjusted = adjustDirection(varyDirMax, latitude, longitude, NavigationState.isDirMagnetic);
				windVaryDirView.setText(formatDirection(varyDirMinAdjusted) + " - " + formatDirection(varyDirMaxAdjusted));
				// A variable direction range also turns the main direction text red.
				windDirView.setTextColor(context.getResources().getColor(R.color.warning_red));
			}
			else
			{
				windVaryDirView.setVisibility(View.GONE);
			}
		}


		TextView windSpeedView = (TextView) view.findViewById(R.id.windSpeed);
		// Speeds of 0.1 or less hide the speed text, but the empty string is still set.
		if (windSpeed <= 0.1f)
		{
			windSpeedView.setVisibility(View.GONE);
			str="";
		}
		else
		{
			windSpeedView.setVisibility(View.VISIBLE);
			// The speed is converted and rounded; with a gust it becomes, for example, "15 G25"
			// followed by the unit label, and the text turns red.
			str = "" + Math.round(NavigationState.convertWindSpeed(windSpeed, 3));

			// Gust speed
			if (lastGustSpeed > 0)
			{
				windSpeedView.setTextColor(context.getResources().getColor(R.color.warning_red));
				str += " G" + Math.round(NavigationState.convertWindSpeed(lastGustSpeed, 3));
			}
			else
			{
				windSpeedView.setTextColor(context.getResources().getColor(R.color.wind_speed));
			}
			str += " " + NavigationState.getWindSpeedUnitLabel();
		}
		windSpeedView.setText(str);
	}


	/**
	 * Binds one of the forecast's cloud layers into its table row, which is hidden when the cover
	 * code is empty. The base is shown in feet when the altitude unit is 0 and in metres rounded
	 * to tens when it is 1; for example 2500 ft gives 762 m, then 76.2, then 76, then 760. Any
	 * other unit shows "???".
	 */
	public static void bindSkyLayer(Context context, View view, SkyCondition skyLayer, int rowId, int skyIconId, int skyCoverId, int skyAltId, boolean isIconDisplayed)
	{
		TableRow layerRow = (TableRow) view.findViewById(rowId);
		if (skyLayer.skyCover.isEmpty())
		{
			layerRow.setVisibility(View.GONE);
			return;
		}
		layerRow.setVisibility(View.VISIBLE);

		TextView typeView = (TextView) view.findViewById(skyAltId);
		if (skyLayer.cloudBase_ft != -1E6f)
		{
			typeView.setVisibility(View.VISIBLE);
			String type = "";
			if (!skyLayer.cloudType.isEmpty())
				type = " " + skyLayer.cloudType;

			int altUnit = NavigationState.getAltitudeUnit();
			if (altUnit == 0)
				typeView.setText((int) skyLayer.cloudBase_ft + " " + NavigationState.getCurrentAltUnitLabel() + type);
			else if (altUnit == 1)
			{
				int m = Math.round(skyLayer.cloudBase_ft * 0.3048f / 10) * 10;
				typeView.setText(m + " " + NavigationState.getCurrentAltUnitLabel() + type);
			}
			else
				typeView.setText("???");
		}
		else
		{
			typeView.setVisibility(View.GONE);
		}

		ImageView skyIcon = (ImageView) view.findViewById(skyIconId);
		TextView skyCoverView = (TextView) view.findViewById(skyCoverId);
		if (isIconDisplayed)
		{
			skyIcon.setVisibility(View.VISIBLE);
			skyCoverView.setVisibility(View.GONE);

			int res;
			// The lookup is case-insensitive; a cover code with no icon falls back to text, for
			// which only CLR and OVX get translated strings.
			switch (skyLayer.skyCover.toUpperCase())
			{
				case "CLR":
					res = R.drawable.icon_clr_orig_color_white_bkg;
					break;
				case "FEW":
					res = R.drawable.icon_few_orig_color_white_bkg;
					break;
				case "SCT":
					res = R.drawable.icon_sct_orig_color_white_bkg;
					break;
				case "BKN":
					res = R.drawable.icon_bkn_orig_color_white_bkg;
					break;
				case "OVC":
					res = R.drawable.icon_ovc_orig_color_white_bkg;
					break;
				case "NSC":
					res = R.drawable.icon_clr_orig_color_white_bkg;
					break;
				case "OVX":
					res = R.drawable.icon_ovc_orig_color_white_bkg;
					break;
				default:
					res = -1;
					break;
			}
			if (res != -1)
				skyIcon.setImageResource(res);
			else
			{
				skyIcon.setVisibility(View.GONE);
				skyCoverView.setVisibility(View.VISIBLE);
				String skyCoverText = skyLayer.skyCover;
				switch (skyLayer.skyCover)
				{
					case "CLR":
						skyCoverText = context.getString(R.string.wx_CLR);
						break;
					case "OVX":
						skyCoverText = context.getString(R.string.wx_OVX);
						break;
				}
				skyCoverView.setText(skyCoverText);
			}
		}
		else //Without cloud icons
		{
			// Without icons the raw cover code is shown as text.
			skyIcon.setVisibility(View.GONE);
			skyCoverView.setVisibility(View.VISIBLE);
			skyCoverView.setText(skyLayer.skyCover);
		}
	}


	/**
	 * At or above 9.656064 a fixed "≥" cap is returned for visibility units 0, 1 and 2. Any other
	 * unit, and any smaller value, is converted and rounded to one decimal: a converted 3.46
	 * becomes 34.6, then 35, then 3.5, shown as "3.5" followed by the unit label.
	 */
	public static String formatVisibility(float visibility)
	{
		if (visibility >= 9.656064f)
		{
			int unit = NavigationState.getVisibilityUnit();
			if (unit == 0)
				return "\u22655";
			if (unit == 1)
				return "\u226510";
			if (unit == 2)
				return "\u22656";
		}
		return String.format("%.1f %s", Float.valueOf(Math.round(NavigationState.convertVisibility(visibility) * 10f) / 10f), NavigationState.getVisibilityUnitLabel());
	}


	// Converts to magnetic when needed and rounds to tens of degrees
	public static float adjustDirection(float direction, float latitude, float longitude, boolean isMagnetic)
	{
		// The variation is subtracted from the true direction before rounding; 275 true with a
		// variation of 5 gives 270. A result of 356 rounds to 360, not 0.
		float dir = isMagnetic ? NavigationState.normalizeCourse(direction - NavigationState.getMagneticVariation(latitude, longitude)) : direction;
		return Math.round(dir / 10f) * 10f;
	}


	public static String formatDirection(float direction)
	{
		// Truncates to a whole number and pads to three digits, so 90.0 becomes "090".
		return String.format("%03d", Integer.valueOf((int) direction));
	}


	/**
	 * Lists turbulence or icing layers from the last array entry to the first, each as a line
	 * "Intensity X,  low - high" under a heading. A missing lower bound shows GND and a missing
	 * upper bound shows UNL. The lower bound has no unit, while the upper bound carries the unit
	 * and AGL. num must not exceed the array length, and num <= 0 hides the view.
	 */
	public void bindPhenomena(Context context, View view, int layoutId, int headingId, WxIntensityRange array[], int num)
	{
		if (num<=0)
		{
			view.findViewById(layoutId).setVisibility(View.GONE);
			return;
		}
		TextView outView=(TextView)view.findViewById(layoutId);
		outView.setVisibility(View.VISIBLE);
		String str=context.getString(headingId)+"\n";
		for (int i=num-1; i>=0; i--)
		{
			WxIntensityRange rec=array[i];
			StringBuilder strB=new StringBuilder(str);
			strB.append(context.getString(R.string.term_Intensity)).append(" ");
			strB.append(rec.intensity).append(", ").append(SEPARATOR);

			String ranges="";
			if (rec.minAgl_ft==-1E6f)
				ranges=this.context.getString(R.string.term_GND)+" - ";
			else
				ranges = ranges + formatAltitude(rec.minAgl_ft, false, false) + " - ";
			if (rec.maxAgl_ft==-1E6f)
				ranges+=this.context.getString(R.string.term_UNL);
			else
				ranges += formatAltitude(rec.maxAgl_ft, true, true);

			strB.append(ranges);
			str=strB.toString();
			if (i>0)
				str=str + "\n";
		}
		outView.setText(str);
	}


	/**
	 * Moves the chart cursor for a tapped forecast. The first tap on a forecast goes to its start
	 * and the next tap on the same forecast goes to its end, so taps 3, 3, 3 give start, end,
	 * start, while taps 3, 5 give the start of 5. The tap state is updated even when the chart
	 * container is not found. The listener must be a TafChartTapListener because of the cast.
	 */
	public static void moveChartCursor(TafAdapter adapter, int position)
	{
		if (adapter.forecastClickListener!=null && adapter.taf!=null && position<adapter.taf.forecastList.size())
		{
			// * First tap moves cursor to the beginning of the forecast
			// * Second tap on the same forecast moves cursor to the end of the forecast
			boolean atEnd=false;
			if  (position==adapter.lastClickedForecast)
			{
				if (adapter.lastClickAtEnd==false)
					atEnd=true;
			}
			adapter.lastClickedForecast=position;
			adapter.lastClickAtEnd=atEnd;
			Forecast forecast=adapter.taf.forecastList.get(position);
			ForecastClickListener listener = adapter.forecastClickListener;
			long time = atEnd ? WeatherTimeline.getChangeEnd(adapter.taf, forecast) : forecast.timeFrom;
			WeatherChartsContainer container = (WeatherChartsContainer) ((TafChartTapListener) listener).activity.findViewById(R.id.weatherChartContainer);
			if (container != null)
				container.setCursorTime(time);
		}
	}


	/**
	 * Binds one forecast by its index in taf.forecastList. A row is dimmed when the frozen
	 * nowMilis is past forecast.timeTo, while the end time shown comes from
	 * WeatherTimeline.getChangeEnd. Trend indicators use their own colour for the times and the
	 * indicator.
	 */
	public void bindForecastRow(View view, int order)
	{
		final Forecast forecast = taf.forecastList.get(order);
		LinearLayout frameLayout = (LinearLayout) view.findViewById(R.id.frame);
		boolean isPast = nowMilis > forecast.timeTo;
		if (isPast)
			frameLayout.setBackgroundResource(R.drawable.list_row_not_active);
		else
			frameLayout.setBackgroundResource(R.drawable.list_row_normal);

		TextView timeFrom = (TextView) view.findViewById(R.id.timeFrom);
		TextView timeTo = (TextView) view.findViewById(R.id.timeTo);
		AppUtils.setDateTimeShort(timeFrom, forecast.timeFrom, timeZone);
		long end = WeatherTimeline.getChangeEnd(taf, forecast);
		AppUtils.setDateTimeShort(timeTo, end, timeZone);
		setTimeRowBackground(view.findViewById(R.id.timeLayout), isPast);

		if (Forecast.isTrendIndicator(forecast.changeIndicator))
		{
			timeFrom.setTextColor(context.getResources().getColor(R.color.taf_change_becmg));
			timeTo.setTextColor(context.getResources().getColor(R.color.taf_change_becmg));
		}
		else
		{
			timeFrom.setTextColor(context.getResources().getColor(R.color.taf_change));
			timeTo.setTextColor(context.getResources().getColor(R.color.taf_change));
		}

		TextView changeIndicatorView = (TextView) view.findViewById(R.id.changeIndicator);
		if (forecast.changeIndicator.isEmpty())
		{
			changeIndicatorView.setVisibility(View.GONE);
		}
		else
		{
			changeIndicatorView.setVisibility(View.VISIBLE);
			String prob = "";
			// Only probabilities from 1 to 100 are shown, so 30 with TEMPO gives "PR30 TEMPO". FM
			// is spelled out as FROM, and trim removes the leftover space.
			if (forecast.probability > 0 && forecast.probability <= 100)
				prob = "PR" + forecast.probability + " ";
			changeIndicatorView.setText((prob + (forecast.changeIndicator.equalsIgnoreCase("FM") ? "FROM" : forecast.changeIndicator)).trim());

			if (Forecast.isTrendIndicator(forecast.changeIndicator))
				changeIndicatorView.setTextColor(context.getResources().getColor(R.color.taf_change_becmg));
			else
				changeIndicatorView.setTextColor(context.getResources().getColor(R.color.taf_change));
		}

		TextView visibilityView = (TextView) view.findViewById(R.id.visibility);
		if (NavigationState.isInvalid(forecast.visibility))
			visibilityView.setVisibility(View.GONE);
		else
		{
			visibilityView.setVisibility(View.VISIBLE);
			visibilityView.setText(formatVisibility(forecast.visibility));
		}

		// Forecast rows never show a variable direction range, so both limits are passed as
		// missing.
		bindWind(context, view, forecast.windDir, forecast.windSpeed, forecast.windGustSpeed, taf.latitude, taf.longitude, -1E6f, -1E6f);

		// Exactly four layers are bound, so skyConditionArr must hold at least four entries.
		bindSkyLayer(context, view, forecast.skyConditionArr[0], R.id.rowLayer0, R.id.iconLayer0, R.id.typeLayer0, R.id.altLayer0, showCloudIcons);
		bindSkyLayer(context, view, forecast.skyConditionArr[1], R.id.rowLayer1, R.id.iconLayer1, R.id.typeLayer1, R.id.altLayer1, showCloudIcons);
		bindSkyLayer(context, view, forecast.skyConditionArr[2], R.id.rowLayer2, R.id.iconLayer2, R.id.typeLayer2, R.id.altLayer2, showCloudIcons);
		bindSkyLayer(context, view, forecast.skyConditionArr[3], R.id.rowLayer3, R.id.iconLayer3, R.id.typeLayer3, R.id.altLayer3, showCloudIcons);

		//WX STRING
		TextView wxStringView=(TextView)view.findViewById(R.id.wxString);
		if (forecast.wxString.isEmpty())
			wxStringView.setVisibility(View.GONE);
		else
		{
			wxStringView.setVisibility(View.VISIBLE);
			wxStringView.setText(forecast.wxString);
		}
		bindDecodedWx(context, decoder, forecast.wxString, view, showDecodedWx);

		// WIND SHEAR
		if (forecast.windShearAgl != -1E6f || forecast.windShearDir != -1E6f || forecast.windShearSpeed != -1E6f)
		{
			TextView windShearView = (TextView) view.findViewById(R.id.windShear);
			windShearView.setVisibility(View.VISIBLE);

			String windShearText = context.getString(R.string.term_WindShear);
			if (forecast.windShearAgl != -1E6f)
				windShearText += SEPARATOR + formatAltitude(forecast.windShearAgl, true, true);
			if (forecast.windShearDir != -1E6f)
			{
				float windShearDir = adjustDirection(forecast.windShearDir, taf.latitude, taf.longitude, NavigationState.isDirMagnetic);
				if (NavigationState.isDirMagnetic)
					windShearText += SEPARATOR + formatDirection(windShearDir) + " " + NavigationState.unitStr_dir_mag;
				else
					windShearText += SEPARATOR + formatDirection(windShearDir) + " " + NavigationState.unitStr_dir_true;
			}

			if (forecast.windShearSpeed != -1E6f)
			{
				windShearText += (forecast.windShearDir!=-1E6f) ? " / " : " ";
				windShearText += Math.round(NavigationState.convertWindSpeed(forecast.windShearSpeed, 3)) + " " + NavigationState.getWindSpeedUnitLabel();
			}
			windShearView.setText(windShearText);
		}
		else
		{
			view.findViewById(R.id.windShear).setVisibility(View.GONE);
		}

		// TURBULENCE
		bindPhenomena(context, view, R.id.turbulence, R.string.Taf_Turbulence, forecast.turbulenceArr, forecast.turbulenceNum);

		// ICING
		bindPhenomena(context, view, R.id.icing, R.string.Taf_Icing, forecast.icingArr, forecast.icingNum);

		// QNH
		TextView qnhView = (TextView) view.findViewById(R.id.qnh);
		if (forecast.qnh == -1E6f)
			qnhView.setVisibility(View.GONE);
		else{
			qnhView.setVisibility(View.VISIBLE);

			int unit= AirDataHelper.mPressureUnit;
			qnhView.setText(AirDataHelper.formatPressure(forecast.qnh, unit, true));
		}

		// Flight category
		TextView flightCategoryView = (TextView) view.findViewById(R.id.flightCathegory);
		// Trend forecasts are coloured from their own values. Other forecasts use their own values
		// only when they have both a visibility and at least one sky layer.
		if (Forecast.isTrendIndicator(forecast.changeIndicator))
		{
			flightCategoryView.setVisibility(View.VISIBLE);
			colorScheme.applyToView(flightCategoryView, forecast.visibility, forecast.skyConditionArr, forecast.verticalVisibility);
			return;
		}
		if (forecast.visibility != -1E6f && forecast.skyConditionsNum > 0)
		{
			flightCategoryView.setVisibility(View.VISIBLE);
			colorScheme.applyToView(flightCategoryView, forecast.visibility, forecast.skyConditionArr, forecast.verticalVisibility);
			return;
		}
		// Missing values are taken from the nearest preceding trend forecast
		Forecast baseForecast = null;
		// Walks back to the nearest earlier trend forecast; if none exists, no flight category is
		// shown.
		for (int i = order - 1; i >= 0; i--)
		{
			Forecast previous = taf.forecastList.get(i);
			if (Forecast.isTrendIndicator(previous.changeIndicator))
			{
				baseForecast = previous;
				break;
			}
		}
		if (baseForecast == null)
		{
			flightCategoryView.setVisibility(View.GONE);
			return;
		}
		flightCategoryView.setVisibility(View.VISIBLE);
		// Visibility and sky layers fall back to the base forecast independently of each other,
		// while vertical visibility always comes from this forecast.
		colorScheme.applyToView(flightCategoryView,
				forecast.visibility == -1E6f ? baseForecast.visibility : forecast.visibility,
				!forecast.hasSkyCover() ? baseForecast.skyConditionArr : forecast.skyConditionArr,
				forecast.verticalVisibility);
	}


	/**
	 * Fills the header with the station, the issue and validity times in the current zone, and the
	 * remarks, which are hidden when empty.
	 */
	public void bindTafHeader(View view)
	{
		((TextView) view.findViewById(R.id.icaoCode)).setText(taf.icao);
		((TextView) view.findViewById(R.id.airportName)).setText(taf.airportName);

		TextView issuedView = (TextView) view.findViewById(R.id.issued);
		AppUtils.setDateTimeText(issuedView, taf.issueTime, timeZone, true, isUTC, context);
		AppUtils.setDateTimeText((TextView) view.findViewById(R.id.validFrom), taf.validFrom, timeZone, true, isUTC, context);
		AppUtils.setDateTimeText((TextView) view.findViewById(R.id.validTo), taf.validTo, timeZone, true, isUTC, context);

		// Header times are never treated as past, so they get the transparent UTC look or the
		// active local-time tint.
		setTimeRowBackground(view.findViewById(R.id.issued), false);
		setTimeRowBackground(view.findViewById(R.id.validFrom), false);
		setTimeRowBackground(view.findViewById(R.id.validTo), false);

		TextView remarksView = (TextView) view.findViewById(R.id.remarks);
		if (taf.remarks.isEmpty())
			remarksView.setVisibility(View.GONE);
		else
		{
			remarksView.setVisibility(View.VISIBLE);
			remarksView.setText(taf.remarks);
		}
	}


	/**
	 * Feet are truncated to whole numbers, while metres are rounded to tens: 1250 ft gives 381 m,
	 * then 38.1, then 38, then 380. Any altitude unit other than 0 or 1 gives an empty string.
	 */
	public String formatAltitude(float altValFt, boolean includeUnit, boolean suffixAgl)
	{
		String unitLabel;
		String aglLabel="";
		if (includeUnit)
			unitLabel=" "+NavigationState.getCurrentAltUnitLabel();
		else
			unitLabel="";
		if (suffixAgl)
			aglLabel=" " + context.getString(R.string.unit_AGL);


		int altUnit = NavigationState.getAltitudeUnit();
		if (altUnit == 0)
			return (int)altValFt+unitLabel+aglLabel;
		else if (altUnit == 1)
		{
			int m=Math.round(altValFt*0.3048f/10)*10;
			return m+unitLabel+aglLabel;
		}
		else
			return "";
	}


	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	/**
	 * lastClickAtEnd is kept, but no row position can equal -1, so the next tap is still treated
	 * as a first tap.
	 */
	public void resetClickedForecast() {
		this.lastClickedForecast = -1;
	}

	public void setForecastClickListener(TafChartTapListener forecastClickListener) {
		this.forecastClickListener = forecastClickListener;
	}

	public void setShowCloudIcons(boolean showCloudIcons)
	{
		this.showCloudIcons = showCloudIcons;
	}

	/**
	 * Rebuilds the rows under the list lock and resets the tap state: three forecasts give five
	 * rows in portrait (header, 3 forecasts, raw) and three in landscape. taf must not be null.
	 * The colour segments are rebuilt from the new report before notifyDataSetChanged, which is
	 * called outside the lock.
	 */
	public void setTaf(TafReport taf)
	{
		synchronized (list)
		{
			this.taf = taf;
			lastClickedForecast=-1;

			list.clear();
			if (!isLandscape)
			{
				WeatherRow row = new WeatherRow(this);
				row.rowType = 0; //Header
				list.add(row);
			}
			for (int i = 0; i < taf.forecastList.size(); i++)
			{
				WeatherRow row = new WeatherRow(this);
				row.rowType = 2; //Forecast
				row.forecastOrder = i;
				list.add(row);
			}
			if (!isLandscape)
			{
				WeatherRow row = new WeatherRow(this);
				row.rowType = 1; //Raw
				list.add(row);
			}
			colorScheme.buildSegments(this.taf);
		}
		notifyDataSetChanged();
	}


	/**
	 * Callers pass findViewById results directly, so a missing view is skipped. In UTC mode the
	 * background is transparent; otherwise past and active rows get different local-time tints.
	 */
	public void setTimeRowBackground(View timeRowView, boolean isPast)
	{
		if (timeRowView == null)
			return;
		if (isUTC)
			timeRowView.setBackgroundColor(Color.TRANSPARENT);
		else
		{
			if (isPast)
			{
				timeRowView.setBackgroundColor(context.getResources().getColor(R.color.row_color_local_time_not_active));
			}
			else
			{
				timeRowView.setBackgroundColor(context.getResources().getColor(R.color.row_color_local_time));
			}
		}
	}


	/**
	 * Only swaps the zone; rows already on screen keep their old text until they are bound again.
	 */
	public void setUTC(boolean isUTC)
	{
		this.isUTC = isUTC;
		if (this.isUTC)
			timeZone = TimeZone.getTimeZone("GMT");
		else
			timeZone = TimeZone.getDefault();
	}

	@Override
	public int getItemCount()
	{
		return list.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// The row type is used directly as the view type, so onCreateViewHolder receives 0, 1 or
		// 2.
		WeatherRow row = list.get(position);
		return row.rowType;
	}

	/**
	 * Forecast rows get a new DialogClickListener on every bind, built from the forecast index
	 * rather than the adapter position, and any long-click listener left over from a recycled view
	 * is cleared.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		synchronized (list)
		{
			WeatherRow row = list.get(position);
			switch (row.rowType)
			{
				case 1: //Raw
					TextView textView = (TextView) holder.itemView.findViewById(R.id.raw);
					textView.setText(taf.raw);
					break;
				case 2: //Forecast
					bindForecastRow(holder.itemView, row.forecastOrder);
					View view=holder.itemView;
					final int finPosition=row.forecastOrder;
					view.setOnLongClickListener(null);
					DialogClickListener dialogClickListener = new DialogClickListener(finPosition, 1, this);
					view.setOnClickListener(dialogClickListener);
					break;
				case 0: //Header
					bindTafHeader(holder.itemView);
					break;
				default:
					holder.itemView.setOnClickListener(null);
					holder.itemView.setOnLongClickListener(null);
					holder.itemView.setClickable(false);
					break;
			}
		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Unknown view types fall back to the title layout.
		switch (viewType)
		{
			case 0: //Header
				return new PlaceholderViewHolder(inflater.inflate(R.layout.row_taf_title, parent, false));
			case 2: //Forecast
				return new PlaceholderViewHolder(inflater.inflate(R.layout.row_taf_forecast, parent, false));
			case 1: //Raw
				return new PlaceholderViewHolder(inflater.inflate(R.layout.row_taf_raw, parent, false));
			default:
				return new PlaceholderViewHolder(inflater.inflate(R.layout.row_taf_title, parent, false));
		}
	}
}

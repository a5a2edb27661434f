/*
 * Shows METAR weather reports as rows of a RecyclerView. onCreateViewHolder inflates one row
 * layout; onBindViewHolder, holding the list's lock, fills METAR items through bindMetarRow and
 * attaches click and long-click listeners built from the row position and this adapter. The static
 * onRowClick and onRowLongClick forward a position to the MetarActivity reached through the
 * listener. Display settings live in fields that setDisplayOptions replaces together. bindMetarRow
 * calls methods on colorScheme, which the constructor sets to null, so setDisplayOptions has to
 * supply a scheme before any row with report data is bound.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.adapters.TafAdapter;
import gps.ils.vor.glasscockpit.data.metar_taf.Metar;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarDecoder;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherColorRules;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

public final class MetarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Can be replaced through setList. onBindViewHolder locks this list object itself, so the lock
     * follows whichever instance is current.
     */
    private ArrayList<MetarListItem> list;
    /**
     * Held as the interface type, but onRowClick and onRowLongClick cast it to
     * MetarDialogListener; the constructor only accepts that type, so the cast holds.
     */
    private final MetarMarkerInterface listener;
    /**
     * Milliseconds, on the same clock as Metar.observationTime; bindMetarRow subtracts the two to
     * get the report age. It stays 0 until setDisplayOptions runs.
     */
    private long currentTime;
    private TimeZone timeZone;
    private boolean isUTC;
    private boolean showRawData;
    private boolean showDensityAlt;
    private boolean showCloudIcons;
    private boolean showDecodedData;
    private MetarDecoder decoder;
    private WeatherColorRules colorScheme;
    /**
     * bindMetarRow compares this with METAR_HISTORY to decide whether to collapse the history dots
     * to a single dot.
     */
    private int whatIsDisplaying;
    private static final int METAR_HISTORY = 2;
    /**
     * Null means no favourite stars are drawn; entries are matched against a report's ICAO code
     * ignoring case.
     */
    private ArrayList<String> favoriteIcaoList;

    /**
     * Opens the activity's weather menu for the row at position i.
     */
    public static void onRowLongClick(MetarListAdapter adapter, int i) {
        MetarDialogListener metarDialogListener = (MetarDialogListener) adapter.listener;
        MetarActivity.showItemWeatherMenu(metarDialogListener.activity, i);
    }

    /**
     * Plays a 100-unit tap feedback before showing the context menu for position i.
     */
    public static void onRowClick(MetarListAdapter adapter, int i) {
        MetarDialogListener metarDialogListener = (MetarDialogListener) adapter.listener;
        AppUtils.playLongTapFeedback(metarDialogListener.activity, 100);
        metarDialogListener.activity.showItemContextMenu(i);
    }

    /**
     * Defaults: GMT time zone with the UTC label, every optional section shown, a fresh decoder,
     * no color scheme and display mode 0.
     */
    public MetarListAdapter(ArrayList<MetarListItem> items, MetarActivity context, MetarDialogListener listener) {
        this.currentTime = 0L;
        this.timeZone = TimeZone.getTimeZone("GMT");
        this.isUTC = true;
        this.showRawData = true;
        this.showDensityAlt = true;
        this.showCloudIcons = true;
        this.showDecodedData = true;
        this.decoder = new MetarDecoder();
        this.colorScheme = null;
        this.whatIsDisplaying = 0;
        this.favoriteIcaoList = null;
        list = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Does not notify the RecyclerView, so rows already bound keep their old look until they are
     * rebound.
     */
    public final void setDisplayOptions(long currentTime, TimeZone timeZone, boolean isUTC, boolean showRawData, boolean showDensityAlt, boolean showCloudIcons, boolean showDecodedData, MetarDecoder decoder, WeatherColorRules colorScheme, int whatIsDisplaying) {
        this.currentTime = currentTime;
        this.timeZone = timeZone;
        this.isUTC = isUTC;
        this.showRawData = showRawData;
        this.showDensityAlt = showDensityAlt;
        this.showCloudIcons = showCloudIcons;
        this.showDecodedData = showDecodedData;
        this.decoder = decoder;
        this.colorScheme = colorScheme;
        this.whatIsDisplaying = whatIsDisplaying;
    }

    public final void setFavoriteIcaoList(ArrayList<String> favoriteIcaoList) {
        this.favoriteIcaoList = favoriteIcaoList;
    }

    /**
     * Also sends no change notification; the caller must refresh the view, and getItemCount reads
     * the new list right away.
     */
    public final void setList(ArrayList<MetarListItem> list) {
        this.list = list;
    }

    @Override
    public final int getItemCount() {
        return list.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MetarViewHolder metarViewHolder = (MetarViewHolder) viewHolder;
        synchronized (this.list) {
            MetarListItem metarListItem = this.list.get(i);
            // Only TYPE_METAR items are filled in. Other item types still get listeners but keep
            // whatever the recycled view last showed.
            if (metarListItem.type == 0) {
                bindMetarRow(metarViewHolder.itemView, (Metar) metarListItem.data);
            }
            // The position is captured at bind time, so the listeners hold it until the row is
            // bound again.
            metarViewHolder.itemView.setOnClickListener(new DialogClickListener(i, 0, this));
            metarViewHolder.itemView.setOnLongClickListener(new DialogLongClickListener(this, i));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type argument is ignored; every row uses the same layout.
        return new MetarViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_metar, viewGroup, false));
    }

    // Values equal to -1000000.0f mark data missing from the report.
    public final void bindMetarRow(View selectedRow, Metar metar) {
        ((TextView) selectedRow.findViewById(R.id.icaocode)).setText(metar.icao);
        TextView nameView = (TextView) selectedRow.findViewById(R.id.airportName);
        String airportName = metar.airportName;
        // A missing airport name is treated as empty so the star logic below can build its text
        // safely.
        if (airportName == null) {
            airportName = "";
        }
        CharSequence text = airportName;
        String icao = metar.icao;
        // A linear scan that stops at the first case-insensitive match. A null list or a null ICAO
        // leaves the plain name.
        if (this.favoriteIcaoList != null && icao != null) {
            Iterator<String> it = this.favoriteIcaoList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String next = it.next();
                if (next.equalsIgnoreCase(icao)) {
                    // Favorite airports get a white star after the name
                    String star = this.context.getString(R.string.metarList_FavoriteStar);
                    // With an empty name the text is the star alone, with no leading space;
                    // otherwise it is the name, a space and the star.
                    SpannableString spannableString = new SpannableString(airportName.isEmpty() ? star : airportName + " " + star);
                    // The span covers only the star at the end of the text.
                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), spannableString.length() - star.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text = spannableString;
                    break;
                }
            }

        }
        nameView.setText(text);
        // metarType -1 marks a report that is not available. The row hides its sections, shows the
        // not-available text in the error color and returns before any other field is written.
        if (metar.metarType == -1) {
            selectedRow.findViewById(R.id.mainLayout).setVisibility(View.GONE);
            selectedRow.findViewById(R.id.rawData).setVisibility(View.GONE);
            selectedRow.findViewById(R.id.decodedWx).setVisibility(View.GONE);
            selectedRow.findViewById(R.id.densityAlt).setVisibility(View.GONE);
            TextView categoryView = (TextView) selectedRow.findViewById(R.id.FlightCathegory);
            categoryView.setText(R.string.dialogs_NotAvailable);
            categoryView.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
            return;
        }
        // Re-shows sections that an earlier binding of a recycled view may have hidden for an
        // unavailable report.
        selectedRow.findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
        selectedRow.findViewById(R.id.rawData).setVisibility(View.VISIBLE);
        ((TextView) selectedRow.findViewById(R.id.wxstring)).setText(metar.wxString);
        TextView qnhView = (TextView) selectedRow.findViewById(R.id.qnh);
        // QNH is formatted in the user's pressure unit. When it is missing, "???" is shown
        // followed by that unit's label.
        if (metar.qnh != -1000000.0f) {
            qnhView.setText(AirDataHelper.formatPressure(metar.qnh, AirDataHelper.mPressureUnit, true));
        } else {
            qnhView.setText("??? " + AirDataHelper.getPressureUnit(AirDataHelper.mPressureUnit));
        }
        // The flight category text is styled by the color rules from visibility, the sky layers
        // and vertical visibility.
        this.colorScheme.applyToView((TextView) selectedRow.findViewById(R.id.FlightCathegory), metar.visibility, metar.skyConditionArr, metar.verticalVisibility);

        TextView visibilityView = (TextView) selectedRow.findViewById(R.id.visibility);
        if (metar.visibility != -1000000.0f) {
            visibilityView.setText(TafAdapter.formatVisibility(metar.visibility));
        } else {
            visibilityView.setText("??? " + NavigationState.getVisibilityUnitLabel());
        }
        TafAdapter.bindWind(this.context, selectedRow, metar.windDir, metar.windSpeed, metar.windGustSpeed, metar.latitude, metar.longitude, metar.windDirMin, metar.windDirMax);
        // The four calls read skyConditionArr[0] to [3], so the array needs at least four entries.
        TafAdapter.bindSkyLayer(this.context, selectedRow, metar.skyConditionArr[0], R.id.rowLayer0, R.id.iconLayer0, R.id.typeLayer0, R.id.altLayer0, this.showCloudIcons);
        TafAdapter.bindSkyLayer(this.context, selectedRow, metar.skyConditionArr[1], R.id.rowLayer1, R.id.iconLayer1, R.id.typeLayer1, R.id.altLayer1, this.showCloudIcons);
        TafAdapter.bindSkyLayer(this.context, selectedRow, metar.skyConditionArr[2], R.id.rowLayer2, R.id.iconLayer2, R.id.typeLayer2, R.id.altLayer2, this.showCloudIcons);
        TafAdapter.bindSkyLayer(this.context, selectedRow, metar.skyConditionArr[3], R.id.rowLayer3, R.id.iconLayer3, R.id.typeLayer3, R.id.altLayer3, this.showCloudIcons);
        // Temperature is written only when both values exist; otherwise the view is cleared.
        // Celsius truncates toward zero, Fahrenheit rounds.
        TextView temperatureView = (TextView) selectedRow.findViewById(R.id.temperature);
        if (metar.temperature != -1000000.0f && metar.dewPoint != -1000000.0f) {
            if (AirDataHelper.mShowCelsiusUnit) {
                // The cast truncates toward zero, so 15.7 and -2.4 show as "15/-2".
                temperatureView.setText(((int) metar.temperature) + "/" + ((int) metar.dewPoint) + " " + this.context.getString(R.string.unit_C));
            } else {
                temperatureView.setText(Math.round(MetarActivity.celsiusToFahrenheit(metar.temperature)) + "/" + Math.round(MetarActivity.celsiusToFahrenheit(metar.dewPoint)) + " " + this.context.getString(R.string.unit_F));
            }
        } else {
            temperatureView.setText("");
        }
        TextView ageView = (TextView) selectedRow.findViewById(R.id.timeago);
        // Age in whole minutes. For example, 45 minutes shows "45" with the minute unit, and 95
        // minutes shows "1:35".
        long ageMillis = this.currentTime - metar.observationTime;
        long ageMinutes = ageMillis / 60000;
        if (ageMinutes < 60) {
            ageView.setText(ageMinutes + this.context.getString(R.string.unit_minute));
        } else {
            ageView.setText((ageMinutes / 60) + ":" + String.format("%02d", ageMinutes % 60));
        }
        TextView timeView = (TextView) selectedRow.findViewById(R.id.time);
        // The clock time uses the configured time zone. isUTC only chooses the UTC or LT label and
        // does not change the zone.
        Calendar gc = Calendar.getInstance(this.timeZone);
        gc.setTimeInMillis(metar.observationTime);
        timeView.setText(String.format("%02d", gc.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", gc.get(Calendar.MINUTE)) + " " + this.context.getString(this.isUTC ? R.string.unit_UTC : R.string.unit_LT));
        // Age of 30 minutes or less is green, 31 to 60 is yellow, and anything older uses the
        // warning red. Exactly 60 minutes is shown as "1:00" in yellow.
        if (ageMinutes <= 30) {
            timeView.setTextColor(Color.GREEN);
            ageView.setTextColor(Color.GREEN);
        } else if (ageMinutes <= 60) {
            timeView.setTextColor(Color.YELLOW);
            ageView.setTextColor(Color.YELLOW);
        } else {
            int color = this.context.getResources().getColor(R.color.warning_red);
            timeView.setTextColor(color);
            ageView.setTextColor(color);
        }
        // The raw report is re-shown or hidden on each bind, because a recycled row may carry the
        // state of another report.
        if (this.showRawData) {
            TextView rawDataView = (TextView) selectedRow.findViewById(R.id.rawData);
            rawDataView.setVisibility(View.VISIBLE);
            rawDataView.setText(metar.raw);
        } else {
            selectedRow.findViewById(R.id.rawData).setVisibility(View.GONE);
        }

        int[] historyColors = metar.historyColorArr;
        // With no history, or when the history list is shown, a single dot shows the current
        // observation color.
        if (historyColors == null || historyColors.length == 0 || this.whatIsDisplaying == METAR_HISTORY) {
            ((TextView) selectedRow.findViewById(R.id.history0)).setVisibility(View.VISIBLE);
            ((TextView) selectedRow.findViewById(R.id.history1)).setVisibility(View.GONE);
            ((TextView) selectedRow.findViewById(R.id.history2)).setVisibility(View.GONE);
            ((TextView) selectedRow.findViewById(R.id.history3)).setVisibility(View.GONE);
            ((TextView) selectedRow.findViewById(R.id.history0)).setTextColor(this.colorScheme.getObservationColor(metar));
        } else {
            TextView historyDot0 = (TextView) selectedRow.findViewById(R.id.history0);
            historyDot0.setVisibility(View.VISIBLE);
            TextView historyDot1 = (TextView) selectedRow.findViewById(R.id.history1);
            historyDot1.setVisibility(View.VISIBLE);
            TextView historyDot2 = (TextView) selectedRow.findViewById(R.id.history2);
            historyDot2.setVisibility(View.VISIBLE);
            TextView historyDot3 = (TextView) selectedRow.findViewById(R.id.history3);
            historyDot3.setVisibility(View.VISIBLE);
            // Starts from four visible dots and hides those beyond the array length. For example,
            // two colors leave dots 0 and 1. Four or more colors leave all four.
            switch (historyColors.length) {
                case 1:
                    historyDot1.setVisibility(View.GONE);
                    historyDot2.setVisibility(View.GONE);
                    historyDot3.setVisibility(View.GONE);
                    break;
                case 2:
                    historyDot2.setVisibility(View.GONE);
                    historyDot3.setVisibility(View.GONE);
                    break;
                case 3:
                    historyDot3.setVisibility(View.GONE);
                    break;
            }
            // Colors beyond index 3 match no case and are ignored, so at most four dots are
            // colored.
            for (int i = 0; i < historyColors.length; i++) {
                switch (i) {
                    case 0:
                        historyDot0.setTextColor(historyColors[0]);
                        break;
                    case 1:
                        historyDot1.setTextColor(historyColors[1]);
                        break;
                    case 2:
                        historyDot2.setTextColor(historyColors[2]);
                        break;
                    case 3:
                        historyDot3.setTextColor(historyColors[3]);
                        break;
                }
            }
        }
        TextView metarTypeView = (TextView) selectedRow.findViewById(R.id.metarType);
        ImageView autoIcon = (ImageView) selectedRow.findViewById(R.id.auto);
        LinearLayout metarTypeLayout = (LinearLayout) selectedRow.findViewById(R.id.metarTypeLayout);
        // A SPECI report shows the label in its activated state and a METAR in the normal state.
        // Any other type hides the label.
        switch (metar.metarType) {
            case 1:
                metarTypeLayout.setVisibility(View.VISIBLE);
                metarTypeLayout.setActivated(true);
                metarTypeView.setText(R.string.metarList_SPECI);
                break;
            default:
                metarTypeLayout.setVisibility(View.GONE);
                break;
            case 0:
                metarTypeLayout.setVisibility(View.VISIBLE);
                metarTypeLayout.setActivated(false);
                metarTypeView.setText(R.string.metarList_METAR);
                break;
        }
        // The icon shows only when AUTO appears as a separate, space-delimited word in the raw
        // text, compared in upper case.
        if (metar.raw != null && metar.raw.toUpperCase().contains(" AUTO ")) {
            autoIcon.setVisibility(View.VISIBLE);
        } else {
            autoIcon.setVisibility(View.GONE);
        }
        // The decoded weather section is built from the present-weather string, using the decoder
        // given through setDisplayOptions.
        TafAdapter.bindDecodedWx(this.context, this.decoder, metar.wxString, selectedRow, true);
        TextView verticalVisibilityView = (TextView) selectedRow.findViewById(R.id.verticalVisibility);
        // The vertical visibility block is hidden when the value is missing.
        if (metar.verticalVisibility == -1000000.0f) {
            verticalVisibilityView.setVisibility(View.GONE);
        } else {
            verticalVisibilityView.setVisibility(View.VISIBLE);
            String vvHeader = this.context.getString(R.string.wx_VV) + "\n";
            String vvText;
            // Altitude unit 0 truncates the value. Unit 1 rounds it to the nearest 10, so 347
            // becomes round(34.7) × 10 = 350. Any other unit shows "???".
            switch (NavigationState.getAltUnit()) {
                case 0:
                    vvText = new StringBuilder(vvHeader).append((int) metar.verticalVisibility).append(" ").append(NavigationState.getCurrentAltUnitLabel()).toString();
                    break;
                case 1:
                    vvText = new StringBuilder(vvHeader).append(Math.round(metar.verticalVisibility / 10.0f) * 10).append(" ").append(NavigationState.getCurrentAltUnitLabel()).toString();
                    break;
                default:
                    vvText = vvHeader + "???";
                    break;
            }
            verticalVisibilityView.setText(vvText);
        }
        TextView densityAltView = (TextView) selectedRow.findViewById(R.id.densityAlt);
        if (!this.showDensityAlt) {
            densityAltView.setVisibility(View.GONE);
        } else {
            // Density altitude comes from the report in the current altitude unit. The line is
            // hidden when the option is off or the value is missing.
            float densityAltitude = metar.getDensityAltitude(NavigationState.getAltUnit());
            if (densityAltitude == -1000000.0f) {
                densityAltView.setVisibility(View.GONE);
            } else {
                String elevationText = "";
                // Elevation is stored in meters and converted to the current altitude unit, then
                // truncated to an integer.
                if (metar.elev_m != -1000000.0f) {
                    String elevationLabel = this.context.getString(R.string.term_Elevation);
                    StringBuilder sb = new StringBuilder();
                    sb.append(elevationLabel);
                    sb.append(" ");
                    sb.append((int) NavigationState.convertAltitudeToCurrentUnit(metar.elev_m, 1));
                    sb.append(" ");
                    sb.append(NavigationState.getCurrentAltUnitLabel());
                    elevationText = sb.toString();
                }
                // When elevation is missing the text starts with three spaces; the trim below
                // removes them, leaving only the density altitude part.
                String elevationPart = elevationText + "   ";
                String densityHeader = this.context.getString(R.string.DensityAltitude_Header);
                StringBuilder sb2 = new StringBuilder(elevationPart);
                sb2.append(densityHeader);
                sb2.append(" ");
                String densityText = sb2.append((int) densityAltitude).append(" ").append(NavigationState.getCurrentAltUnitLabel()).toString();
                densityAltView.setVisibility(View.VISIBLE);
                densityAltView.setText(densityText.trim());
            }
        }
        // This runs last so a hidden decoded section overrides the visibility set earlier.
        if (this.showDecodedData) {
            selectedRow.findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
        } else {
            selectedRow.findViewById(R.id.mainLayout).setVisibility(View.GONE);
            // The decoded weather section is also hidden so that it stays hidden together with the
            // main layout.
            selectedRow.findViewById(R.id.decodedWx).setVisibility(View.GONE);
        }
    }
}

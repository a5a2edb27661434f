/*
 * Lists ICAO NOTAMs through a BaseAdapter. loadNotams reads each row of a filtered query from a
 * read-only NotamDatabase into NotamRow wrappers and reports the outcome as an OperationResult.
 * getView inflates row_notam when no view is supplied, and bindView fills it. It shows the
 * location, the type, the id, the downloaded, start and end times in the given time zone, the
 * decoded Q-code and a trimmed message. loadNotams and getView both lock the row list, so getView
 * never sees a list that is only half refilled.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.notam_Icao.NotamList;
import gps.ils.vor.glasscockpit.data.notam.icao.Notam;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamDatabase;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;
import java.util.TimeZone;

public final class NotamAdapter extends BaseAdapter
{
    /////////////////////////////////////////////////////////
    // Remove message
    /////////////////////////////////////////////////////////
    public static final int REMOVE_NOTHING = 0;
    /**
     * Values for meeageRemove, which picks the trailing section that bindView cuts from the
     * displayed text.
     */
    public static final int REMOVE_SOURCE = 1;
    public static final int REMOVE_CREATED = 2;

    /**
     * Static, so one setting applies to every adapter instance; it starts as REMOVE_CREATED.
     */
    private static int meeageRemove = REMOVE_CREATED;

    public Context context = null;
    private TimeZone timeZone = null;
    /**
     * Also serves as the lock object in loadNotams and getView.
     */
    private ArrayList<NotamRow> notamList = new ArrayList<NotamRow>();
    private LayoutInflater inflater = null;

    public NotamAdapter(NotamList context, TimeZone timeZone)
    {
        this.context = context;
        this.timeZone = timeZone;
        // Fetched once from the passed context and reused by getView for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //////////////////////////////////////////////////////////
    // loadNotams
    //////////////////////////////////////////////////////////
    public final OperationResult loadNotams(NotamFilter filter)
    {
        NotamDatabase db = new NotamDatabase();
        // Every failure returns code 2 with a localized message: the database could not be opened,
        // the query gave no cursor, or reading threw. Success returns code 0 with an empty
        // message.
        if (db.openReadOnly())
        {
            Cursor cursor = db.query(filter);
            if (cursor != null)
            {
                try
                {
                    // On an empty result moveToFirst leaves the cursor after the last row, so the
                    // loop never runs and the list simply ends up cleared.
                    cursor.moveToFirst();
                    synchronized (notamList)
                    {
                        // The old rows are cleared inside the lock before reading. If reading
                        // throws part way, the list keeps only the rows read up to that point.
                        notamList.clear();
                        while (!cursor.isAfterLast())
                        {
                            Notam notam = NotamDatabase.readNotam(cursor);

                            NotamRow noramRow = new NotamRow();
                            noramRow.rowType = NotamRow.ROW_NOTAM;
                            noramRow.data = notam;
                            notamList.add(noramRow);
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                } catch (Exception e)
                {
                    return new OperationResult(context.getString(R.string.dialogs_DatabaseReadError), Integer.valueOf(2));
                }
            } else
                return new OperationResult(context.getString(R.string.dialogs_DatabaseReadError), Integer.valueOf(2));
        } else
            return new OperationResult(context.getString(R.string.dialogs_DatabaseOpeningError), Integer.valueOf(2));
        // Reached only when every row was read and the cursor closed without an exception.
        return new OperationResult("", Integer.valueOf(0));
    }

    //////////////////////////////////////////////////////////
    // bindView
    //////////////////////////////////////////////////////////
    public final void bindView(View v, Notam notam)
    {
        ////////////////////////////////////////////////////////////////
        // Location
        ////////////////////////////////////////////////////////////////
        ((TextView)v.findViewById(R.id.location)).setText(notam.location);

        ////////////////////////////////////////////////////////////////
        // Type
        ////////////////////////////////////////////////////////////////
        switch (notam.notamType)
        {
            // notamType 0 shows the airport label, 1 the airspace label, and any other value an
            // empty type.
            case 0:
                ((TextView)v.findViewById(R.id.notamType)).setText(R.string.NotamList_Airport);
                break;
            case 1:
                ((TextView)v.findViewById(R.id.notamType)).setText(R.string.NotamList_Airspace);
                break;
            default:
                ((TextView)v.findViewById(R.id.notamType)).setText("");
                break;
        }

        ////////////////////////////////////////////////////////////////
        // Id
        ////////////////////////////////////////////////////////////////
        ((TextView)v.findViewById(R.id.notamId)).setText(notam.id);

        // Downloaded date
        AppUtils.setDateTimeText(((TextView)v.findViewById(R.id.downloaded)), notam.timeStamp, timeZone, false, true, context);

        // Decoded qcode
        TextView txt = (TextView)v.findViewById(R.id.decodedQcode);
        // The decoded line is shown only when both the subject and the modifier are non-empty; a
        // present subject with an empty modifier still hides it.
        if (notam.Qsubject12.isEmpty() || notam.Qmodifier34.isEmpty())
        {
            txt.setVisibility(View.GONE);
        }
        else
        {
            txt.setVisibility(View.VISIBLE);
            txt.setText(notam.Qsubject12 + " / " + notam.Qmodifier34);
        }

        // Start date
        AppUtils.setDateTimeText(((TextView)v.findViewById(R.id.startDate)), notam.startDate, timeZone, false, true, context);

        // End date
        AppUtils.setDateTimeText(((TextView)v.findViewById(R.id.endDate)), notam.endDate, timeZone, false, true, context);

        // Message
        if (notam.message.isEmpty())
        {
            // With no separate message the full text in all is shown instead, and the same
            // trimming applies to either source.
            String del = notam.all;
            switch (meeageRemove)
            {
                case REMOVE_SOURCE:
                    int index = del.indexOf("\nSOURCE");
                    if (index > 0)
                        del = del.substring(0, index);
                    break;
                case REMOVE_CREATED:
                    // The text is cut at the first newline followed by CREATED. For "RWY
                    // CLSD\nCREATED: x" the index is 8 and only "RWY CLSD" remains; no match, or a
                    // match at index 0, leaves the text unchanged.
                    index = del.indexOf("\nCREATED");
                    if (index > 0)
                        del = del.substring(0, index);
                    break;
            }
            ((TextView)v.findViewById(R.id.message)).setText(del);
        }
        else
        {
            // Same trimming as above, applied to the message field.
            String del = notam.message;
            switch (meeageRemove)
            {
                case REMOVE_SOURCE:
                    int index = del.indexOf("\nSOURCE");
                    if (index > 0)
                        del = del.substring(0, index);
                    break;
                case REMOVE_CREATED:
                    index = del.indexOf("\nCREATED");
                    if (index > 0)
                        del = del.substring(0, index);
                    break;
            }
            ((TextView)v.findViewById(R.id.message)).setText(del);
        }
    }

    //////////////////////////////////////////////////////////
    // getCount
    //////////////////////////////////////////////////////////
    @Override
    public final int getCount()
    {
        return notamList.size();
    }

    //////////////////////////////////////////////////////////
    // getItemId
    //////////////////////////////////////////////////////////
    @Override
    public final long getItemId(int n)
    {
        // Every row reports the same id, 0.
        return 0;
    }

    //////////////////////////////////////////////////////////
    // getItem
    //////////////////////////////////////////////////////////
    @Override
    public final Object getItem(int n)
    {
        return notamList.get(n);
    }

    //////////////////////////////////////////////////////////
    // getView
    //////////////////////////////////////////////////////////
    @Override
    public final View getView(int pos, View v, ViewGroup parent)
    {
        synchronized (notamList)
        {
            NotamRow notamRow = notamList.get(pos);
            // A recycled view is reused as it is. A new view is inflated with no parent, and only
            // for NOTAM rows.
            if ((v == null) && (notamRow.rowType == NotamRow.ROW_NOTAM))
            {
                v = inflater.inflate(R.layout.row_notam, null);
            }

            // A row of any other type is returned without binding.
            if (notamRow.rowType == NotamRow.ROW_NOTAM)
                bindView(v, (Notam)notamRow.data);

            return v;
        }
    }

    //////////////////////////////////////////////////////////
    // getViewTypeCount
    //////////////////////////////////////////////////////////
    @Override
    public final int getViewTypeCount()
    {
        // The framework keeps recycled views per type using this count, so it must cover every
        // rowType that getItemViewType can return.
        return NotamRow.ROW_TYPE_COUNT;
    }

    //////////////////////////////////////////////////////////
    // getItemViewType
    //////////////////////////////////////////////////////////
    @Override
    public final int getItemViewType(int pos)
    {
        // rowType is returned as the view type; it must lie between 0 and getViewTypeCount() - 1,
        // which holds for ROW_NOTAM = 0.
        NotamRow notamRow = notamList.get(pos);
        return notamRow.rowType;
    }
}

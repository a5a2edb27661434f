/*
 * Lists stored airspaces in two levels, country codes first and then the airspaces of one country,
 * or a nearest list sorted by the current position; it also imports airspaces from OpenAir-style
 * text, ';' separated files and KML, and exports KML. Database and file work runs on worker
 * threads, each behind the shared mProgressDialog with screen orientation held, and reports back
 * through handlerProgress, whose code 2 or 7 message refreshes the view and releases the dialog
 * and orientation. mAirspaceList is the single list behind the adapter and is changed on the UI
 * thread, with worker threads posting their edits through runOnUiThread. Import readers build an
 * AirspaceItem line by line with the AddOpenAir helpers and store it through
 * SaveAirspaceFromImport. Export depends on OpenExportActivity storing the airspace ID and country
 * before the file chooser returns, because WriteXMLString reads those fields afterwards.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.LatLon;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class AirspaceList extends ListActivity
{
	// Members ********************************************************************************************
    private static final int EXPORT_ACTIVITY = 10102;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell the
     * import, export and edit returns apart. A return from the VHF list matches no case there, so
     * nothing follows it.
     */
    private static final int IMPORT_ACTIVITY = 10103;
    private static final int EDIT_ACTIVITY = 10106;
    private static final int VHF_ACTIVITY = 10105;
    /**
     * Together with the half-degree margin in AddOpenAirArc, this step turns a full circle into 37
     * points, 0 to 360 in tens.
     */
    private static final double ARC_STEP = 10.0;	// Arcs are division by steps at each 10 deg of rotation angle..
    /**
     * Style ids written as Style id attributes by WriteXMLString and referenced as "#id" from each
     * Placemark's styleUrl in SaveAirspaceToXML, so both places must use these same constants.
     */
    private static final String KML_PATTERN_STYLE = "pattern_style";
    private static final String KML_ZODAN_STYLE = "zodan_style";
    private static final String KML_ZONECONT_STYLE = "zonecont_style";
    
	/**
	 * Identifiers given to addMenuItem in onCreateCustomContextMenu and handed back through
	 * menuItemPressed to onContextMenuItemPressed, whose switch must list the same values.
	 */
	private static final int MENUITEM_DELETE = 10000;
	private static final int MENUITEM_VHF = 10001;
	private static final int MENUITEM_EXPORT = 10002;
	private static final int MENUITEM_EDIT = 10003;
	private static final int MENUITEM_DELETE_SEL = 10004;
	private static final int MENUITEM_SHOW_IN_MAP = 10005;
	private static final int MENUITEM_TAG = 10006;
	private static final int MENUITEM_INVERT_SELECTION = 10007;

    private String mFilterCountryCode = "";		// Only airspaces from this country will be shown if set.
    private int mDirectoryLevel = 0;			// 0 = country codes, 1 = inside directory
    /**
     * Trimmed text from the find box. It goes into every GetAirspaceCursor call, for the list and
     * for export alike, so an export covers only what the current search matches.
     */
    private String mSearchString = "";
    /**
     * Set by OpenExportActivity before the file chooser opens and read by WriteXMLString once the
     * chooser returns; -1 means no single airspace, so a whole country or everything is exported.
     */
    private long mAirspaceIDForExport = -1;
    private String mCountryCodeForExport = "";
    /**
     * Latest AbsListView scroll state from the scroll listener, where 0 is idle.
     * FillListBoxThread, GoBack and GoInsideDirecory do nothing while it is non-zero, and
     * EnableButtons disables the go-back button.
     */
    int mScrollState = 0;
    /**
     * Today as whole days since the Unix epoch in GMT, set in onCreate. The adapter compares each
     * row's mIssueDate with it, and the importers store issue dates in the same unit, taken from
     * the file's lastModified time.
     */
    int mCurrentDays = -1;
    /**
     * Created by notifyDataChanged on its first call. It is null until then, also in the new
     * instance that follows a configuration change.
     */
    AirspaceAdapter mAdapter = null;
    /**
     * Rows shown by the adapter, which holds this same list object. Change it on the UI thread and
     * then call notifyDataChanged; worker threads post their edits through runOnUiThread.
     */
    ArrayList<AirspaceItem> mAirspaceList = new ArrayList<AirspaceItem>();
    /**
     * Text from the NearestAirspacesIDsWhere intent extra, passed unchanged to
     * GetAirspaceNearestCursor while the list is in nearest mode.
     */
    String mAirspaceIDsWhere = "";
    /**
     * True when the activity was started with NearestAirspacesIDsWhere. FillListBox then queries
     * by that filter, measures each airspace against mNearestLatitude and mNearestLongitude, and
     * sorts with CompareAirspaceItem. GoBack clears it.
     */
    boolean mIsNearest = false;
    float mNearestLatitude = 0;
    float mNearestLongitude = 0;
    /**
     * Altitude values from the intent, passed to GetAirspaceBorderDistance. They stay at -1000000
     * when the list was not opened in nearest mode.
     */
    float mCurrAltitude = -1000000;
    float mCurrAGL = -1000000;
    float mCurrFL = -1000000;
    /**
     * Row index of the airspace opened in AirspaceEdit; UpdateAirspaceInListThread reloads only
     * that row when the edit returns.
     */
    private int mEditedAirspacePos = 0;
    /**
     * Touch listener on the list. It reports the swipe direction to onListItemClick and keeps the
     * count of selected rows, which decides whether the selection bar and the invert-selection
     * menu appear.
     */
    private SwipeDetector mSwipeDetector = new SwipeDetector();
    /**
     * Passed to every MessageDlg and CustomMenuDlg; nothing in this class sets it to anything but
     * false.
     */
    private boolean mHideUI = false;
    
    /**
     * Shared by all worker operations: each ...Thread method replaces it, and handlerProgress
     * changes its text, or dismisses it and sets it to null on a code 2 or 7 message.
     */
    ProgressDialog mProgressDialog;
    
    /**
     * Holder returned from onRetainNonConfigurationInstance and read back in onCreate, so a
     * rotation keeps the loaded rows, filters, nearest-mode inputs and selection without a
     * database reload. The list and swipe detector are handed over as the same objects.
     */
    class SavedState 
	{
		public String mFilterCountryCode = "";		// Only airspaces from this country will be shown if set.
		public int mDirectoryLevel = 0;
		private String mSearchString = "";		
	    String mAirspaceIDsWhere = "";
	    boolean mIsNearest = false;
	    float mNearestLatitude = 0;
	    float mNearestLongitude = 0;
	    float mCurrAltitude = -1000000;
	    float mCurrAGL = -1000000;
	    float mCurrFL = -1000000;
	    ArrayList<AirspaceItem> mAirspaceList = null;
	    SwipeDetector mSwipeDetector = null;
    }
	
	// Private Methods ************************************************************************************
    private void AddIOpenAirArcCoordinte(AirspaceItem iAirspae, LatLon iCenterPoint, double iAngle, double iDistance)
    {
    	// Projects one point at iAngle degrees and iDistance from the arc centre, appends it to
    	// the outline and widens the bounding box. The distance is what AddOpenAirArc received:
    	// metres after the NM conversion for DA and DC, or the GetDistanceBetween result for DB.
    	double mCoordinates[] = new double[2];
    	
    	NavigationEngine.GetCoord2FromCoord1AndBearing(iCenterPoint.mLatitude, iCenterPoint.mLongitude, iAngle, iDistance, mCoordinates);
    	LatLon mPoint = new LatLon();
    	// LatLon holds floats, so the doubles from NavigationEngine are narrowed here.
    	mPoint.mLatitude = (float) mCoordinates[0]; 
    	mPoint.mLongitude = (float) mCoordinates[1];
    	iAirspae.mOutlineList.add(mPoint);
    	CheckMinMax(iAirspae, mPoint);
    }
    
    /**
     * Turns an arc into outline points every ARC_STEP degrees from iBegAngle to iEndAngle in the
     * given direction and always ends on the exact end angle. It returns true in every case,
     * although its callers test the result.
     */
    private boolean AddOpenAirArc(AirspaceItem iAirspae, LatLon iCenterPoint, double iRadius, double iBegAngle, double iEndAngle, boolean iClockWise)
    {
    	// Negative bearings are moved into 0..360 once, so a start of -30 becomes 330. Values of
    	// 360 or more are not folded, which lets AddOpenAirDC pass 360 as the end of a full
    	// circle.
    	if (iBegAngle < 0)
    		iBegAngle += 360.0;
    	if (iEndAngle < 0)
    		iEndAngle += 360.0;
    	double mEndAngle = iEndAngle;
    	
    	if (iClockWise)
    	{
    		// Clockwise needs an end above the start. From 350 to 20 the end becomes 380; the loop
    		// adds 350, 360 and 370, stops because 380 is not below 379.5, and the call after the
    		// loop adds 380, which is 20 degrees. Equal start and end angles give just that single
    		// end point.
    		if (iBegAngle > mEndAngle)
    			mEndAngle += 360.0;
    		double mAngle;
    		// The loop stops half a degree short of the end, so a step that lands on or just
    		// before the end angle does not add a second point next to the one added after the
    		// loop. From 0 to 360 the points are 0, 10 ... 350 and then 360, which lies on top of
    		// the first.
    		for (mAngle = iBegAngle; mAngle < mEndAngle - 0.5; mAngle += ARC_STEP)
    			AddIOpenAirArcCoordinte(iAirspae, iCenterPoint, mAngle, iRadius);
    		AddIOpenAirArcCoordinte(iAirspae, iCenterPoint, mEndAngle, iRadius);
    	}
    	else
    	{
    		// Counter-clockwise mirrors this: the end must lie below the start, so from 20 to 350
    		// the end becomes -10 and the points are 20, 10, 0 and then -10.
    		if (iBegAngle < mEndAngle)
    			mEndAngle -= 360.0;
    		double mAngle;
    		for (mAngle = iBegAngle; mAngle > mEndAngle + 0.5; mAngle -= ARC_STEP)
    			AddIOpenAirArcCoordinte(iAirspae, iCenterPoint, mAngle, iRadius);
    		AddIOpenAirArcCoordinte(iAirspae, iCenterPoint, mEndAngle, iRadius);
    	}
    	return true;
    }
    
    /**
     * Handles a DP line by parsing the text after the keyword into one point. When
     * GetLatitudeLongitude cannot read it, nothing is added and false tells the caller to mark the
     * whole airspace as failed.
     */
    private boolean AddOpenAirCoordinate(AirspaceItem iAirspace, String iLineAfterDP)
    {
    	LatLon mPoint = GetLatitudeLongitude(iLineAfterDP);
    	if (mPoint == null)
    		return false;
    	iAirspace.mOutlineList.add(mPoint);
    	CheckMinMax(iAirspace, mPoint);
    	return true;
    }
    
    /**
     * DA line: radius in NM, start angle and end angle separated by commas, drawn around the
     * centre from the last V X= line. For '2.5,270,90' the radius is converted to metres and the
     * arc runs from 270 to 90 degrees. It fails when the centre is not valid (the readers reset it
     * at each AC), when there are not exactly three fields, or when a field is not a number.
     */
    private boolean AddOpenAirDA(AirspaceItem iAirspae, String iLineAfterDA, LatLon iCenterPoint, boolean iClockWise)
    {
    	if (!iCenterPoint.IsOK())
    		return false;
    	
    	String[] mArr = iLineAfterDA.split("[,]");
    	if (mArr.length != 3)
    		return false;
    	double mRadius, mBegAngle, mEndAngle;
    	try 
    	{
    		mRadius = Double.valueOf(mArr[0]);
    		mBegAngle = Double.valueOf(mArr[1]);
    		mEndAngle = Double.valueOf(mArr[2]);
    		mRadius *= 1851.6600341796875;	// convert from NM to meters.
    	}
    	catch(NumberFormatException e) 
    	{
    		e.printStackTrace();
    		return false;
    	}
    	
    	if (!AddOpenAirArc(iAirspae, iCenterPoint, mRadius, mBegAngle, mEndAngle, iClockWise))
    		return false;
    	return true;
    }
    
    /**
     * DB line: two points separated by a comma. The radius is the distance from the centre to the
     * first point and both angles are bearings from the centre, so the arc ends on the second
     * point's bearing at the first point's distance. A coordinate that itself contains a comma
     * breaks the two-field count.
     */
    private boolean AddOpenAirDB(AirspaceItem iAirspace, String iLineAfterDB, LatLon iCenterPoint, boolean iClockWise)
    {
    	if (!iCenterPoint.IsOK())
    		return false;
    	
    	String[] mArr = iLineAfterDB.split("[,]");
    	if (mArr.length != 2)
    		return false;
    	LatLon mPoint1 = GetLatitudeLongitude(mArr[0]);
    	LatLon mPoint2 = GetLatitudeLongitude(mArr[1]);
    	if (mPoint1 == null || mPoint2 == null)
    		return false;
    	double mRadius, mBegAngle, mEndAngle;
    	mRadius = NavigationEngine.GetDistanceBetween(iCenterPoint.mLatitude, iCenterPoint.mLongitude, mPoint1.mLatitude, mPoint1.mLongitude);
    	mBegAngle = NavigationEngine.GetBearingTo(iCenterPoint.mLatitude, iCenterPoint.mLongitude, mPoint1.mLatitude, mPoint1.mLongitude);
    	mEndAngle = NavigationEngine.GetBearingTo(iCenterPoint.mLatitude, iCenterPoint.mLongitude, mPoint2.mLatitude, mPoint2.mLongitude);

    	if (!AddOpenAirArc(iAirspace, iCenterPoint, mRadius, mBegAngle, mEndAngle, iClockWise))
    		return false;
    	return true;
    }
    
    /**
     * DC line: a full circle with the given radius in NM around the current centre, built as a
     * clockwise arc from 0 to 360 degrees.
     */
    private boolean AddOpenAirDC(AirspaceItem iAirspae, String iLineAfterDC, LatLon iCenterPoint)
    {
    	if (!iCenterPoint.IsOK())
    		return false;
    	
    	double mRadius;
    	try 
    	{
    		mRadius = Double.valueOf(iLineAfterDC);
    		mRadius *= 1851.6600341796875;	// convert from NM to meters.
    	}
    	catch(NumberFormatException e) 
    	{
    		e.printStackTrace();
    		return false;
    	}
    	
    	if (!AddOpenAirArc(iAirspae, iCenterPoint, mRadius, 0.0, 360.0, true))
    		return false;
    	return true;
    }
    
    /**
     * Keeps the airspace's bounding box in degrees. A bound of -1000000 counts as not yet set, so
     * the first point sets all four and later points only widen them; points at longitude 14.2 and
     * then 14.5 leave mMinLon 14.2 and mMaxLon 14.5.
     */
    private void CheckMinMax(AirspaceItem iAirspace, LatLon iPoint)
    {
    	if (iPoint.mLongitude < iAirspace.mMinLon || iAirspace.mMinLon == -1000000)
    		iAirspace.mMinLon = iPoint.mLongitude;
    	if (iPoint.mLongitude > iAirspace.mMaxLon || iAirspace.mMaxLon == -1000000)
    		iAirspace.mMaxLon = iPoint.mLongitude;
    	if (iPoint.mLatitude < iAirspace.mMinLat || iAirspace.mMinLat == -1000000)
    		iAirspace.mMinLat = iPoint.mLatitude;
    	if (iPoint.mLatitude > iAirspace.mMaxLat || iAirspace.mMaxLat == -1000000)
    		iAirspace.mMaxLat = iPoint.mLatitude;
    }
    
    /**
     * Keeps only the characters IsDigit accepts: 'FL 095' gives '095' and '1500ft AGL' gives
     * '1500'. A sign or decimal point is dropped as well, and text without digits gives an empty
     * string, which makes Float.valueOf throw in FillOpenAirAltitudes.
     */
    private String ClearString(String iString)
    {
    	String mString = "";
    	for (int i = 0; i < iString.length(); i++)
    	{
    		if (IsDigit(iString.charAt(i)))
    			mString += iString.charAt(i);
    	}
    	return mString;
    }

    /**
     * Sort order for the nearest list. Airspaces containing the position come first and among them
     * a smaller mAltitudePosition comes first; ties and all other airspaces then go by
     * mCurrPosDist, nearest first. Example: inside with position 1, inside with position 2, then
     * outside airspaces at distance 3 and 8.
     */
    private int CompareAirspaceItem(AirspaceItem obj1, AirspaceItem obj2)
    {
    	if (obj1.mIsInside && !obj2.mIsInside)
    		return -1;
    	if (!obj1.mIsInside && obj2.mIsInside)
    		return 1;
    	if (obj1.mIsInside && obj2.mIsInside)
    	{
    		if (obj1.mAltitudePosition < obj2.mAltitudePosition)
    			return -1;
    		if (obj1.mAltitudePosition > obj2.mAltitudePosition)
    			return 1;
    	}
    	
    	if (obj1.mCurrPosDist < obj2.mCurrPosDist)
    		return -1;
    	if (obj1.mCurrPosDist > obj2.mCurrPosDist)
    		return 1;
		return 0;
    }
    
    /**
     * Builds the KML description text, lines separated by CRLF, from the altitude strings, country
     * code, class text and AIRAC cycle. The layout depends on mType, and types with no case here
     * give an empty string.
     */
    private String CreateDescription(AirspaceItem iAirspace)
    {
    	String mTop = AirspaceItem.GetAltitudeStringForExport(iAirspace.mTop, iAirspace.mTopType, 0, false);
    	String mBottom = AirspaceItem.GetAltitudeStringForExport(iAirspace.mBottom, iAirspace.mBottomType, 0, false);
    	// Under type 7 the ' MSL' is removed again below, so there the bottom reads just GND.
    	if (mBottom.equalsIgnoreCase("GND"))
    		mBottom = "GND MSL";
    	String mDescription = "";
    	
    	switch (iAirspace.mType)
        {
        	case 1:
        		mDescription = 
        			iAirspace.mCode + " " + iAirspace.mName + 				"\r\n" + 
        			mTop + 													"\r\n" + 
        			mBottom + 												"\r\n" + 
        			iAirspace.mCountryCode + 								"\r\n" + 
        			AirspaceItem.GetZodanClassString(iAirspace.mClass) + 	"\r\n" + 
        			NavItem.GetAiracCycleFromIssueDate(iAirspace.mIssueDate);        		
        		break;
        	case 2:
        		mDescription = 
        			iAirspace.mCode + 										"\r\n" + 
        			mTop + 													"\r\n" + 
        			mBottom + 												"\r\n" + 
        			iAirspace.mCountryCode + 								"\r\n" + 
        			AirspaceItem.GetZoneControlleClassStringForXML(iAirspace.mClass) + "\r\n" + 
        			NavItem.GetAiracCycleFromIssueDate(iAirspace.mIssueDate);        		
        		break;
        	case 3:
        		mDescription =
        			iAirspace.mCode +  										"\r\n" + 
        			mTop + 													"\r\n" + 
        			mBottom + 												"\r\n" + 
        			iAirspace.mCountryCode + 								"\r\n" + 
        			AirspaceItem.getPatternXmlClassString(iAirspace.mClass) + 
        			"\r\n" + 
        			NavItem.GetAiracCycleFromIssueDate(iAirspace.mIssueDate);
        		break;
        	// Type 4 adds two lines after the AIRAC cycle, the squawk and the VHF code, which
        	// ImportTMZ1 fills from its name lines.
        	case 4:
        		mDescription = 
        			iAirspace.mCode + 	"\r\n" + 
        			mTop + 				"\r\n" + 
        			mBottom + 			"\r\n" + 
        			iAirspace.mCountryCode + "\r\n" + 
        			AirspaceItem.GetTMZClassString(iAirspace.mClass) + 	"\r\n" + 
        			NavItem.GetAiracCycleFromIssueDate(iAirspace.mIssueDate) + 
        			"\r\n" + iAirspace.mSquawk +
        			"\r\n" + iAirspace.mVHFCode;        		
        		break;
            // Type 6 starts with an empty line where the other types put the code.
            case 6:
            	mDescription =        			
        			"\r\n" + 
        			mTop+ 				"\r\n" + 
        			mBottom + 			"\r\n" + 
        			iAirspace.mCountryCode + "\r\n" + 
        			AirspaceItem.GetParkClassString(iAirspace.mClass) + 	"\r\n" + 
        			NavItem.GetAiracCycleFromIssueDate(iAirspace.mIssueDate);
            	break;
            // Type 7 drops every ' MSL' from both altitude strings and ends with the fixed word
            // FIS in place of country, class and cycle.
            case 7:
            	mTop = mTop.replaceAll(" MSL", ""); 
            	mBottom = mBottom.replaceAll(" MSL", ""); 
            	mDescription =
                		iAirspace.mCode + 								"\r\n" + 
                		mTop + 											"\r\n" + 
                		mBottom + 										"\r\n" + 
                		iAirspace.mVHFCode + 							"\r\n" + 
                		"FIS";
            	break;
            // Type 8 puts the VHF code on the second line, before the altitudes.
            case 8:
            	mDescription =
            		iAirspace.mCode +									"\r\n" +
            		iAirspace.mVHFCode +								"\r\n" + 
            		mTop +												"\r\n" + 
            		mBottom +											"\r\n" + 
            		iAirspace.mCountryCode +							"\r\n" + 
            		AirspaceItem.GetParaClassString(iAirspace.mClass) +	"\r\n" + 
            		NavItem.GetAiracCycleFromIssueDate(iAirspace.mIssueDate);
            	break;
            case 10:
            	mDescription = iAirspace.mCode + 								"\r\n" +
            		 mTop +                                                     "\r\n" +
            		 mBottom +                                                  "\r\n" +
            		 iAirspace.mCountryCode +                                   "\r\n" +
            		 AirspaceItem.GetARAClassString(iAirspace.mClass) +         "\r\n" +
            		 NavItem.GetAiracCycleFromIssueDate(iAirspace.mIssueDate);
        		break;
        	default:
        		break;
        }
    	return mDescription;
    }

    /**
     * Deletes what row iPos stands for: at country level every airspace with that country code,
     * inside a country the single airspace by ID. Returns the count from the database, or -1 for
     * any other level. iPos must still index the matching row of mAirspaceList.
     */
    private int DeleteItem(FIFDatabase iDatabase, int iPos)
    {
    	AirspaceItem mAirspace = mAirspaceList.get(iPos);
		switch(mDirectoryLevel)
		{
			case 0:
				return iDatabase.DeleteAllAirspacesInCountry(mAirspace.mCountryCode, true);
			case 1:
				return iDatabase.DeleteAirspace(mAirspace.mID, true);
		}
		return -1;
    }

    /**
     * Runs DeleteItem on a worker thread behind a progress dialog. The row leaves the list only
     * when at least one item was deleted; the toast always reports the count, 0 included, and the
     * final code 2 message closes the dialog and releases the orientation.
     */
    private void DeleteItemThread(final int pos)
    {
    	FIFActivity.FixCurrentOrientation(this);
    	mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true);
    	Thread mThread = new Thread()
    	{
    		public void run()
    		{
    			FIFDatabase mDatabase = new FIFDatabase();
    			if (mDatabase.Open(true, null))
    			{
    				int mNum = DeleteItem(mDatabase, pos);
    				mDatabase.Close();
    				String mMessage = getString(R.string.dialogs_Deleted) + " 0 " + getString(R.string.dialogs_Items);
    				if (mNum > 0)
    				{
    					mMessage = getString(R.string.dialogs_Deleted) + " " + mNum + " " + getString(R.string.dialogs_Items);
    					removeItemOnUiThread(pos);
    				}
    				// Code 3 shows the text as a toast; code 47 shows the string resource passed
    				// as the second argument.
    				Tools.SendMessage(3, 0, handlerProgress, mMessage);
    			}
				else
		    		Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
    			Tools.SendMessage(2, 0, handlerProgress, "");		    	
    		}
    	};    	
    	mThread.start();
    }
    
    /**
     * Deletes every row with mSelected equal to 1, walking from the end. Removals are posted to
     * the UI thread in falling index order, so each queued index still names the right row when
     * the earlier-posted removals run. On the first failed delete it reports an error and returns
     * the count so far; -1 means the database did not open.
     */
    private int DeleteSelectedItem()
    {
        FIFDatabase mDatabase = new FIFDatabase();
	    if (!mDatabase.Open(true, null))
	    {
    		Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
	    	return -1;
	    }
	    
	    int mDeleteNum = 0;
	    for(int i = mAirspaceList.size() - 1; i >= 0; i--)
	    {
	    	AirspaceItem mAirspace = mAirspaceList.get(i);
	    	if (mAirspace.mSelected == 1)
	    	{
	    		int mNum = DeleteItem(mDatabase, i);
	    		if (mNum < 0)
	    		{
		    		Tools.SendMessage(47, R.string.dialogs_ErrorDeleting, handlerProgress, "");
		    		mDatabase.Close();
		    		return mDeleteNum;
	    		}
	    		else
	    		{
	    			mDeleteNum++;
	    			// The selection count drops with each deleted row, so displayBottomMenu hides
	    			// the selection bar once none remain.
	    			mSwipeDetector.DecreaseSelectedNum();
	    			removeItemOnUiThread(i);
	    		}
	    	}
	    }
	    mDatabase.Close();
	    return mDeleteNum;
    }

    /**
     * Posts the removal so that mAirspaceList and the adapter change only on the UI thread.
     */
    private void removeItemOnUiThread(final int iPos)
    {
    	runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			mAirspaceList.remove(iPos);
    			notifyDataChanged();
    		}
    	});
    }

    /**
     * A result of 0 or less shows an error toast here; when the database failed to open or a
     * delete failed, DeleteSelectedItem has already sent its own message as well.
     */
    private void DeleteSelectedItemThread()
    {
    	FIFActivity.FixCurrentOrientation(this);
    	mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true);
    	Thread mThread = new Thread()
    	{
    		public void run()
    		{
    			int mNum = DeleteSelectedItem();
    			if (mNum <= 0)
    	    		Tools.SendMessage(47, R.string.dialogs_ErrorDeleting, handlerProgress, "");
    			Tools.SendMessage(2, 0, handlerProgress, "");		    	
    		}
    	};    	
    	mThread.start();
    }

    /**
     * Asks for confirmation before deleting the selected rows; the text switches to a counted
     * message when more than one row is selected. Cancel does nothing.
     */
    private void DeleteSelectedItems()
    {
    	String mMsg = getResources().getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
    	if (mSwipeDetector.GetSelectedNum() > 1)
    		mMsg = getResources().getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + mSwipeDetector.GetSelectedNum() + " " + getResources().getString(R.string.dialogs_SelectedItems) + "?";
	    MessageDlg mDlg = new MessageDlg(AirspaceList.this, new MessageDlg.CancelListener()
		{
			public void cancelPressed()
			{ }
		},
		new MessageDlg.OKListener()
		{
			public void okPressed(String iText)
			{
			    DeleteSelectedItemThread();
			}
		}, mHideUI);
		mDlg.setTitle(R.string.dialogs_Delete);
		mDlg.setMessage(mMsg);
		mDlg.setTitleIcon(R.drawable.stop);
		if (!isFinishing())
			mDlg.show();
    }

    /**
     * Opens the target file, replacing any earlier content, and writes the KML through
     * WriteXMLString. Failing to open the file, the database or the final close each produce their
     * own toast, and nothing is written when the file cannot be opened.
     */
    private void ExportAirspaces(String iDirectory, String iFileName, int iFileType)
    {
    	File mFile = new File(FileOpenActivity.GetPath(iDirectory, iFileName, iFileType));
    	FileOutputStream mFileOutputStream = null;
		try 
		{
			mFileOutputStream = new FileOutputStream(mFile, false);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
			return;
		}
        try 
        {
	        FIFDatabase mDatabase = new FIFDatabase();
		    if (mDatabase.Open(true, null))
		    {
			    WriteXMLString(mDatabase, iFileType, mFileOutputStream);
		    }
		    else
	    		Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
	        
	        mFileOutputStream.close();
        } 
        catch(IOException e) 
        {
        	e.printStackTrace();
    		Tools.SendMessage(47, R.string.dialogs_FileWriteError, handlerProgress, "");
        }
    }     
    
    /**
     * Runs ExportAirspaces on a worker thread behind a progress dialog; the code 2 message
     * afterwards closes the dialog and releases the orientation.
     */
    private void ExportAirspacesThread(final String iDirectory, final String iFileName, final int iFileType)
    {
    	FIFActivity.FixCurrentOrientation(this);
    	mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
    	Thread mThread = new Thread()
    	{
    		public void run()
    		{
    			ExportAirspaces(iDirectory, iFileName, iFileType);
    			Tools.SendMessage(2, 0, handlerProgress, "");		    	
    		}
    	};    	
    	mThread.start();
    }
    
    /**
     * Reloads mAirspaceList from the database and clears the selection count. It runs on a worker
     * thread, so the new rows are handed to the list and the adapter on the UI thread.
     */
    private void FillListBox()
    {
    	final ArrayList<AirspaceItem> mNewList = new ArrayList<AirspaceItem>();
    	// The selection count restarts at zero because every row is rebuilt from the database.
    	mSwipeDetector.ResetSelectedNum();

    	boolean mGetNearest = false;
        FIFDatabase mDatabase = new FIFDatabase();
	    if (!mDatabase.OpenForReadOnly())
		{
    		// When the database cannot open, the current rows stay as they are.
    		Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
	    	return;
		}
	    Cursor mCursor = null;
	    // Nearest mode applies only inside the airspace level; at country level the normal query
	    // runs with the country filter and the search text.
	    if (mIsNearest && mDirectoryLevel == 1)
	    {
            mCursor = mDatabase.GetAirspaceNearestCursor(mAirspaceIDsWhere);
            mGetNearest = true;
	    }
	    else
            mCursor = mDatabase.GetAirspaceCursor(mFilterCountryCode, mSearchString);
	    if (mCursor != null)
	    {
		    mCursor.moveToFirst();
	        while (!mCursor.isAfterLast()) 
	        {
	        	AirspaceItem mAirspaceItem = new AirspaceItem();
		    	mDatabase.FillAirspaceItem(mAirspaceItem, mCursor, false);

		    	// Each row also gets its VHF text, which the adapter shows when it is not empty.
		    	mAirspaceItem.mVHF = mDatabase.getVHFsToAirspaceInfo(mAirspaceItem.mName, mAirspaceItem.mCountryCode, 
		    			mAirspaceItem.mCode, mAirspaceItem.mVHFCode, mAirspaceItem.mClass, mAirspaceItem.mType);
		    	
		    	// Country names are looked up only at country level, where the adapter shows them
		    	// next to the code.
		    	if (mDirectoryLevel == 0)
		    		mAirspaceItem.mCountryName = mDatabase.GetCountryNameFromCode(mAirspaceItem.mCountryCode);
		    	// In nearest mode each row gets the distance and inside/altitude fields from
		    	// GetAirspaceBorderDistance, which CompareAirspaceItem sorts on.
		    	if (mGetNearest)
		    		mDatabase.GetAirspaceBorderDistance(mAirspaceItem, 
		    			mNearestLatitude, mNearestLongitude, mCurrAltitude, mCurrAGL, mCurrFL);
		    	
		    	mNewList.add(mAirspaceItem);		
		    	
		        mCursor.moveToNext();
	        }
		    mCursor.close();
	    }
	    mDatabase.Close();
	    // The rows were gathered into mNewList off the UI thread; clearing, refilling and sorting
	    // the shared list happen in one runnable on the UI thread, so the adapter is never shown a
	    // half-filled or unsorted list.
	    final boolean mSort = mGetNearest;
	    runOnUiThread(new Runnable()
	    {
	    	public void run()
	    	{
	    		mAirspaceList.clear();
	    		mAirspaceList.addAll(mNewList);
	    		if (mSort)
	    			SortArray();
	    		notifyDataChanged();
	    	}
	    });
    }

    /**
     * Reloads the list on a worker thread behind a progress dialog, with orientation held until
     * handlerProgress handles the code 2 message, which also refreshes the heading and buttons.
     * Nothing happens while the list is scrolling.
     */
    private void FillListBoxThread()
    {
    	if (mScrollState != 0)
    		return;
    	FIFActivity.FixCurrentOrientation(this);
    	mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
    	Thread mThread = new Thread()
    	{
    		public void run()
    		{
    			try 
    			{
    				Thread.sleep(50);	// Wait for activity to load.
    			} 
    			catch (InterruptedException e) 
    			{ }
    			FillListBox();
    			Tools.SendMessage(2, 0, handlerProgress, "");		    	
    		}
    	};    	
    	mThread.start();
    }

    /**
     * Parses an OpenAir altitude text into a value and a type and stores it as top or bottom. The
     * tests run in order: a first word GND or SFC gives type 1 with -100000, UNL anywhere gives
     * type 1 with 1000000, AGL or GND anywhere gives type 3, FL gives type 2, anything else type
     * 1. 'FL 65' gives type 2 and 65, '1000ft AGL' type 3 and 1000, '3500ft MSL' type 1 and 3500.
     */
    private boolean FillOpenAirAltitudes(AirspaceItem iAirspace, String iLineAfterAH, boolean iIsTop)
    {
    	String[] mArr = iLineAfterAH.split("[ ]+");
    	if (mArr.length < 1)
    		return false;
    	float mValue;
    	int mType;
    	try
    	{
    		if (mArr[0].equalsIgnoreCase("GND") || mArr[0].equalsIgnoreCase("SFC"))
    		{
    			mType = 1;
    			mValue = -100000f;
    		}
    		else
        	if (iLineAfterAH.toUpperCase().contains("UNL"))
        	{
        		mType = 1;
        		mValue = 1000000;
        	}
        	else
        	if (iLineAfterAH.toUpperCase().contains("AGL") || iLineAfterAH.toUpperCase().contains("GND"))
        	{
        		mType = 3;
        		mValue = Float.valueOf(ClearString(iLineAfterAH));
        	}
        	else
        	if (iLineAfterAH.toUpperCase().contains("FL"))
        	{
        		mType = 2;
        		mValue = Float.valueOf(ClearString(iLineAfterAH));
        	}
    		else
    		{
        		mType = 1;
        		mValue = Float.valueOf(ClearString(iLineAfterAH));
    		}
    	}
    	catch(NumberFormatException e) 
    	{
    		// A text without digits, such as a keyword not handled above, ends here and leaves the
    		// stored altitude as it was; the import callers ignore the false result.
    		e.printStackTrace();
    		return false;
    	}
    	if (iIsTop)
    	{
    		iAirspace.mTop = mValue;
    		iAirspace.mTopType = mType;
    	}
    	else
    	{
    		iAirspace.mBottom = mValue;
    		iAirspace.mBottomType = mType;
    	}
    	return true;
    }
    
    /**
     * Writes the outline as KML coordinates: 'lon,lat' pairs joined by single spaces, longitude
     * first, as TranslateCoordinates expects when reading them back. An empty outline gives an
     * empty string.
     */
    private String GetCoordinatesString(AirspaceItem iAirspace)
    {
    	String mCoord = "";
    	for (int i = 0; i < iAirspace.mOutlineList.size(); i++)
    	{
    		LatLon mPoint = iAirspace.mOutlineList.get(i);
    		mCoord += mPoint.mLongitude + "," + mPoint.mLatitude;
    		if (i < iAirspace.mOutlineList.size() - 1)
    			mCoord += " ";
    	}
    	return mCoord;
    }

    /**
     * Splits a coordinate pair after the first N or S, in either case, so the latitude part keeps
     * its hemisphere letter. '50:05:30 N 014:25:00 E' becomes '50:05:30 N' and '014:25:00 E', each
     * read by TranslateCoordinate. Returns null when there is no N or S or when the point fails
     * IsOK.
     */
    private LatLon GetLatitudeLongitude(final String iLatLonString)
    {
    	int mIndex = -1;
    	
    	// Search for N or S.
		for (int i = 0; i < iLatLonString.length(); i++)
		{
			if (iLatLonString.toUpperCase().charAt(i) == 'N' || iLatLonString.toUpperCase().charAt(i) == 'S')
			{
				mIndex = i + 1;
				break;
			}
		}
		if (mIndex == -1)
			return null;
		
		String mLatString = iLatLonString.substring(0, mIndex);
		mLatString = mLatString.trim();
    	String mLonString = iLatLonString.substring(mIndex, iLatLonString.length());
    	mLonString = mLonString.trim();
		
		LatLon mPoint = new LatLon();
		mPoint.mLatitude = TranslateCoordinate(mLatString);
		mPoint.mLongitude = TranslateCoordinate(mLonString);
		if (!mPoint.IsOK())
			return null;
		return mPoint;
    }
    
    /**
     * Type 1 airspaces are exported under their code, all others under their name.
     */
    private String GetNameForExport(AirspaceItem iAirspace)
    {
    	if (iAirspace.mType == 1)
    		return iAirspace.mCode;
    	else
    		return iAirspace.mName;
    }
    
    /**
     * Cuts everything from the first '*' and trims, so '* comment' becomes empty and 'AN Foo *
     * note' becomes 'AN Foo'. A '*' inside a name ends the line there as well.
     */
    private String GetNoCommentString(String iString)		// Typically used for OpenAir files.
    {
		int mPos = iString.indexOf('*');
		if (mPos == -1)
			return iString.trim();
		else
		{
			String sTmp = iString.substring(0, mPos);
			sTmp = sTmp.trim();
			return sTmp;
		}   		
    }
    
    /**
     * Returns from a country to the country list and also ends nearest mode. Does nothing at
     * country level or while the list scrolls.
     */
    private void GoBack()
    {
    	if (mScrollState != 0)
    		return;
    	
    	switch (mDirectoryLevel)
    	{
			case 1:
				mIsNearest = false;
				mDirectoryLevel = 0;
				mFilterCountryCode = "";
				FillListBoxThread();
				break;
    	}
    }
    
    /**
     * Enters one country from the country list; its code becomes the filter for the next
     * FillListBox. Works only at level 0 and while the list is idle.
     */
    private void GoInsideDirecory(String iName)
    {
    	if (mScrollState != 0)
    		return;
    	
    	switch (mDirectoryLevel)
    	{
			case 0:
				mDirectoryLevel = 1;
				mFilterCountryCode = iName;
				FillListBoxThread();
				break;
    	}
    }
    
    /**
     * Reads a file whose lines hold code, country code, latitude, longitude and name separated by
     * ';', and stores each as a circle of fixed radius with type 2, class 8, a bottom of -100000
     * and a top of 4000, both type 1. That bottom equals what FillOpenAirAltitudes stores for GND.
     * Returns how many were saved.
     */
    private int ImportATZ(FIFDatabase iDatabase, String iImportDirectory, String iImportFileName, boolean iOverwrite)
    {
        File mFile = new File(iImportDirectory + "/" + iImportFileName);
        LatLon mCurrPoint = new LatLon();
        mCurrPoint.SetNoneValue();
        int mImportedNum = 0;

		iDatabase.Close();		// Close for score in Import.
        // Every reader reopens the database this way, with false as first argument, before it
        // starts writing.
        iDatabase.Open(false, null);
        if (mFile.exists())
        {
    		long mTime = mFile.lastModified();	// Millisecods.
        	// Whole days since the Unix epoch from the file's modification time; every airspace
        	// from this file gets it as issue date, comparable with mCurrentDays.
        	int mCurrentDays = (int) (mTime / 86400000L);
            try 
            {
                InputStream mInputStream = new FileInputStream(mFile);
                InputStreamReader mInputStreamReader = new InputStreamReader(mInputStream);
                BufferedReader mBufferedreader = new BufferedReader(mInputStreamReader);
                
                // Read lines.
                while (true)
                {
                	String mLine = mBufferedreader.readLine();
                	if (mLine == null)
                		break;
                	
            		// A line with fewer than five fields, an empty line included, or a latitude or
            		// longitude that is not a number throws a RuntimeException. It is not caught
            		// here, so it ends the import in ImportFileThread with an import error toast,
            		// while airspaces saved before it stay stored.
            		String[] mArr = mLine.split("[;]");
            		AirspaceItem mAirspace = new AirspaceItem();
            		mAirspace.mCode = mArr[0];
            		mAirspace.mCountryCode = mArr[1];
            		mAirspace.mName = mArr[4];
            		mAirspace.mClass = 8;
            		mAirspace.mType = 2;
            		mAirspace.mBottomType = 1;
            		mAirspace.mBottom = -100000f;
            		mAirspace.mTopType = 1;
            		mAirspace.mTop = 4000f;
    				mAirspace.mIssueType = 1;
    				mAirspace.mIssueDate = mCurrentDays;
            		mCurrPoint.mLatitude = Float.valueOf(mArr[2]);
            		mCurrPoint.mLongitude = Float.valueOf(mArr[3]);

            		// AddOpenAirArc returns true in every case, so each parsed line reaches
            		// SaveAirspaceFromImport, which still skips a duplicate unless overwriting.
            		if (AddOpenAirArc(mAirspace, mCurrPoint, 5556.0, 0, 360, true))
            			mImportedNum += SaveAirspaceFromImport(iDatabase, mAirspace, iOverwrite);            			
                } 
                mInputStream.close();                            
            }
            catch (FileNotFoundException e)
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
            }
            catch (IOException e) 
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
            }
        }
        else
    		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
        return mImportedNum;
    }    

    /**
     * Chooses the reader by extension and, for .txt, by exact file name; any other .txt name goes
     * to the general OpenAir reader. Files with other extensions are ignored without any dialog.
     * After an import the airspace indexes are dropped and rebuilt and the list reloads, all on
     * the same worker thread.
     */
    private void ImportFileThread(final String iImportDirectory, final String iImportFileName, final boolean iOverwrite, final String iOpenAirCountry)
    {
    	if (iImportFileName.toLowerCase().endsWith(".gia") || 
    		iImportFileName.toLowerCase().endsWith(".kml") ||
    		iImportFileName.toLowerCase().endsWith(".csv") ||
    		iImportFileName.toLowerCase().endsWith(".txt"))
    	{
        	FIFActivity.FixCurrentOrientation(this);
        	mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Importing), getString(R.string.dialogs_PleaseWait), true);
        	Thread mThread = new Thread()
        	{
        		public void run()
        		{
        			try 
        			{
        		        FIFDatabase mDatabase = new FIFDatabase();
        			    if (mDatabase.Open(true, null))
        			    {
        			        int mNum = 0;
        			        if (iImportFileName.toLowerCase().endsWith(".gia") ||
        			        	iImportFileName.toLowerCase().endsWith(".kml"))
        			    		mNum = ImportXMLAirspace(mDatabase, iImportDirectory, iImportFileName, iOverwrite, iOpenAirCountry);
        			    	else
        			    		if (iImportFileName.toLowerCase().endsWith(".txt"))
        			    	{
            			    	// File names are compared exactly, letter case included.
            			    	if (iImportFileName.equals("PatternsUTF.txt"))
            						mNum = ImportOpenAirPatterns(mDatabase, iImportDirectory, iImportFileName, iOverwrite, iOpenAirCountry);
            			    	else
            			    	if (iImportFileName.equals("PlatzrundenANP.txt"))
            						mNum = importOpenAirPatternsANP(mDatabase, iImportDirectory, iImportFileName, iOverwrite, iOpenAirCountry);
            			    	else
            			    	if (iImportFileName.equals("TmzUTF.txt"))
            			    		mNum = ImportTMZ(mDatabase, iImportDirectory, iImportFileName, iOverwrite, iOpenAirCountry);
            			    	else
            			    	if (iImportFileName.equals("TmzUTF1.txt"))
            			    		mNum = ImportTMZ1(mDatabase, iImportDirectory, iImportFileName, iOverwrite, iOpenAirCountry);
            			    	else
            			    	if (iImportFileName.equals("RmzUTF.txt"))
            			    		mNum = ImportRMZ(mDatabase, iImportDirectory, iImportFileName, iOverwrite, iOpenAirCountry);
            			    	else
            			    	if (iImportFileName.equals("parksUTF.txt"))
            			    		mNum = ImportParks(mDatabase, iImportDirectory, iImportFileName, iOverwrite, iOpenAirCountry);
            			    	else
            			    	if (iImportFileName.equals("paraUTF.txt"))
            			    		mNum = ImportPara(mDatabase, iImportDirectory, iImportFileName, iOverwrite, iOpenAirCountry);
            			    	else
            			    		mNum = ImportOpenAir(mDatabase, iImportDirectory, iImportFileName, iOverwrite, iOpenAirCountry);
        			    	}
        			    	else
        			    		if (iImportFileName.toLowerCase().endsWith(".csv"))
        			    			mNum = ImportATZ(mDatabase, iImportDirectory, iImportFileName, iOverwrite);
        				    
        			    	// Code 4 changes the progress dialog text while the indexes are
        			    	// rebuilt.
        			    	Tools.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_RebuildingIndexes));
        			        mDatabase.DropAirspaceCoordIndexes();
        			        mDatabase.CreateAirspaceCoordIndexes();
        			        mDatabase.DropMainAirspacesIndexes();
        			        mDatabase.CreateMainAirspacesIndexes();

        			        Tools.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_Imported) + " " + mNum + " " + getString(R.string.dialogs_Items));
        			        // FillListBox is called directly because this already is a worker
        			        // thread; it posts the new rows to the UI thread itself.
        			        FillListBox();
        			    }
        			    else
        		    		Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
        			}
        			catch (IOException e) 
        			{
        				e.printStackTrace();
        				Tools.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
        			} 
        			catch (XmlPullParserException e) 
        			{
        				e.printStackTrace();
        				Tools.SendMessage(47, R.string.dialogs_ImportError, handlerProgress, "");
        			}
        			catch (RuntimeException e)
        			{
        				e.printStackTrace();
        				Tools.SendMessage(47, R.string.dialogs_ImportError, handlerProgress, "");
        			}
    				Tools.SendMessage(2, 0, handlerProgress, "");		    	
        		}
        	};    	
        	mThread.start();
    	}    	
    }

    /**
     * Accepts only the ASCII digits 0 to 9, unlike Character.isDigit, which also accepts digits of
     * other scripts.
     */
    private boolean IsDigit(char c)
    {
    	switch(c)
    	{
    		case '0':
    		case '1':
    		case '2':
    		case '3':
    		case '4':
    		case '5':
    		case '6':
    		case '7':
    		case '8':
    		case '9':
        		return true;
        }
    	return false;
    }
    
    private void OpenEditActivity(int iPos, long iID)
    {
    	// The position is kept so that onActivityResult can refresh just this row after the edit.
    	mEditedAirspacePos = iPos;
		// Generate and start the new activity.
		Intent  mIntent = new Intent(this, AirspaceEdit.class);
		mIntent.putExtra("AirspaceID", iID);
		startActivityForResult(mIntent, EDIT_ACTIVITY);
    }

    /**
     * The ID and country are stored before the chooser opens because the export runs only when
     * onActivityResult sees EXPORT_ACTIVITY, and WriteXMLString reads them then. Type 4 here and
     * Type 5 in OpenImportActivity tell FileOpenActivity which mode to use.
     */
    private void OpenExportActivity(long iID, String iCountryCode)
    {
		Intent  mIntent = new Intent(this, FileOpenActivity.class);
		mAirspaceIDForExport = iID;
		mCountryCodeForExport = iCountryCode;
		mIntent.putExtra("Type", 4);
		startActivityForResult(mIntent, EXPORT_ACTIVITY);
    }
    
    private void OpenImportActivity()
    {
		Intent  mIntent = new Intent(this, FileOpenActivity.class);
		mIntent.putExtra("Type", 5);
		startActivityForResult(mIntent, IMPORT_ACTIVITY);
    }

    /**
     * Returns 1 when the airspace was written and 0 otherwise. RemoveNearPoints runs first, so an
     * outline that falls below three points is skipped. An existing airspace with the same
     * country, name, top and bottom is replaced only when iOverwrite is set, otherwise the new one
     * is skipped; a failed delete leaves the old one in place.
     */
    private int SaveAirspaceFromImport(FIFDatabase iDatabase, AirspaceItem iAirspace, boolean iOverwrite)
    {
    	int mImported = 0;
    	
    	iAirspace.RemoveNearPoints();
    	if (iAirspace.mOutlineList.size() < 3)
    		return mImported;
    	
    	long mExistID = iDatabase.GetAirspaceID(iAirspace.mCountryCode, iAirspace.mName, iAirspace.mTop, iAirspace.mBottom);
    	if (mExistID >= 0)
    	{
    		if (iOverwrite)
    		{
        		if (iDatabase.DeleteAirspace(mExistID, true) < 0)
        			return mImported;
        		mImported = 1;
        		
        		if (!iDatabase.InsertAirspaceToTable(iAirspace, true))
        			mImported = 0;
    		}
    	}
    	else
    	{
    		mImported = 1;
    		
    		if (!iDatabase.InsertAirspaceToTable(iAirspace, true))
    			mImported = 0;
    	}
    	
    	return mImported;
    }
    
    private boolean SaveAirspaceToXML(FIFDatabase iDatabase, XmlSerializer serializer, long iAirspaceID, int iExportType)
    {
        // Loads the airspace by ID and writes it; serializer exceptions are printed and turned
        // into false, as is an ID that returns no airspace.
        AirspaceItem mAirspaceItem = iDatabase.GetAirspaceFromID(iAirspaceID, true);
        if (mAirspaceItem != null)
        { 
			try 
			{
				return SaveAirspaceToXML(iDatabase, serializer, mAirspaceItem, iExportType); 
			}
			catch (IllegalArgumentException e) 
			{
				e.printStackTrace();
				return false;
			}
			catch (IllegalStateException e) 
			{
				e.printStackTrace();
				return false;
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				return false;
			}	
        }        
        return false;
    }
    
    /**
     * Writes one KML Placemark: name, description, visibility, a style reference and a
     * ground-clamped LineString of the outline. Airspaces whose mIssueType IsExportAllowed rejects
     * are skipped and give false.
     */
    private boolean SaveAirspaceToXML(FIFDatabase iDatabase, XmlSerializer serializer, AirspaceItem iAirspaceItem, int iExportType) throws IllegalArgumentException, IllegalStateException, IOException
    {
    	if (!FIFActivity.IsExportAllowed(iAirspaceItem.mIssueType))
    		return false;
    	
    	serializer.startTag("", "Placemark");
        serializer.startTag("", "name");
        serializer.text(GetNameForExport(iAirspaceItem));
        serializer.endTag("", "name");
        serializer.startTag("", "description");
        serializer.text(CreateDescription(iAirspaceItem));
        serializer.endTag("", "description");
    	serializer.startTag("", "visibility");
        serializer.text("1");
        serializer.endTag("", "visibility");
        // Export type 8 adds elements that ImportXMLAirspace reads back by tag name, so code,
        // colour, class, type, bounds, altitudes and issue data survive a round trip through a
        // file.
        if (iExportType == 8)
        {
        	serializer.startTag("", "code");
            serializer.text(iAirspaceItem.mCode);
            serializer.endTag("", "code");
        	serializer.startTag("", "countryCode");
            serializer.text(iAirspaceItem.mCountryCode);
            serializer.endTag("", "countryCode");
    		serializer.startTag("", "color");
        	serializer.text(iAirspaceItem.mColor);
            serializer.endTag("", "color");
    		serializer.startTag("", "display");
        	serializer.text("" + iAirspaceItem.mDisplay);
            serializer.endTag("", "display");
    		serializer.startTag("", "class");
        	serializer.text("" + iAirspaceItem.mClass);
            serializer.endTag("", "class");
    		serializer.startTag("", "type");
        	serializer.text("" + iAirspaceItem.mType);
            serializer.endTag("", "type");
    		serializer.startTag("", "minLat");
        	serializer.text("" + iAirspaceItem.mMinLat);
            serializer.endTag("", "minLat");
    		serializer.startTag("", "maxLat");
        	serializer.text("" + iAirspaceItem.mMaxLat);
            serializer.endTag("", "maxLat");
    		serializer.startTag("", "minLon");
        	serializer.text("" + iAirspaceItem.mMinLon);
            serializer.endTag("", "minLon");
    		serializer.startTag("", "maxLon");
        	serializer.text("" + iAirspaceItem.mMaxLon);
            serializer.endTag("", "maxLon");
    		serializer.startTag("", "bottom");
        	serializer.text("" + iAirspaceItem.mBottom);
            serializer.endTag("", "bottom");
    		serializer.startTag("", "bottomType");
        	serializer.text("" + iAirspaceItem.mBottomType);
            serializer.endTag("", "bottomType");
    		serializer.startTag("", "top");
        	serializer.text("" + iAirspaceItem.mTop);
            serializer.endTag("", "top");
    		serializer.startTag("", "topType");
        	serializer.text("" + iAirspaceItem.mTopType);
            serializer.endTag("", "topType");
    		serializer.startTag("", "issueDate");
        	serializer.text("" + iAirspaceItem.mIssueDate);
            serializer.endTag("", "issueDate");
    		serializer.startTag("", "issueType");
        	serializer.text("" + iAirspaceItem.mIssueType);
            serializer.endTag("", "issueType");
        }
        // Only types 1 to 3 get a style reference; for other types the styleUrl element is written
        // empty.
        serializer.startTag("", "styleUrl");
        switch (iAirspaceItem.mType)
        {
        	case 1:
        		serializer.text("#" + KML_ZODAN_STYLE);
        		break;
        	case 2:
        		serializer.text("#" + KML_ZONECONT_STYLE);
        		break;
        	case 3:
        		serializer.text("#" + KML_PATTERN_STYLE);
        		break;
    		default:
    			break;
        }
        serializer.endTag("", "styleUrl");
        serializer.startTag("", "LineString");
        serializer.startTag("", "extrude");
        serializer.text("1");
        serializer.endTag("", "extrude");
        serializer.startTag("", "altitudeMode");
        serializer.text("clampToGround");
        serializer.endTag("", "altitudeMode");
        serializer.startTag("", "tessellate");
        serializer.text("1");
        serializer.endTag("", "tessellate");
        serializer.startTag("", "coordinates");
        serializer.text(GetCoordinatesString(iAirspaceItem));
        serializer.endTag("", "coordinates");
        serializer.endTag("", "LineString");
        serializer.endTag("", "Placemark");
        return true;
    }
    
    /**
     * Picks the export scope: one airspace when an ID is given, one country's folder when only a
     * country code is set, or every country when the code is empty.
     */
    private boolean SaveAirspacesToXML(FIFDatabase iDatabase, XmlSerializer serializer, String iCountryCode, long iAirspaceID, int iExportType)
    {
		if (iAirspaceID != -1)
		{
			return SaveAirspaceToXML(iDatabase, serializer, iAirspaceID, iExportType);
		}
    	else
    	{
    		if (iCountryCode.length() != 0 && mAirspaceIDForExport == -1)
    			return SaveCountryToXML(iDatabase, serializer, iCountryCode, iExportType);
    		else
    			if (iCountryCode.length() == 0)
    				return SaveAllToXML(iDatabase, serializer, iExportType);
    	}		
		return true;
    }
    
    private boolean SaveAllToXML(FIFDatabase iDatabase, XmlSerializer serializer, int iExportType)
    {
        // Uses the same query that fills the country-level list, with no country filter and the
        // current search text, and writes one Folder per returned row through SaveCountryToXML.
        // Failures inside the folders are not passed on; the result is true in every case.
        Cursor mCursor = iDatabase.GetAirspaceCursor("", mSearchString);
        if (mCursor != null)
        {
		    mCursor.moveToFirst();
	        while (!mCursor.isAfterLast())
		    {
	        	AirspaceItem mAirspaceItem = new AirspaceItem();
		    	iDatabase.FillAirspaceItem(mAirspaceItem, mCursor, false);
		    	
		    	SaveCountryToXML(iDatabase, serializer, mAirspaceItem.mCountryCode, iExportType);
		       	    	
		        mCursor.moveToNext();
		    }
		    mCursor.close();	        
        }
        return true;
    }
    
    /**
     * Wraps the airspaces of one country, as filtered by the search text, in a closed KML Folder
     * named by the country code. Airspaces that SaveAirspaceToXML refuses are left out silently.
     */
    private boolean SaveCountryToXML(FIFDatabase iDatabase, XmlSerializer serializer, String iCountryCode, int iExportType)
    {
		try 
		{  
	        serializer.startTag("", "Folder");
	        serializer.startTag("", "name");
	        serializer.text(iCountryCode);
	        serializer.endTag("", "name");
	        serializer.startTag("", "open");
	        serializer.text("0");
	        serializer.endTag("", "open");

	        Cursor mCursor = iDatabase.GetAirspaceCursor(iCountryCode, mSearchString);
            if (mCursor != null)
            {
            	mCursor.moveToFirst();
	            while (!mCursor.isAfterLast())
		        {
		        	AirspaceItem mAirspaceItem = new AirspaceItem();
		        	iDatabase.FillAirspaceItem(mAirspaceItem, mCursor, true);
		        	
		            SaveAirspaceToXML(iDatabase, serializer, mAirspaceItem, iExportType);

		        	mCursor.moveToNext();
		        }	    	
		        mCursor.close();
            }
	        serializer.endTag("", "Folder"); 	        
	        return true;
		}
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
			return false;
		}
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
			return false;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
    }
    
    /**
     * Maps the word after AC to mType and mClass, ignoring case. Several words share a result: CTR
     * gives the same as D, DROP the same as PARA and ARA the same as BIRD; any other word becomes
     * type 0 and class 0. It returns true in every case, so callers that test it never see a
     * failure from here.
     */
    private boolean SetAirspaceItemType(AirspaceItem iAirspace, String iType)
    {
    	iType = iType.toUpperCase();
    	if (iType.equals("Q"))
    	{
			iAirspace.mType = 1;
			iAirspace.mClass = 22;
    	}
    	else
    	if (iType.equals("P"))
    	{
			iAirspace.mType = 1;
			iAirspace.mClass = 26;
    	}
    	else
    	if (iType.equals("R"))
    	{
			iAirspace.mType = 1;
			iAirspace.mClass = 21;
    	}
    	else
    	if (iType.equals("A"))
    	{
			iAirspace.mType = 2;
			iAirspace.mClass = 1;
    	}
    	else
    	if (iType.equals("B"))
    	{
			iAirspace.mType = 2;
			iAirspace.mClass = 2;
    	}
    	else
    	if (iType.equals("C"))
    	{
			iAirspace.mType = 2;
			iAirspace.mClass = 3;
    	}
    	else
    	if (iType.equals("D"))
    	{
			iAirspace.mType = 2;
			iAirspace.mClass = 4;
    	}
    	else
    	if (iType.equals("E"))
    	{
			iAirspace.mType = 2;
			iAirspace.mClass = 5;
    	}
    	else
    	if (iType.equals("F"))
    	{
			iAirspace.mType = 2;
			iAirspace.mClass = 6;
    	}
    	else
    	if (iType.equals("G"))
    	{
			iAirspace.mType = 2;
			iAirspace.mClass = 7;
    	}
    	else
    	if (iType.equals("CTR"))
    	{
			iAirspace.mType = 2;
			iAirspace.mClass = 4;	// CTR == D
    	}
    	else
    	if (iType.equals("ATZ"))
    	{
			iAirspace.mType = 2;
			iAirspace.mClass = 8;
    	}
    	else
    	if (iType.equals("TMZ"))
    	{
			iAirspace.mType = 4;
			iAirspace.mClass = 1100;
    	}
    	else
    	if (iType.equals("RMZ"))
    	{
			iAirspace.mType = 5;
			iAirspace.mClass = 1200;
    	}
    	else
    	if (iType.equals("PAT"))
    	{
			iAirspace.mType = 3;
			iAirspace.mClass = 1001;
    	}
    	else
        if (iType.equals("PARK"))
        {
        	iAirspace.mType = 6;
        	iAirspace.mClass = 1200;
        }
        else
        if (iType.equals("PARA"))
        {
        	iAirspace.mType = 8;
        	iAirspace.mClass = 1500;
        }
        else
            if (iType.equals("DROP"))
            {
            	iAirspace.mType = 8;
            	iAirspace.mClass = 1500;
            }
            else
    	if (iType.equals("BIRD"))
    	{
			iAirspace.mType = 10;
			iAirspace.mClass = 1700;
    	}
    	else
        if (iType.equals("GOLF"))
        {
        	iAirspace.mType = 9;
        	iAirspace.mClass = 1600;
        }
        else
            if (iType.equals("ARA"))
            {
            	iAirspace.mType = 10;
            	iAirspace.mClass = 1700;
            }
        else
        if (iType.equals("FIR")) 
        {
        	iAirspace.mType = 7;
        	iAirspace.mClass = 1400;
        }
		else
		{
			iAirspace.mType = 0;		// Unknown.
			iAirspace.mClass = 0;
		}
    	return true;    	
    }

    private void SetHeadingInfo()
    {
    	TextView mHeading = (TextView) findViewById(R.id.directoryInfo);
    	// The heading shows the country-code title at level 0 and the country being browsed at
    	// level 1.
    	switch(mDirectoryLevel)
    	{
    		case 0:
    			mHeading.setText(getString(R.string.dialogs_CountryCodes));
    			break;
    		case 1:
    			mHeading.setText(getString(R.string.airspaceList_Header1) + " " + mFilterCountryCode);
    	}
    }

    /**
     * Reads the arc centre from a 'V X=...' line: the text after the first '=' goes to
     * GetLatitudeLongitude and, when it parses, is copied into iCenterPoint, which the following
     * DA, DB and DC lines use. On failure the previous centre stays.
     */
    private boolean SetOpenAirX(String iLineWithX, LatLon iCenterPoint)
    {
    	int mIndex = iLineWithX.indexOf('=');
    	if (mIndex == -1)
    		return false;
    	LatLon mPoint = null;
    	try
    	{
    		mPoint = GetLatitudeLongitude(iLineWithX.substring(mIndex + 1, iLineWithX.length()));
    	}
    	catch(IndexOutOfBoundsException e) 
    	{
    		e.printStackTrace();
    		return false;
    	}
    	if (mPoint == null)
    		return false;
    	iCenterPoint.mLatitude = mPoint.mLatitude;
    	iCenterPoint.mLongitude = mPoint.mLongitude;
    	return true;
    }

    private void ShowVHF(String iCode)
    {
		// The airspace code is handed to the VHF list as its ICAO filter.
		Intent  mIntent = new Intent(this, VHFList.class);
		mIntent.putExtra("FilterICAO", iCode);
		startActivityForResult(mIntent, VHF_ACTIVITY);
    }
    
    private void SortArray()
    {
    	// Sorts in place with CompareAirspaceItem; the caller refreshes the adapter afterwards.
    	AirspaceList.CompareAirspaceItem mCompare = new CompareAirspaceItem(); 
        Collections.sort(mAirspaceList, mCompare);    	
    }
    
    /**
     * Converts one coordinate half to signed degrees: an S or W anywhere makes it negative, the
     * four hemisphere letters are removed and NavItem.ConvertCoordinate parses the rest. When
     * NavItem.TestCoordinate reports true, -1000000 comes back in place of a value.
     */
    private float TranslateCoordinate(String iCoordStr)
    {
    	float mSign = 1.0f;
    	if (iCoordStr.toUpperCase().contains("S") || iCoordStr.toUpperCase().contains("W"))
    		mSign = -1.0f;
    	
    	String mTempStr = iCoordStr.toUpperCase().replaceAll("S", "");
    	mTempStr = mTempStr.replaceAll("N", "");
    	mTempStr = mTempStr.replaceAll("E", "");
    	mTempStr = mTempStr.replaceAll("W", "");
    	mTempStr = mTempStr.trim();
    	
    	if (NavItem.TestCoordinate(mTempStr))
    		return -1000000;
    	
    	float mCoord = (float) NavItem.ConvertCoordinate(mTempStr);
    	return mCoord * mSign;
    }
    
    /**
     * Replaces the outline from a KML coordinates text: tuples separated by whitespace, each
     * 'lon,lat' with any altitude after a further comma ignored. Fewer than three tuples, or a
     * point outside 180 degrees of longitude or 90 of latitude, returns false; tuples without a
     * comma are skipped. '14.1,50.0 14.2,50.0 14.2,50.1' gives three points and a box from 14.1 to
     * 14.2 by 50.0 to 50.1.
     */
    private boolean TranslateCoordinates(AirspaceItem iAirspace, String iCoordString)
    {
    	iAirspace.mOutlineList.clear();
		String[] mArr = iCoordString.split("[ \n\r]+");
		if (mArr.length < 3)
			return false;
		
		for (int i = 0; i < mArr.length; i++)
		{
			String[] mCoordArr = mArr[i].split("[,]");
			if (mCoordArr.length >= 2)
			{
				LatLon mPoint = new LatLon();
				mPoint.mLongitude = Float.valueOf(mCoordArr[0]);
				mPoint.mLatitude = Float.valueOf(mCoordArr[1]);
				
				if (mPoint.mLongitude > 180 || mPoint.mLongitude < -180 || 
					mPoint.mLatitude > 90 || mPoint.mLatitude < -90)
					return false;
				
				iAirspace.mOutlineList.add(mPoint);
				CheckMinMax(iAirspace, mPoint);
			}
		}
		return true;
    }
    
    /**
     * Reloads only the row last opened for editing and replaces it in mAirspaceList; the code 2
     * message then refreshes the adapter. A stored position past the end of the list is skipped.
     */
    private void UpdateAirspaceInListThread()
    {
    	FIFActivity.FixCurrentOrientation(this);
    	mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Updating), getString(R.string.dialogs_PleaseWait), true);
    	Thread mThread = new Thread()
    	{
    		public void run()
    		{
    			if (mEditedAirspacePos < mAirspaceList.size())
    			{
	    	        FIFDatabase mDatabase = new FIFDatabase();
	    		    if (mDatabase.Open(true, null))
	    		    {
	    		    	AirspaceItem mNewAirspace = mDatabase.GetAirspaceFromID(mAirspaceList.get(mEditedAirspacePos).mID, false);
	    			    mDatabase.Close();
	    			    if (mNewAirspace != null)
	    			    	mAirspaceList.set(mEditedAirspacePos, mNewAirspace);
	    		    }
    			}
    			Tools.SendMessage(2, 0, handlerProgress, "");		    	
    		}
    	};    	
    	mThread.start();
    }
    
    /**
     * Writes the KML frame: a Document named after the country filter or 'All countries', three
     * line styles whose ids match the styleUrl values of SaveAirspaceToXML, then the placemarks
     * chosen by mCountryCodeForExport and mAirspaceIDForExport. Serializer errors are only
     * printed, and the returned string is empty in every case.
     */
    private String WriteXMLString(FIFDatabase iDatabase, int iFileType, FileOutputStream iFileOutputStream)
    {
        XmlSerializer serializer = Xml.newSerializer();
        try 
        { 
        	serializer.setOutput(iFileOutputStream, "UTF-8");
        	serializer.startDocument("UTF-8", true);
        	serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        	serializer.startTag("", "kml");
	        serializer.startTag("", "Document");
		        serializer.startTag("", "name");
		        if (mFilterCountryCode.length() > 0)
		        	serializer.text(mFilterCountryCode);
		        else
		        	serializer.text("All countries");
		        serializer.endTag("", "name");
		        serializer.startTag("", "Style");
		        serializer.attribute("", "id", KML_ZONECONT_STYLE);
			        serializer.startTag("", "LineStyle");
				        serializer.startTag("", "color");
				        serializer.text("ffff0000");
				        serializer.endTag("", "color");
				        serializer.startTag("", "width");
				        serializer.text("3");
				        serializer.endTag("", "width");
		        	serializer.endTag("", "LineStyle");
		        serializer.endTag("", "Style");
		        serializer.startTag("", "Style");
		        serializer.attribute("", "id", KML_ZODAN_STYLE);
		        	serializer.startTag("", "LineStyle");
					    serializer.startTag("", "color");
					    serializer.text("ff0000aa");
					    serializer.endTag("", "color");
					    serializer.startTag("", "width");
					    serializer.text("3");
					    serializer.endTag("", "width");
		        	serializer.endTag("", "LineStyle");
		        serializer.endTag("", "Style");
		        serializer.startTag("", "Style");
		        serializer.attribute("", "id", KML_PATTERN_STYLE);
		        	serializer.startTag("", "LineStyle");
					    serializer.startTag("", "color");
					    serializer.text("ff000000");
					    serializer.endTag("", "color");
					    serializer.startTag("", "width");
					    serializer.text("3");
					    serializer.endTag("", "width");
		        	serializer.endTag("", "LineStyle");
		        serializer.endTag("", "Style");
		    	SaveAirspacesToXML(iDatabase, serializer, mCountryCodeForExport, mAirspaceIDForExport, iFileType);
	        serializer.endTag("", "Document");
	        serializer.endTag("", "kml");
	        serializer.endDocument();	        
			return "";
		} 
        catch (IllegalArgumentException e) 
        {
			e.printStackTrace();
		}
        catch (IllegalStateException e) {
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return "";		    		
    }
    
    private void displayBottomMenu() {
    	// The selection bar is shown exactly while at least one row is selected.
    	if (mSwipeDetector.GetSelectedNum() == 0)
    		((LinearLayout)findViewById(R.id.layoutSelection)).setVisibility(View.GONE);
    	else
    		((LinearLayout)findViewById(R.id.layoutSelection)).setVisibility(View.VISIBLE);
    }

	/**
	 * OpenAir patterns format used for ANP data.
	 * 
	 * @param iDatabase database.
	 * @param iImportDirectory root folder of file.
	 * @param iImportFileName file with pattern data.
	 * @param iOverwrite true if existing data should be deleted, false - skip them.
	 * @param iOpenAirCountry country code.
	 * @return number of imported airspaces.
	 */
	private int importOpenAirPatternsANP(FIFDatabase iDatabase, String iImportDirectory, String iImportFileName, boolean iOverwrite, String iOpenAirCountry)
	{
		// Only ONEGOOD lets an airspace be saved; the V, DA, DB and DC handlers set other non-zero
		// codes, and any of them drops the airspace.
		final int ONEGOOD = 0;
		final int FAILED = -1;
        File mFile = new File(iImportDirectory + "/" + iImportFileName);
        LatLon mCurrPoint = new LatLon();
        mCurrPoint.SetNoneValue();
        int mGood = ONEGOOD;
        int mImportedNum = 0;
        int mCount = 0;
        boolean mClockWise = true;
		iDatabase.Close();		// Close for score in Import.
        iDatabase.Open(false, null);
        if (mFile.exists())
        {
    		long mTime = mFile.lastModified();	// Millisecods.
        	int mCurrentDays = (int) (mTime / 86400000L);
            try 
            {
                InputStream mInputStream = new FileInputStream(mFile);
                InputStreamReader mInputStreamReader = new InputStreamReader(mInputStream);
                BufferedReader mBufferedreader = new BufferedReader(mInputStreamReader);
                AirspaceItem mTempAirspaceItem = null;
                // Code from the last comment line, used by the next airspace.
                String mCode = "";
                String mVHFCode = "";
                while (true)
        		{
        			String mTempString = mBufferedreader.readLine();
        			if (mTempString == null)
        				break;
        			// Lines are only trimmed here, not passed through GetNoCommentString, because
        			// the '*' lines carry the code for the next airspace.
        			mTempString = mTempString.trim();
        			
        			// Must have also second char (one separator quite often specify ignoring = empty line).
        			if (mTempString.length() > 2)
        			{
        				// Splitting on runs of spaces means repeated spaces create no empty
        				// fields, unlike the single-space split of the other OpenAir readers.
        				String[] mArr = mTempString.split("[ ]+");
        				if (mArr.length <= 1)
        					continue;
        				if (mArr[0].equalsIgnoreCase("AC"))
        				{
        					// Save last airspace.
            		        if (mTempAirspaceItem != null && mGood == ONEGOOD)
            		        {
            		        	// Airspaces closed by the next AC line go straight to
            		        	// InsertAirspaceToTable, without the point thinning and duplicate
            		        	// lookup of SaveAirspaceFromImport; only the last airspace of the
            		        	// file goes through SaveAirspaceFromImport.
            		        	if (mTempAirspaceItem.mOutlineList.size() > 3)
            		        	{
            		        		mImportedNum += iDatabase.InsertAirspaceToTable(mTempAirspaceItem, true) ? 1 : 0; 
            		            	if (mImportedNum % 1000 == 0)
            		            	{
            		            		iDatabase.Close();
            		                    iDatabase.Open(false, null);
            		            	}
            		        	}
            		        }
            		        // Initialize next airspace.
                			mTempAirspaceItem = new AirspaceItem();
                			mCurrPoint.SetNoneValue();
                			mTempAirspaceItem.mCountryCode = iOpenAirCountry;
                    		mTempAirspaceItem.mIssueType = 1;
                    		mTempAirspaceItem.mIssueDate = mCurrentDays;
                    		mTempAirspaceItem.mType = 3;	// Patern.
                    		mTempAirspaceItem.mCode = mCode;
                    		mTempAirspaceItem.mVHFCode = mVHFCode;
                			// The class comes from the AC word with an exact, case-sensitive
                			// match: A gives 1002, B gives 1001 and anything else 1000.
                			switch (mArr[1])
                			{
                				case "A":
                					mTempAirspaceItem.mClass = 1002;
                					break;
                				case "B":
                					mTempAirspaceItem.mClass = 1001;
                					break;
                				default:
                					mTempAirspaceItem.mClass = 1000;
                					break;
                			}
                			// Code and VHF code serve one airspace and are cleared, so an airspace
                			// with no '*' line before its AC gets empty codes.
                			mCode = "";
                			mVHFCode = "";
                    		mGood = ONEGOOD;
                			mClockWise = true;
        				}
        				
        				// Code.
        				if (mArr[0].equalsIgnoreCase("*"))
        				{
        					// The second word of the comment becomes the code, and a known name
        					// anywhere in the comment replaces it with a set code; each test
        					// overwrites the previous one, so the last match wins. The VHF code
        					// always equals the code chosen here.
        					mCode = mArr[1];
        					if (mTempString.toUpperCase().contains("ED0424".toUpperCase()))
            					mCode = "EDMELT";
        					if (mTempString.toUpperCase().contains("ED0418".toUpperCase()))
        						mCode = "EDHEI2";
        					if (mTempString.toUpperCase().contains("ED0648".toUpperCase()))
        						mCode = "EDBRA3";
        					if (mTempString.toUpperCase().contains("ED2034".toUpperCase()))
        						mCode = "EDDOL1";
        					if (mTempString.toUpperCase().contains("ED0615".toUpperCase()))
        						mCode = "EDERK1";
        					if (mTempString.toUpperCase().contains("Altes Lager".toUpperCase()))
        						mCode = "EDALT5";
        					if (mTempString.toUpperCase().contains("Aukrug".toUpperCase()))
        						mCode = "EDAKG5";
        					if (mTempString.toUpperCase().contains("Bad Wildungen".toUpperCase()))
        						mCode = "EDBAD3";
        					if (mTempString.toUpperCase().contains("Pl\u00e4tzer".toUpperCase()))
        						mCode = "EDPLA1";
        					if (mTempString.toUpperCase().contains("Pl\ufffdtzer".toUpperCase()))
        						mCode = "EDPLA1";	// Mis-decoded umlaut.
        					if (mTempString.toUpperCase().contains("Bad K\u00f6nigshofen".toUpperCase()))
        						mCode = "EDBAD1";
        					if (mTempString.toUpperCase().contains("Bad K\ufffdnigshofen".toUpperCase()))
        						mCode = "EDBAD1";	// Mis-decoded umlaut.
        					if (mTempString.toUpperCase().contains("Sauldorf-Boll".toUpperCase()))
        						mCode = "EDSAU1";
        					if (mTempString.toUpperCase().contains("Crussow".toUpperCase()))
        						mCode = "EDCRU1";
        					if (mTempString.toUpperCase().contains("Aue Hattorf".toUpperCase()))
        						mCode = "EDAUE1";
        					if (mTempString.toUpperCase().contains("Dankern".toUpperCase()))
        						mCode = "EDDAN1";
        					if (mTempString.toUpperCase().contains("Kammermark".toUpperCase()))
        						mCode = "EDKAM2";
        					if (mTempString.toUpperCase().contains("Locktow".toUpperCase()))
        						mCode = "EDLOK1";
        					if (mTempString.toUpperCase().contains("Sultmer Berg".toUpperCase()))
        						mCode = "EDSUL4";
        					if (mTempString.toUpperCase().contains("Wertheim".toUpperCase()))
        						mCode = "EDWER1";
        					mVHFCode = mCode;
        				}
        				
        				// Name.
        				if (mArr[0].equalsIgnoreCase("AN") && mTempAirspaceItem != null)
        				{
        					// A name containing Einflug, Abflug or Anflug in any case marks the
        					// airspace as failed, so it is not saved.
        					if (mTempString.toUpperCase().contains("Einflug".toUpperCase()))
        						mGood = FAILED;
        					if (mTempString.toUpperCase().contains("Abflug".toUpperCase()))
        						mGood = FAILED;
        					if (mTempString.toUpperCase().contains("Anflug".toUpperCase()))
        						mGood = FAILED;
        					// The name is the last word, or the last two when the last one is one
        					// of the direction or surface words listed; 'AN Foo Nord' gives 'Foo
        					// Nord' while 'AN Foo Bar' gives 'Bar'.
        					mTempAirspaceItem.mName = mArr[mArr.length - 1];
        					if (mTempAirspaceItem.mName.equalsIgnoreCase("Sued") ||
        						mTempAirspaceItem.mName.equalsIgnoreCase("Nord") ||
        						mTempAirspaceItem.mName.equalsIgnoreCase("Ost") ||
        						mTempAirspaceItem.mName.equalsIgnoreCase("Westen") ||
        						mTempAirspaceItem.mName.equalsIgnoreCase("R/L") ||
        						mTempAirspaceItem.mName.equalsIgnoreCase("SW") ||
        						mTempAirspaceItem.mName.equalsIgnoreCase("NW") ||
        						mTempAirspaceItem.mName.equalsIgnoreCase("NE") ||
        						mTempAirspaceItem.mName.equalsIgnoreCase("Gras") ||
        						mTempAirspaceItem.mName.equalsIgnoreCase("Hartbelag") ||
        						mTempAirspaceItem.mName.equalsIgnoreCase("Lang") ||
        						mTempAirspaceItem.mName.equalsIgnoreCase("Kurz") )
        						mTempAirspaceItem.mName = mArr[mArr.length - 2] + " " + mArr[mArr.length - 1];
        					mCount++;
        				}

        				// Altitude.
        				if (mArr[0].equalsIgnoreCase("AL") && mTempAirspaceItem != null)
        				{
        					// AL gives one altitude used for both top and bottom; this reader has
        					// no AH branch.
        					FillOpenAirAltitudes(mTempAirspaceItem, mTempString.substring(3), true);
        					mTempAirspaceItem.mBottom = mTempAirspaceItem.mTop;
        					mTempAirspaceItem.mBottomType = mTempAirspaceItem.mTopType;
        				}
        				// Center coordinate for arcs.
        				if (mArr[0].equalsIgnoreCase("V") && mTempAirspaceItem != null)
        				{
        					// D=- and D=+ set the direction for all following arcs until the next
        					// AC resets it to clockwise.
        					if (mArr[1].toUpperCase().contains("D=-"))
        						mClockWise = false;
        					if (mArr[1].toUpperCase().contains("D=+"))
        						mClockWise = true;
        					if (mArr[1].toUpperCase().startsWith("X="))
        			   	 	{
        	        			if (!SetOpenAirX(mTempString, mCurrPoint))
        	        				mGood = 2;
        			   	 	}
        				}
        				
        				// Arcs.
        				if (mArr[0].equalsIgnoreCase("DA") && mTempAirspaceItem != null)
        				{
        					// This reader has no DP branch, so outline points come only from DA,
        					// DB and DC lines.
        					if (!AddOpenAirDA(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = 4;
        				}
        				if (mArr[0].equalsIgnoreCase("DB") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDB(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = 5;
        				}
        				// Full Circles.
        				if (mArr[0].equalsIgnoreCase("DC") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDC(mTempAirspaceItem, mTempString.substring(3), mCurrPoint))
        		    			mGood = 6;
        				}
 
                    	// The progress test runs after every accepted line, so while mCount sits
                    	// on a multiple of 7, including 0, each line sends a message.
                    	if (mCount % 7 == 0)
                    		Tools.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + mCount + "/" + mImportedNum + "\n" + getString(R.string.dialogs_PleaseWait));
        			}
        		}                
                mInputStream.close();                            
    	        // Save last airspace.
                if (mTempAirspaceItem != null && mGood == ONEGOOD && mTempAirspaceItem.mOutlineList.size() > 3)
    	        {    	        	
    	        	mImportedNum += SaveAirspaceFromImport(iDatabase, mTempAirspaceItem, iOverwrite);            			
                	if (mImportedNum % 1000 == 0)
                	{
                		iDatabase.Close();
                        iDatabase.Open(false, null);
                	}
    	        }
                else
                	Log.d("AAA", "Import error code = " + mGood);
            }
            catch (FileNotFoundException e)
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
            }
            catch (IOException e) 
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
            }
        }
        else
    		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
        return mImportedNum;		
	}
	
	/**
	 * General OpenAir reader. Each AC line saves the airspace built so far and starts a new one
	 * typed by the AC word; AN, AH, AL, V, DP, DA, DB and DC lines then fill it. Error codes: 1
	 * type, 2 centre, 3 point, 4 DA, 5 DB, 6 DC; any non-zero value drops the airspace when it
	 * ends. Every airspace gets the chosen country code and issue type 4.
	 */
	private int ImportOpenAir(FIFDatabase iDatabase, String iImportDirectory, String iImportFileName, boolean iOverwrite, String iOpenAirCountry)
    {
        File mFile = new File(iImportDirectory + "/" + iImportFileName);
        LatLon mCurrPoint = new LatLon();
        mCurrPoint.SetNoneValue();
        int mGood = 0;	// 0 = OK, other values are error codes.
        int mImportedNum = 0;
        int mCount = 0;
        boolean mClockWise = true;
		iDatabase.Close();		// Close for score in Import.
        iDatabase.Open(false, null);
        if (mFile.exists())
        {
    		long mTime = mFile.lastModified();	// Millisecods.
        	int mCurrentDays = (int) (mTime / 86400000L);
            try 
            {
                InputStream mInputStream = new FileInputStream(mFile);
                InputStreamReader mInputStreamReader = new InputStreamReader(mInputStream);
                BufferedReader mBufferedreader = new BufferedReader(mInputStreamReader);
                AirspaceItem mTempAirspaceItem = null;
                while (true)
        		{
        			String mTempString = mBufferedreader.readLine();
        			if (mTempString == null)
        				break;
        			mTempString = GetNoCommentString(mTempString);
        			
        			// Must have also second char (one separator quite often specify ignoring = empty line).
        			if (mTempString.length() > 2 && mTempString.charAt(0) != '*')
        			{
        				// A single-space split keeps empty fields for doubled spaces. Only mArr[0]
        				// and mArr[1] serve as keywords, and the two-letter keywords take their
        				// text with substring(3), which expects exactly one space after the
        				// keyword.
        				String[] mArr = mTempString.split("[ ]");
        				if (mArr.length <= 1)
        					continue;
        				if (mArr[0].equalsIgnoreCase("AC"))
        				{
        					// Save last airspace.
            		        if (mTempAirspaceItem != null && mGood == 0)
            		        {
            		        	// An airspace needs more than three outline points here;
            		        	// SaveAirspaceFromImport checks again after removing near points.
            		        	if (mTempAirspaceItem.mOutlineList.size() > 3)
            		        	{
            		        		mImportedNum += SaveAirspaceFromImport(iDatabase, mTempAirspaceItem, iOverwrite);
            		            	// Every 1000 imported airspaces the database is closed and
            		            	// reopened. The test also passes while the count is 0, so
            		            	// early saves that add nothing reopen it too.
            		            	if (mImportedNum % 1000 == 0)
            		            	{
            		            		iDatabase.Close();
            		                    iDatabase.Open(false, null);
            		            	}
            		        	}
            		        }
            		        // Initialize next airspace.
                			mTempAirspaceItem = new AirspaceItem();
                			mCurrPoint.SetNoneValue();
                			mTempAirspaceItem.mCountryCode = iOpenAirCountry;
                    		mTempAirspaceItem.mIssueType = 4;
                    		mTempAirspaceItem.mIssueDate = mCurrentDays;
                    		// SetAirspaceItemType returns true for any word, so the error code is
                    		// reset to 0 here and an unknown word is saved with type 0.
                    		mGood = SetAirspaceItemType(mTempAirspaceItem, mArr[1]) ? 0 : 1;
                			mClockWise = true;
        				}
        				
        				// Name.
        				if (mArr[0].equalsIgnoreCase("AN") && mTempAirspaceItem != null)
        				{
        					// The name is all text after 'AN ', spaces included.
        					mTempAirspaceItem.mName = mTempString.substring(3);
        					mCount++;
        				}

        				// Altitude.
        				if (mArr[0].equalsIgnoreCase("AH") && mTempAirspaceItem != null)
        				{
        					FillOpenAirAltitudes(mTempAirspaceItem, mTempString.substring(3), true);
        				}
        				// AH sets the top and AL the bottom; a line that fails to parse leaves the
        				// earlier value.
        				if (mArr[0].equalsIgnoreCase("AL") && mTempAirspaceItem != null)
        				{
        					FillOpenAirAltitudes(mTempAirspaceItem, mTempString.substring(3), false);
        				}
        				
        				// Center coordinate for arcs.
        				if (mArr[0].equalsIgnoreCase("V") && mTempAirspaceItem != null)
        				{
        					if (mArr[1].toUpperCase().contains("D=-"))
        						mClockWise = false;
        					if (mArr[1].toUpperCase().contains("D=+"))
        						mClockWise = true;
        					if (mArr[1].toUpperCase().startsWith("X="))
        			   	 	{
        	        			// A bad centre marks the airspace failed even when no arc follows
        	        			// it.
        	        			if (!SetOpenAirX(mTempString, mCurrPoint))
        	        				mGood = 2;
        			   	 	}
        				}
        				
        				// Points.
        				if (mArr[0].equalsIgnoreCase("DP") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirCoordinate(mTempAirspaceItem, mTempString.substring(3)))
        		    			mGood = 3;
        				}
        				
        				// Arcs.
        				if (mArr[0].equalsIgnoreCase("DA") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDA(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = 4;
        				}
        				if (mArr[0].equalsIgnoreCase("DB") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDB(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = 5;
        				}
        				// Full Circles.
        				if (mArr[0].equalsIgnoreCase("DC") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDC(mTempAirspaceItem, mTempString.substring(3), mCurrPoint))
        		    			mGood = 6;
        				}
 
                    	if (mCount % 7 == 0)
                    		Tools.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + mCount + "/" + mImportedNum + "\n" + getString(R.string.dialogs_PleaseWait));
        			}
        		}                
                mInputStream.close();                            
    	        // Save last airspace.
                if (mTempAirspaceItem != null && mGood == 0 && mTempAirspaceItem.mOutlineList.size() > 3)
    	        {    	        	
    	        	mImportedNum += SaveAirspaceFromImport(iDatabase, mTempAirspaceItem, iOverwrite);            			
                	if (mImportedNum % 1000 == 0)
                	{
                		iDatabase.Close();
                        iDatabase.Open(false, null);
                	}
    	        }
                else
                	Log.d("AAA", "Import error code = " + mGood);
            }
            catch (FileNotFoundException e)
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
            }
            catch (IOException e) 
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
            }
        }
        else
    		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
        return mImportedNum;
    }

	/**
	 * Pattern variant of the OpenAir reader: each airspace is forced to type 3, class 1001 and
	 * issue type 1. mGood works the other way round here, 1 meaning good and 0 failed.
	 */
	private int ImportOpenAirPatterns(FIFDatabase iDatabase, String iImportDirectory, String iImportFileName, boolean iOverwrite, String iOpenAirCountry)
    {
        File mFile = new File(iImportDirectory + "/" + iImportFileName);
        LatLon mCurrPoint = new LatLon();
        mCurrPoint.SetNoneValue();
        int mGood = 1;
        int mImportedNum = 0;
        int mCount = 0;
        boolean mClockWise = true;
		iDatabase.Close();		// Close for score in Import.
        iDatabase.Open(false, null);
        if (mFile.exists())
        {
    		long mTime = mFile.lastModified();	// Millisecods.
        	int mCurrentDays = (int) (mTime / 86400000L);
            try 
            {
                InputStream mInputStream = new FileInputStream(mFile);
                InputStreamReader mInputStreamReader = new InputStreamReader(mInputStream);
                BufferedReader mBufferedreader = new BufferedReader(mInputStreamReader);
                AirspaceItem mTempAirspaceItem = null;
                while (true)
        		{
        			String mTempString = mBufferedreader.readLine();
        			if (mTempString == null)
        				break;
        			mTempString = GetNoCommentString(mTempString);
        			
        			// Must have also second char (one separator quite often specify ignoring = empty line).
        			if (mTempString.length() > 2 && mTempString.charAt(0) != '*')
        			{
        				String[] mArr = mTempString.split("[ ]");
        				if (mArr.length <= 1)
        					continue;
        				if (mArr[0].equalsIgnoreCase("AC"))
        				{
        					// Save last airspace.
            		        if (mTempAirspaceItem != null && mGood > 0)
            		        {
            		        	if (mTempAirspaceItem.mOutlineList.size() > 3)
            		        	{
            		        		mImportedNum += SaveAirspaceFromImport(iDatabase, mTempAirspaceItem, iOverwrite);
            		            	if (mImportedNum % 1000 == 0)
            		            	{
            		            		iDatabase.Close();
            		                    iDatabase.Open(false, null);
            		            	}
            		        	}
            		        }
            		        // Initialize next airspace.
                			mTempAirspaceItem = new AirspaceItem();
                			mCurrPoint.SetNoneValue();
                			mTempAirspaceItem.mCountryCode = iOpenAirCountry;
                    		mTempAirspaceItem.mIssueType = 1;
                    		mTempAirspaceItem.mIssueDate = mCurrentDays;
                    		mTempAirspaceItem.mType = 3;
                    		mTempAirspaceItem.mClass = 1001;
                    		mGood = 1;
                			mClockWise = true;
        				}
        				
        				// Pattern single code.
        				if (mArr[0].equalsIgnoreCase("AN") && mTempAirspaceItem != null)
        				{
        					// The name text is "code;name"; without a ';' the whole text is both
        					// code and name.
        					String[] mSubArr = mTempString.substring(3).split("[;]");
        					mTempAirspaceItem.mCode = mSubArr[0];
        					mTempAirspaceItem.mName = mSubArr[mSubArr.length > 1 ? 1 : 0];
        					mCount++;
        				}

        				// Altitude is same for top (ceiling) and bottom (floor).
        				if (mArr[0].equalsIgnoreCase("AH") && mTempAirspaceItem != null)
        				{
        					// AH gives one altitude that serves as both ceiling and floor.
        					FillOpenAirAltitudes(mTempAirspaceItem, mTempString.substring(3), true);
        					mTempAirspaceItem.mBottom = mTempAirspaceItem.mTop;
        					mTempAirspaceItem.mBottomType = mTempAirspaceItem.mTopType;
        				}
        				
        				// Center coordinate for arcs.
        				if (mArr[0].equalsIgnoreCase("V") && mTempAirspaceItem != null)
        				{
        					if (mArr[1].toUpperCase().contains("D=-"))
        						mClockWise = false;
        					if (mArr[1].toUpperCase().contains("D=+"))
        						mClockWise = true;
        					if (mArr[1].toUpperCase().startsWith("X="))
        			   	 	{
        	        			if (!SetOpenAirX(mTempString, mCurrPoint))
        	        				mGood = 0;
        			   	 	}
        				}
        				
        				// Points.
        				if (mArr[0].equalsIgnoreCase("DP") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirCoordinate(mTempAirspaceItem, mTempString.substring(3)))
        		    			mGood = 0;
        				}
        				
        				// Arcs.
        				if (mArr[0].equalsIgnoreCase("DA") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDA(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = 0;
        				}
        				if (mArr[0].equalsIgnoreCase("DB") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDB(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = 0;
        				}
        				// Full Circles.
        				if (mArr[0].equalsIgnoreCase("DC") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDC(mTempAirspaceItem, mTempString.substring(3), mCurrPoint))
        		    			mGood = 0;
        				}
 
                    	if (mCount % 7 == 0)
                    		Tools.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + mCount + "/" + mImportedNum + "\n" + getString(R.string.dialogs_PleaseWait));
        			}
        		}                
                mInputStream.close();                            
    	        // Save last airspace.
                if (mTempAirspaceItem != null && mGood > 0)
    	        {    	        	
                	if (mTempAirspaceItem.mOutlineList.size() > 3)
                	{
        	        	mImportedNum += SaveAirspaceFromImport(iDatabase, mTempAirspaceItem, iOverwrite);            			
                    	if (mImportedNum % 1000 == 0)
                    	{
                    		iDatabase.Close();
                            iDatabase.Open(false, null);
                    	}
                	}
    	        }
            }
            catch (FileNotFoundException e)
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
            }
            catch (IOException e) 
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
            }
        }
        else
    		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
        return mImportedNum;
    }

    /**
     * OpenAir reader whose airspaces are all type 8, class 1500, whatever the AC word says; its
     * error codes follow ImportOpenAir.
     */
    private int ImportPara(FIFDatabase iDatabase, String iImportDirectory, String iImportFileName, boolean iOverwrite, String iOpenAirCountry)
    {
        File mFile = new File(iImportDirectory + "/" + iImportFileName);
        LatLon mCurrPoint = new LatLon();
        mCurrPoint.SetNoneValue();
        int mGood = 0;	// 0 = OK, other values are error codes.
        int mImportedNum = 0;
        int mCount = 0;
        boolean mClockWise = true;
		iDatabase.Close();		// Close for score in Import.
        iDatabase.Open(false, null);
        if (mFile.exists())
        {
    		long mTime = mFile.lastModified();	// Millisecods.
        	int mCurrentDays = (int) (mTime / 86400000L);
            try 
            {
                InputStream mInputStream = new FileInputStream(mFile);
                InputStreamReader mInputStreamReader = new InputStreamReader(mInputStream);
                BufferedReader mBufferedreader = new BufferedReader(mInputStreamReader);
                AirspaceItem mTempAirspaceItem = null;
                while (true)
        		{
        			String mTempString = mBufferedreader.readLine();
        			if (mTempString == null)
        				break;
        			mTempString = GetNoCommentString(mTempString);
        			
        			// Must have also second char (one separator quite often specify ignoring = empty line).
        			if (mTempString.length() > 2 && mTempString.charAt(0) != '*')
        			{
        				String[] mArr = mTempString.split("[ ]");
        				if (mArr.length <= 1)
        					continue;
        				if (mArr[0].equalsIgnoreCase("AC"))
        				{
        					// Save last airspace.
            		        if (mTempAirspaceItem != null && mGood == 0)
            		        {
            		        	if (mTempAirspaceItem.mOutlineList.size() > 3)
            		        	{
            		        		mImportedNum += SaveAirspaceFromImport(iDatabase, mTempAirspaceItem, iOverwrite);
            		            	if (mImportedNum % 1000 == 0)
            		            	{
            		            		iDatabase.Close();
            		                    iDatabase.Open(false, null);
            		            	}
            		        	}
            		        }
            		        // Initialize next airspace.
                			mTempAirspaceItem = new AirspaceItem();
                			mCurrPoint.SetNoneValue();
                			mTempAirspaceItem.mCountryCode = iOpenAirCountry;
                    		mTempAirspaceItem.mIssueType = 4;
                    		mTempAirspaceItem.mIssueDate = mCurrentDays;
                    		mTempAirspaceItem.mType = 8;
                    		mTempAirspaceItem.mClass = 1500;
                    		mGood = 0;
                			mClockWise = true;
        				}
                        
        				// Name.
        				if (mArr[0].equalsIgnoreCase("AN") && mTempAirspaceItem != null)
        				{
        					// The name line ends in two fields. If the first of them is "ZZZZ",
        					// the last field is kept as part of the name. Otherwise the first of
        					// them becomes the VHF code and the last field is dropped. A single
        					// word after "AN " is taken as the name.
        					String[] mSubArr = mTempString.substring(3).split("[ ]+");
        					String mName = "";
        					// 'AN Foo Bar ABCD 5' gives the name 'Foo Bar' and VHF code ABCD; 'AN
        					// Foo ZZZZ Bar' gives the name 'Foo Bar' and no VHF code.
        					for (int i = 0; i < mSubArr.length - 2; i++)
        						mName += mSubArr[i] + " ";
        					if (mSubArr.length < 2)
        						mName = mSubArr[0];
        					else if (!mSubArr[mSubArr.length - 2].equalsIgnoreCase("ZZZZ"))
        						mTempAirspaceItem.mVHFCode = mSubArr[mSubArr.length - 2];
        					else
        						mName += mSubArr[mSubArr.length - 1];
        					mTempAirspaceItem.mName = mName.trim();

        					mCount++;
        				}
        				
        				// Altitude.
        				if (mArr[0].equalsIgnoreCase("AH") && mTempAirspaceItem != null)
        				{
        					FillOpenAirAltitudes(mTempAirspaceItem, mTempString.substring(3), true);
        				}
        				if (mArr[0].equalsIgnoreCase("AL") && mTempAirspaceItem != null)
        				{
        					FillOpenAirAltitudes(mTempAirspaceItem, mTempString.substring(3), false);
        				}
        				
        				// Center coordinate for arcs.
        				if (mArr[0].equalsIgnoreCase("V") && mTempAirspaceItem != null)
        				{
        					if (mArr[1].toUpperCase().contains("D=-"))
        						mClockWise = false;
        					if (mArr[1].toUpperCase().contains("D=+"))
        						mClockWise = true;
        					if (mArr[1].toUpperCase().startsWith("X="))
        			   	 	{
        	        			if (!SetOpenAirX(mTempString, mCurrPoint))
        	        				mGood = 2;
        			   	 	}
        				}
        				
        				// Points.
        				if (mArr[0].equalsIgnoreCase("DP") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirCoordinate(mTempAirspaceItem, mTempString.substring(3)))
        		    			mGood = 3;
        				}
        				
        				// Arcs.
        				if (mArr[0].equalsIgnoreCase("DA") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDA(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = 4;
        				}
        				if (mArr[0].equalsIgnoreCase("DB") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDB(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = 5;
        				}
        				// Full Circles.
        				if (mArr[0].equalsIgnoreCase("DC") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDC(mTempAirspaceItem, mTempString.substring(3), mCurrPoint))
        		    			mGood = 6;
        				}
 
                    	if (mCount % 7 == 0)
                    		Tools.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + mCount + "/" + mImportedNum + "\n" + getString(R.string.dialogs_PleaseWait));
        			}
        		}                
                mInputStream.close();                            
    	        // Save last airspace.
                if (mTempAirspaceItem != null && mGood == 0 && mTempAirspaceItem.mOutlineList.size() > 3)
    	        {    	        	
    	        	mImportedNum += SaveAirspaceFromImport(iDatabase, mTempAirspaceItem, iOverwrite);            			
                	if (mImportedNum % 1000 == 0)
                	{
                		iDatabase.Close();
                        iDatabase.Open(false, null);
                	}
    	        }
                else
                	Log.d("AAA", "Import error code = " + mGood);
            }
            catch (FileNotFoundException e)
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
            }
            catch (IOException e) 
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
            }
        }
        else
    		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
        return mImportedNum;
    }    

	/**
	 * OpenAir reader that keeps only airspaces whose name contains '(Park)': those are saved as
	 * type 6, class 1200 with that marker taken out of the name, and all others are parsed and
	 * dropped. Any exception, parse errors included, is caught here and reported as a read error.
	 */
	private int ImportParks(FIFDatabase iDatabase, String iImportDirectory, String iImportFileName, boolean iOverwrite, String iOpenAirCountry)
    {
        File mFile = new File(iImportDirectory + "/" + iImportFileName);
        LatLon mCurrPoint = new LatLon();
        mCurrPoint.SetNoneValue();
        // Starting at -1 means nothing is saved before the first AC sets it to 0.
        int mGood = -1;
        int mImportedNum = 0;
        int mCount = 0;
        boolean mClockWise = true;
        if (mFile.exists())
        {
        	try 
            {
        		iDatabase.Close();		// Close for score in Import.
                iDatabase.Open(false, null);
        		long mTime = mFile.lastModified();	// Millisecods.
            	int mCurrentDays = (int) (mTime / 86400000L);
                
                InputStream mInputStream = new FileInputStream(mFile);
                InputStreamReader mInputStreamReader = new InputStreamReader(mInputStream);
                BufferedReader mBufferedreader = new BufferedReader(mInputStreamReader);
                AirspaceItem mTempAirspaceItem = null;
                while (true)
        		{
        			String mTempString = mBufferedreader.readLine();
        			if (mTempString == null)
        				break;
        			mTempString = GetNoCommentString(mTempString);
        			
        			// Must have also second char (one separator quite often specify ignoring = empty line).
        			if (mTempString.length() > 2 && mTempString.charAt(0) != '*')
        			{
        				String[] mArr = mTempString.split("[ ]");
        				if (mArr.length <= 1)
        					continue;
        				if (mArr[0].equalsIgnoreCase("AC"))
        				{
        					// Save last airspace.
            		        if (mTempAirspaceItem != null && mGood == 0)
            		        {
            		        	if (mTempAirspaceItem.mOutlineList.size() > 3)
            		        	{
                        			if (mTempAirspaceItem.mName.contains("(Park)"))
                        			{
                        				mTempAirspaceItem.mType = 6;
                        				mTempAirspaceItem.mClass = 1200;
                        				mTempAirspaceItem.mName = mTempAirspaceItem.mName.replace("(Park)", "");
                        				mImportedNum += SaveAirspaceFromImport(iDatabase, mTempAirspaceItem, iOverwrite);
                            			if (mImportedNum % 1000 == 0)
                            			{
                                    		iDatabase.Close();
                                    		iDatabase.Open(false, null);
                            			}
                        			}
            		        	}
            		        }
            		        // Initialize next airspace.
                			mTempAirspaceItem = new AirspaceItem();
                			mCurrPoint.SetNoneValue();
                			mTempAirspaceItem.mCountryCode = iOpenAirCountry;
                    		mTempAirspaceItem.mIssueType = 4;
                    		mTempAirspaceItem.mIssueDate = mCurrentDays;
                    		// The AC word is still mapped, although a saved park always gets type
                    		// 6 and class 1200 below.
                    		SetAirspaceItemType(mTempAirspaceItem, mArr[1]);
                    		mGood = 0;
                			mClockWise = true;
        				}
        				
        				// Name.
        				if (mArr[0].equalsIgnoreCase("AN") && mTempAirspaceItem != null)
        				{
        					mTempAirspaceItem.mName = mTempString.substring(3);
        					mCount++;
        				}

        				// Altitude.
        				if (mArr[0].equalsIgnoreCase("AH") && mTempAirspaceItem != null)
        				{
        					FillOpenAirAltitudes(mTempAirspaceItem, mTempString.substring(3), true);
        				}
        				if (mArr[0].equalsIgnoreCase("AL") && mTempAirspaceItem != null)
        				{
        					FillOpenAirAltitudes(mTempAirspaceItem, mTempString.substring(3), false);
        				}
        				
        				// Center coordinate for arcs.
        				if (mArr[0].equalsIgnoreCase("V") && mTempAirspaceItem != null)
        				{
        					if (mArr[1].toUpperCase().contains("D=-"))
        						mClockWise = false;
        					if (mArr[1].toUpperCase().contains("D=+"))
        						mClockWise = true;
        					if (mArr[1].toUpperCase().startsWith("X="))
        			   	 	{
        	        			if (!SetOpenAirX(mTempString, mCurrPoint))
        	        				mGood = 2;
        			   	 	}
        				}
        				
        				// Points.
        				if (mArr[0].equalsIgnoreCase("DP") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirCoordinate(mTempAirspaceItem, mTempString.substring(3)))
        		    			mGood = 3;
        				}
        				
        				// Arcs.
        				if (mArr[0].equalsIgnoreCase("DA") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDA(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = 4;
        				}
        				if (mArr[0].equalsIgnoreCase("DB") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDB(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = 5;
        				}
        				// Full Circles.
        				if (mArr[0].equalsIgnoreCase("DC") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDC(mTempAirspaceItem, mTempString.substring(3), mCurrPoint))
        		    			mGood = 6;
        				}
 
                    	if (mCount % 7 == 0)
                    		Tools.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + mCount + "/" + mImportedNum + "\n" + getString(R.string.dialogs_PleaseWait));
        			}
        		}                
                mInputStream.close();                            
    	        // Save last airspace.
                if (mTempAirspaceItem != null && mGood == 0)
    	        {    	        	
                	if (mTempAirspaceItem.mOutlineList.size() > 3)
                	{
            			if (mTempAirspaceItem.mName.contains("(Park)"))
            			{
            				mTempAirspaceItem.mType = 6;
            				mTempAirspaceItem.mClass = 1200;
            				mTempAirspaceItem.mName = mTempAirspaceItem.mName.replace("(Park)", "");
            				mImportedNum += SaveAirspaceFromImport(iDatabase, mTempAirspaceItem, iOverwrite);
                			if (mImportedNum % 1000 == 0)
                			{
                        		iDatabase.Close();
                        		iDatabase.Open(false, null);
                			}
            			}
                	}
    	        }
            }
            catch (FileNotFoundException e)
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
            }
            catch (Exception e) 
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
            }
        }
        else
    		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
        return mImportedNum;
    }
	
	/**
	 * OpenAir reader that saves only airspaces whose AC word maps to type 5, which
	 * SetAirspaceItemType gives for RMZ; the error state is a plain flag.
	 */
	private int ImportRMZ(FIFDatabase iDatabase, String iImportDirectory, String iImportFileName, boolean iOverwrite, String iOpenAirCountry)
    {
        File mFile = new File(iImportDirectory + "/" + iImportFileName);
        LatLon mCurrPoint = new LatLon();
        mCurrPoint.SetNoneValue();
        boolean mGood = false;
        int mImportedNum = 0;
        int mCount = 0;
        boolean mClockWise = true;
		iDatabase.Close();		// Close for score in Import.
        iDatabase.Open(false, null);
        if (mFile.exists())
        {
    		long mTime = mFile.lastModified();	// Millisecods.
        	int mCurrentDays = (int) (mTime / 86400000L);
            try 
            {
                InputStream mInputStream = new FileInputStream(mFile);
                InputStreamReader mInputStreamReader = new InputStreamReader(mInputStream);
                BufferedReader mBufferedreader = new BufferedReader(mInputStreamReader);
                AirspaceItem mTempAirspaceItem = null;
                while (true)
        		{
        			String mTempString = mBufferedreader.readLine();
        			if (mTempString == null)
        				break;
        			mTempString = GetNoCommentString(mTempString);
        			
        			// Must have also second char (one separator quite often specify ignoring = empty line).
        			if (mTempString.length() > 2 && mTempString.charAt(0) != '*')
        			{
        				String[] mArr = mTempString.split("[ ]");
        				if (mArr.length <= 1)
        					continue;
        				if (mArr[0].equalsIgnoreCase("AC"))
        				{
        					// Save last airspace.
            		        if (mTempAirspaceItem != null && mGood)
            		        {
            		        	if (mTempAirspaceItem.mOutlineList.size() > 3 && mTempAirspaceItem.mType == 5)
            		        	{
            		        		mImportedNum += SaveAirspaceFromImport(iDatabase, mTempAirspaceItem, iOverwrite);
            		            	if (mImportedNum % 1000 == 0)
            		            	{
            		            		iDatabase.Close();
            		                    iDatabase.Open(false, null);
            		            	}
            		        	}
            		        }
            		        // Initialize next airspace.
                			mTempAirspaceItem = new AirspaceItem();
                			mCurrPoint.SetNoneValue();
                			mTempAirspaceItem.mCountryCode = iOpenAirCountry;
                    		mTempAirspaceItem.mIssueType = 4;
                    		mTempAirspaceItem.mIssueDate = mCurrentDays;
                    		mGood = SetAirspaceItemType(mTempAirspaceItem, mArr[1]);
                			mClockWise = true;
        				}
        				
        				// Name (must have also name and class).
        				if (mArr[0].equalsIgnoreCase("AN") && mTempAirspaceItem != null)
        				{
        					// The second word is the code and up to three following words form the
        					// name. 'AN ABC Foo Bar' gives code ABC and name 'Foo Bar'; 'AN ABC'
        					// gives ABC for both. Words after the fifth field are dropped.
        					mTempAirspaceItem.mCode = mArr[1];
        					mTempAirspaceItem.mName = mArr[mArr.length > 2 ? 2 : 1];
        					if (mArr.length > 3)
        						mTempAirspaceItem.mName += " " + mArr[3];
        					if (mArr.length > 4)
        						mTempAirspaceItem.mName += " " + mArr[4];
        					
        					mCount++;
        				}

        				// Altitude.
        				if (mArr[0].equalsIgnoreCase("AH") && mTempAirspaceItem != null)
        				{
        					FillOpenAirAltitudes(mTempAirspaceItem, mTempString.substring(3), true);
        				}
        				if (mArr[0].equalsIgnoreCase("AL") && mTempAirspaceItem != null)
        				{
        					FillOpenAirAltitudes(mTempAirspaceItem, mTempString.substring(3), false);
        				}
        				
        				// Center coordinate for arcs.
        				if (mArr[0].equalsIgnoreCase("V") && mTempAirspaceItem != null)
        				{
        					if (mArr[1].toUpperCase().contains("D=-"))
        						mClockWise = false;
        					if (mArr[1].toUpperCase().contains("D=+"))
        						mClockWise = true;
        					if (mArr[1].toUpperCase().startsWith("X="))
        			   	 	{
        	        			if (!SetOpenAirX(mTempString, mCurrPoint))
        	        				mGood = false;
        			   	 	}
        				}
        				
        				// Points.
        				if (mArr[0].equalsIgnoreCase("DP") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirCoordinate(mTempAirspaceItem, mTempString.substring(3)))
        		    			mGood = false;
        				}
        				
        				// Arcs.
        				if (mArr[0].equalsIgnoreCase("DA") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDA(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = false;
        				}
        				if (mArr[0].equalsIgnoreCase("DB") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDB(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = false;
        				}
        				// Full Circles.
        				if (mArr[0].equalsIgnoreCase("DC") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDC(mTempAirspaceItem, mTempString.substring(3), mCurrPoint))
        		    			mGood = false;
        				}
 
                    	if (mCount % 7 == 0)
                    		Tools.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + mCount + "/" + mImportedNum + "\n" + getString(R.string.dialogs_PleaseWait));
        			}
        		}                
                mInputStream.close();                            
    	        // Save last airspace.
                if (mTempAirspaceItem != null && mGood)
    	        {    	        	
                	if (mTempAirspaceItem.mOutlineList.size() > 3 && mTempAirspaceItem.mType == 5)
                	{
        	        	mImportedNum += SaveAirspaceFromImport(iDatabase, mTempAirspaceItem, iOverwrite);            			
                    	if (mImportedNum % 1000 == 0)
                    	{
                    		iDatabase.Close();
                            iDatabase.Open(false, null);
                    	}
                	}
    	        }
            }
            catch (FileNotFoundException e)
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
            }
            catch (IOException e) 
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
            }
        }
        else
    		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
        return mImportedNum;
    }
	
	/**
	 * Saves only airspaces whose AC word maps to type 4, which SetAirspaceItemType gives for TMZ,
	 * and sets their code to the text TMZ; the name is all text after 'AN '.
	 */
	private int ImportTMZ(FIFDatabase iDatabase, String iImportDirectory, String iImportFileName, boolean iOverwrite, String iOpenAirCountry)
    {
        File mFile = new File(iImportDirectory + "/" + iImportFileName);
        LatLon mCurrPoint = new LatLon();
        mCurrPoint.SetNoneValue();
        boolean mGood = false;
        int mImportedNum = 0;
        int mCount = 0;
        boolean mClockWise = true;
		iDatabase.Close();		// Close for score in Import.
        iDatabase.Open(false, null);
        if (mFile.exists())
        {
    		long mTime = mFile.lastModified();	// Millisecods.
        	int mCurrentDays = (int) (mTime / 86400000L);
            try 
            {
                InputStream mInputStream = new FileInputStream(mFile);
                InputStreamReader mInputStreamReader = new InputStreamReader(mInputStream);
                BufferedReader mBufferedreader = new BufferedReader(mInputStreamReader);
                AirspaceItem mTempAirspaceItem = null;
                while (true)
        		{
        			String mTempString = mBufferedreader.readLine();
        			if (mTempString == null)
        				break;
        			mTempString = GetNoCommentString(mTempString);
        			
        			// Must have also second char (one separator quite often specify ignoring = empty line).
        			if (mTempString.length() > 2 && mTempString.charAt(0) != '*')
        			{
        				String[] mArr = mTempString.split("[ ]");
        				if (mArr.length <= 1)
        					continue;
        				if (mArr[0].equalsIgnoreCase("AC"))
        				{
        					// Save last airspace.
            		        if (mTempAirspaceItem != null && mGood)
            		        {
            		        	if (mTempAirspaceItem.mOutlineList.size() > 3 && mTempAirspaceItem.mType == 4)
            		        	{
            		        		mTempAirspaceItem.mCode = "TMZ";
            		        		mImportedNum += SaveAirspaceFromImport(iDatabase, mTempAirspaceItem, iOverwrite);
            		            	if (mImportedNum % 1000 == 0)
            		            	{
            		            		iDatabase.Close();
            		                    iDatabase.Open(false, null);
            		            	}
            		        	}
            		        }
            		        // Initialize next airspace.
                			mTempAirspaceItem = new AirspaceItem();
                			mCurrPoint.SetNoneValue();
                			mTempAirspaceItem.mCountryCode = iOpenAirCountry;
                    		mTempAirspaceItem.mIssueType = 4;
                    		mTempAirspaceItem.mIssueDate = mCurrentDays;
                    		mGood = SetAirspaceItemType(mTempAirspaceItem, mArr[1]);
                			mClockWise = true;
        				}
        				
        				// Name (must have also name and class).
        				if (mArr[0].equalsIgnoreCase("AN") && mTempAirspaceItem != null)
        				{
        					String mStr = mTempString.substring(3);
        					mTempAirspaceItem.mName = mStr;
        					mCount++;
        				}

        				// Altitude.
        				if (mArr[0].equalsIgnoreCase("AH") && mTempAirspaceItem != null)
        				{
        					FillOpenAirAltitudes(mTempAirspaceItem, mTempString.substring(3), true);
        				}
        				if (mArr[0].equalsIgnoreCase("AL") && mTempAirspaceItem != null)
        				{
        					FillOpenAirAltitudes(mTempAirspaceItem, mTempString.substring(3), false);
        				}
        				
        				// Center coordinate for arcs.
        				if (mArr[0].equalsIgnoreCase("V") && mTempAirspaceItem != null)
        				{
        					if (mArr[1].toUpperCase().contains("D=-"))
        						mClockWise = false;
        					if (mArr[1].toUpperCase().contains("D=+"))
        						mClockWise = true;
        					if (mArr[1].toUpperCase().startsWith("X="))
        			   	 	{
        	        			if (!SetOpenAirX(mTempString, mCurrPoint))
        	        				mGood = false;
        			   	 	}
        				}
        				
        				// Points.
        				if (mArr[0].equalsIgnoreCase("DP") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirCoordinate(mTempAirspaceItem, mTempString.substring(3)))
        		    			mGood = false;
        				}
        				
        				// Arcs.
        				if (mArr[0].equalsIgnoreCase("DA") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDA(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = false;
        				}
        				if (mArr[0].equalsIgnoreCase("DB") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDB(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = false;
        				}
        				// Full Circles.
        				if (mArr[0].equalsIgnoreCase("DC") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDC(mTempAirspaceItem, mTempString.substring(3), mCurrPoint))
        		    			mGood = false;
        				}
 
                    	if (mCount % 7 == 0)
                    		Tools.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + mCount + "/" + mImportedNum + "\n" + getString(R.string.dialogs_PleaseWait));
        			}
        		}                
                mInputStream.close();                            
    	        // Save last airspace.
                if (mTempAirspaceItem != null && mGood)
    	        {    	        	
                	if (mTempAirspaceItem.mOutlineList.size() > 3 && mTempAirspaceItem.mType == 4)
                	{
            		    mTempAirspaceItem.mCode = "TMZ";
        	        	mImportedNum += SaveAirspaceFromImport(iDatabase, mTempAirspaceItem, iOverwrite);
                    	if (mImportedNum % 1000 == 0)
                    	{
                    		iDatabase.Close();
                            iDatabase.Open(false, null);
                    	}
        	        }
    	        }
            }
            catch (FileNotFoundException e)
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
            }
            catch (IOException e) 
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
            }
        }
        else
    		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
        return mImportedNum;
    }
	
	/**
	 * Same as ImportTMZ except for the AN line, which carries VHF code, name and squawk as its
	 * second to fourth words.
	 */
	private int ImportTMZ1(FIFDatabase iDatabase, String iImportDirectory, String iImportFileName, boolean iOverwrite, String iOpenAirCountry)
    {
        File mFile = new File(iImportDirectory + "/" + iImportFileName);
        LatLon mCurrPoint = new LatLon();
        mCurrPoint.SetNoneValue();
        boolean mGood = false;
        int mImportedNum = 0;
        int mCount = 0;
        boolean mClockWise = true;
		iDatabase.Close();		// Close for score in Import.
        iDatabase.Open(false, null);
        if (mFile.exists())
        {
    		long mTime = mFile.lastModified();	// Millisecods.
        	int mCurrentDays = (int) (mTime / 86400000L);
            try 
            {
                InputStream mInputStream = new FileInputStream(mFile);
                InputStreamReader mInputStreamReader = new InputStreamReader(mInputStream);
                BufferedReader mBufferedreader = new BufferedReader(mInputStreamReader);
                AirspaceItem mTempAirspaceItem = null;
                while (true)
        		{
        			String mTempString = mBufferedreader.readLine();
        			if (mTempString == null)
        				break;
        			mTempString = GetNoCommentString(mTempString);
        			
        			// Must have also second char (one separator quite often specify ignoring = empty line).
        			if (mTempString.length() > 2 && mTempString.charAt(0) != '*')
        			{
        				String[] mArr = mTempString.split("[ ]");
        				if (mArr.length <= 1)
        					continue;
        				if (mArr[0].equalsIgnoreCase("AC"))
        				{
        					// Save last airspace.
            		        if (mTempAirspaceItem != null && mGood)
            		        {
            		        	if (mTempAirspaceItem.mOutlineList.size() > 3 && mTempAirspaceItem.mType == 4)
            		        	{
            		        		mTempAirspaceItem.mCode = "TMZ";
            		        		mImportedNum += SaveAirspaceFromImport(iDatabase, mTempAirspaceItem, iOverwrite);
            		            	if (mImportedNum % 1000 == 0)
            		            	{
            		            		iDatabase.Close();
            		                    iDatabase.Open(false, null);
            		            	}
            		        	}
            		        }
            		        // Initialize next airspace.
                			mTempAirspaceItem = new AirspaceItem();
                			mCurrPoint.SetNoneValue();
                			mTempAirspaceItem.mCountryCode = iOpenAirCountry;
                    		mTempAirspaceItem.mIssueType = 4;
                    		mTempAirspaceItem.mIssueDate = mCurrentDays;
                    		mGood = SetAirspaceItemType(mTempAirspaceItem, mArr[1]);
                			mClockWise = true;
        				}
        				
        				// Name (must have also name and class).
        				if (mArr[0].equalsIgnoreCase("AN") && mTempAirspaceItem != null)
        				{
        					// An AN line with fewer than four words throws
        					// ArrayIndexOutOfBoundsException, which is not caught here and ends
        					// the whole import in ImportFileThread.
        					mTempAirspaceItem.mVHFCode = mArr[1];
        					mTempAirspaceItem.mName = mArr[2];
        					mTempAirspaceItem.mSquawk = mArr[3];
        					mCount++;
        				}

        				// Altitude.
        				if (mArr[0].equalsIgnoreCase("AH") && mTempAirspaceItem != null)
        				{
        					FillOpenAirAltitudes(mTempAirspaceItem, mTempString.substring(3), true);
        				}
        				if (mArr[0].equalsIgnoreCase("AL") && mTempAirspaceItem != null)
        				{
        					FillOpenAirAltitudes(mTempAirspaceItem, mTempString.substring(3), false);
        				}
        				
        				// Center coordinate for arcs.
        				if (mArr[0].equalsIgnoreCase("V") && mTempAirspaceItem != null)
        				{
        					if (mArr[1].toUpperCase().contains("D=-"))
        						mClockWise = false;
        					if (mArr[1].toUpperCase().contains("D=+"))
        						mClockWise = true;
        					if (mArr[1].toUpperCase().startsWith("X="))
        			   	 	{
        	        			if (!SetOpenAirX(mTempString, mCurrPoint))
        	        				mGood = false;
        			   	 	}
        				}
        				
        				// Points.
        				if (mArr[0].equalsIgnoreCase("DP") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirCoordinate(mTempAirspaceItem, mTempString.substring(3)))
        		    			mGood = false;
        				}
        				
        				// Arcs.
        				if (mArr[0].equalsIgnoreCase("DA") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDA(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = false;
        				}
        				if (mArr[0].equalsIgnoreCase("DB") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDB(mTempAirspaceItem, mTempString.substring(3), mCurrPoint, mClockWise))
        		    			mGood = false;
        				}
        				// Full Circles.
        				if (mArr[0].equalsIgnoreCase("DC") && mTempAirspaceItem != null)
        				{
        					if (!AddOpenAirDC(mTempAirspaceItem, mTempString.substring(3), mCurrPoint))
        		    			mGood = false;
        				}
 
                    	if (mCount % 7 == 0)
                    		Tools.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + mCount + "/" + mImportedNum + "\n" + getString(R.string.dialogs_PleaseWait));
        			}
        		}                
                mInputStream.close();                            
    	        // Save last airspace.
                if (mTempAirspaceItem != null && mGood)
    	        {    	        	
                	if (mTempAirspaceItem.mOutlineList.size() > 3 && mTempAirspaceItem.mType == 4)
                	{
            		    mTempAirspaceItem.mCode = "TMZ";
        	        	mImportedNum += SaveAirspaceFromImport(iDatabase, mTempAirspaceItem, iOverwrite);
                    	if (mImportedNum % 1000 == 0)
                    	{
                    		iDatabase.Close();
                            iDatabase.Open(false, null);
                    	}
        	        }
    	        }
            }
            catch (FileNotFoundException e)
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
            }
            catch (IOException e) 
            {
            	e.printStackTrace();
        		Tools.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
            }
        }
        else
    		Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
        return mImportedNum;
    }

	/**
	 * Reads KML or this activity's own export with a pull parser. mTagsList mirrors the open
	 * elements, so a TEXT event can be matched to its element and parent. Each Placemark starts a
	 * new item, its child texts fill fields by tag name, and its end tag saves the item when it
	 * has an outline. Parser and IO errors are thrown to ImportFileThread.
	 */
	private int ImportXMLAirspace(FIFDatabase iDatabase, String iImportDirectory, String iImportFileName, boolean iOverwrite, String iOpenAirCountry) throws IOException, XmlPullParserException
    {
        File mFile = new File(iImportDirectory + "/" + iImportFileName);
		long mTime = mFile.lastModified();	// Millisecods.
		int mCurrentDays = (int) (mTime / 86400000L);
		boolean mInPlaceMark = false;
		int mImportedNum = 0;
		
        ArrayList<String> mTagsList = new ArrayList<String>();
        InputStream mInputStream = new FileInputStream(mFile);
        XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
        XmlPullParser mXMLParser = mFactory.newPullParser();
        // A null encoding lets the parser take the encoding from the document itself.
        mXMLParser.setInput(mInputStream, null);
        int mEventType = mXMLParser.getEventType();
		iDatabase.Close();		// Close for score in Import.
        iDatabase.Open(false, null);
        AirspaceItem mCurrentAirspaceItem = null;
        while (mEventType != XmlPullParser.END_DOCUMENT)
        {
        	switch (mEventType)
        	{
        		case XmlPullParser.START_TAG:
        			String mThisName = mXMLParser.getName();
        			mTagsList.add(mThisName);
        			if (mThisName.compareToIgnoreCase("Placemark") == 0)
        			{
        				mCurrentAirspaceItem = new AirspaceItem();
        				mCurrentAirspaceItem.mIssueType = 4;
            			mCurrentAirspaceItem.mIssueDate = mCurrentDays;

            			// The chosen country is set first, so a countryCode element inside the
            			// Placemark still replaces it.
            			if (iOpenAirCountry.length() != 0)
            				mCurrentAirspaceItem.mCountryCode = iOpenAirCountry;
        				mInPlaceMark = true;
        			}
        			break;
        		case XmlPullParser.END_TAG:
        			if (mXMLParser.getName().compareToIgnoreCase("Placemark") == 0)
        			{
        				if (mCurrentAirspaceItem.mOutlineList.size() != 0)
        				{
        					// For this one file name the name text must be
        					// 'code;name;altitude;class'. 'AB_C1;Foo_Bar;1500;K' gives code ABC1,
        					// VHF code ABC, name 'Foo Bar 1', top and bottom 1500 of type 1, and
        					// the class from getPatternXmlClass of the fourth field. Placemarks
        					// with another field count are skipped.
        					if (iImportFileName.equalsIgnoreCase("_patterns_for_import.kml"))	// Pattern import file.
        					{
            					String[] mPerArr = mCurrentAirspaceItem.mName.split(";");
            					if (mPerArr.length != 4)
            					{
            						// The skip path must pop the Placemark from the tag stack and
            						// read the next event itself, because continue bypasses both
            						// steps at the end of the loop.
            						mTagsList.remove(mTagsList.size() - 1);
            						mInPlaceMark = false;
            						mEventType = mXMLParser.next();
            						continue;
            					}
                				mCurrentAirspaceItem.mCode = mPerArr[0].replaceAll("_", "").trim();
                				mCurrentAirspaceItem.mVHFCode = mCurrentAirspaceItem.mCode.replaceAll("1", "").replaceAll("2", "").replaceAll("3", "").replaceAll("4", "").trim();
                				mCurrentAirspaceItem.mName = mPerArr[1].replaceAll("_", " ").trim();
                				if (mCurrentAirspaceItem.mCode.endsWith("1"))
                					mCurrentAirspaceItem.mName += " " + 1;
                				if (mCurrentAirspaceItem.mCode.endsWith("2"))
                					mCurrentAirspaceItem.mName += " " + 2;
                				if (mCurrentAirspaceItem.mCode.endsWith("3"))
                					mCurrentAirspaceItem.mName += " " + 3;
                				if (mCurrentAirspaceItem.mCode.endsWith("4"))
                					mCurrentAirspaceItem.mName += " " + 4;
            					mCurrentAirspaceItem.mIssueType = 1;
            					mCurrentAirspaceItem.mIssueDate = mCurrentDays;
            					mCurrentAirspaceItem.mType = 3;
            					mCurrentAirspaceItem.mClass = AirspaceItem.getPatternXmlClass(mPerArr[3]);
            					// Floor and ceiling are same.
        						mCurrentAirspaceItem.mTop = Float.valueOf(mPerArr[2]);
            					mCurrentAirspaceItem.mTopType = 1;
            					mCurrentAirspaceItem.mBottom = mCurrentAirspaceItem.mTop;
            					mCurrentAirspaceItem.mBottomType = mCurrentAirspaceItem.mTopType;
            					// After the first pattern Placemark, overwrite stays off for the
            					// rest of the file, so existing matches are kept.
            					iOverwrite = false;
        					}
        					int mNum = SaveAirspaceFromImport(iDatabase, mCurrentAirspaceItem, iOverwrite);
        					if (mNum <= 0)
        						Log.d("AAA", "Bad = " + mCurrentAirspaceItem.mCode + ", " + mCurrentAirspaceItem.mName);
        					mImportedNum += mNum;

                        	// Same close-and-reopen rule every 1000 imports as the text readers,
                        	// also passing while the count is 0.
                        	if (mImportedNum % 1000 == 0)
                        	{
                        		iDatabase.Close();
                                iDatabase.Open(false, null);
                        	}
        				}           
            			mInPlaceMark = false;
        			}
        			mTagsList.remove(mTagsList.size() - 1);		// Remove last. 
        			break;
        		case XmlPullParser.TEXT:
        			String mValue = mXMLParser.getText();
        			// The innermost open element names the field; the parent is read only when at
        			// least three elements are open, and coordinates count only directly inside
        			// LineString.
        			String mLastTag = mTagsList.get(mTagsList.size() - 1);
        			String mLastLastTag = "";				
        			if (mTagsList.size() > 2)
        				mLastLastTag = mTagsList.get(mTagsList.size() - 2);
        			if (mInPlaceMark)
        			{
    					// Numeric fields go through Integer.valueOf or Float.valueOf, so a
    					// malformed value throws NumberFormatException and ends the import. Bounds
    					// read here are only widened by the CheckMinMax calls when the coordinates
    					// follow.
    					if (mLastTag.compareToIgnoreCase("name") == 0)
        					mCurrentAirspaceItem.mName = mValue;
    					if (mLastTag.compareToIgnoreCase("code") == 0)
        					mCurrentAirspaceItem.mCode = mValue;
    					if (mLastTag.compareToIgnoreCase("countryCode") == 0)
        					mCurrentAirspaceItem.mCountryCode = mValue;
    					if (mLastTag.compareToIgnoreCase("color") == 0)
        					mCurrentAirspaceItem.mColor = mValue;
    					if (mLastTag.compareToIgnoreCase("display") == 0)
        					mCurrentAirspaceItem.mDisplay = Integer.valueOf(mValue);
    					if (mLastTag.compareToIgnoreCase("class") == 0)
        					mCurrentAirspaceItem.mClass = Integer.valueOf(mValue);
    					if (mLastTag.compareToIgnoreCase("type") == 0)
        					mCurrentAirspaceItem.mType = Integer.valueOf(mValue);
    					if (mLastTag.compareToIgnoreCase("minLat") == 0)
        					mCurrentAirspaceItem.mMinLat = Float.valueOf(mValue);
    					if (mLastTag.compareToIgnoreCase("maxLat") == 0)
        					mCurrentAirspaceItem.mMaxLat = Float.valueOf(mValue);
    					if (mLastTag.compareToIgnoreCase("minLon") == 0)
        					mCurrentAirspaceItem.mMinLon = Float.valueOf(mValue);
    					if (mLastTag.compareToIgnoreCase("maxLon") == 0)
        					mCurrentAirspaceItem.mMaxLon = Float.valueOf(mValue);
    					if (mLastTag.compareToIgnoreCase("bottom") == 0)
        					mCurrentAirspaceItem.mBottom = Float.valueOf(mValue);
    					if (mLastTag.compareToIgnoreCase("bottomType") == 0)
        					mCurrentAirspaceItem.mBottomType = Integer.valueOf(mValue);
    					if (mLastTag.compareToIgnoreCase("top") == 0)
        					mCurrentAirspaceItem.mTop = Float.valueOf(mValue);
    					if (mLastTag.compareToIgnoreCase("topType") == 0)
        					mCurrentAirspaceItem.mTopType = Integer.valueOf(mValue);
    					if (mLastTag.compareToIgnoreCase("issueDate") == 0)
        					mCurrentAirspaceItem.mIssueDate = Integer.valueOf(mValue);
    					if (mLastTag.compareToIgnoreCase("issueType") == 0)
        					mCurrentAirspaceItem.mIssueType = Integer.valueOf(mValue);
    					
    					// An invalid coordinate list empties the outline, and a Placemark with an
    					// empty outline is not saved.
    					if (mLastLastTag.compareToIgnoreCase("LineString") == 0 && mLastTag.compareToIgnoreCase("coordinates") == 0 && mValue != null)
        				{
        					if (!TranslateCoordinates(mCurrentAirspaceItem, mValue))	// Can throw.
        						mCurrentAirspaceItem.mOutlineList.clear();
        				}    					        					
        			}
        			break;
        		case XmlPullParser.START_DOCUMENT:
        			break;
        	}
        	mEventType = mXMLParser.next();
        }
        mInputStream.close();
        return mImportedNum;
    }

	/**
	 * Case-insensitive match of iString against the row's name or code; on a match the list
	 * scrolls to that row and true comes back.
	 */
	public boolean CompareItemtoFind(int iPosition, String iString)
    {
    	AirspaceItem mAirspace = mAirspaceList.get(iPosition);
    	if (mAirspace.mName.toUpperCase().contains(iString.toUpperCase()) || mAirspace.mCode.toUpperCase().contains(iString.toUpperCase()))
    	{
        	setSelection(iPosition);
    		return true;
    	}
    	return false;
    }
    
    /**
     * The go-back button is enabled only inside a country and while the list is idle.
     */
    void EnableButtons()
    {
    	boolean mState = true;
    	ImageButton mButton =  (ImageButton) findViewById(R.id.gobackbutton);	// Go into.
    	if (mDirectoryLevel > 0 && mScrollState == 0)
        	mButton.setEnabled(mState);
        else
        	mButton.setEnabled(!mState);
    }

    /**
     * getCurrentFocus can be null when no view has focus; the resulting exception is caught and
     * only printed.
     */
    public void HideKeyboard()
    {
		try
		{
	    	InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    	mgr.hideSoftInputFromWindow(AirspaceList.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }

    /**
     * Posts HideKeyboard to the UI thread so it can be called from a worker thread.
     */
    public void hideKeyboardAsync()
	{
		runOnUiThread(new Runnable() 
		{
            public void run() 
            {
        		try
        		{
        			HideKeyboard();
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}
            }
      });
	}

    /**
     * Handles returns from edit, import and export; any result other than RESULT_OK is ignored.
     */
    @Override
    protected
    void onActivityResult(int iRequestCode, int iResultCode, Intent iData)
    {
    	super.onActivityResult(iRequestCode, iResultCode, iData);
    	if (iResultCode != Activity.RESULT_OK)
    		return;
        switch(iRequestCode)
        {
 		   case EDIT_ACTIVITY:
			   // The keyboard is kept hidden after editing, and only the edited row is reloaded.
			   getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			   UpdateAirspaceInListThread();
 			   break;

           case IMPORT_ACTIVITY:
        	   if (iData.hasExtra("FileName"))
        	   {
        		   // Overwrite is on when the extra is present at all; its value is not read.
        		   final boolean mOverwrite = iData.hasExtra("Overwrite");
        		   // .kml and .txt files first ask for a country; .gia, .csv and other files are
        		   // imported at once with an empty country code, which ImportXMLAirspace treats
        		   // as no override and ImportATZ does not use.
        		   if (iData.getExtras().getString("FileName").toLowerCase().endsWith(".kml") || 
                	   iData.getExtras().getString("FileName").toLowerCase().endsWith(".txt"))
        		   {
    		    	final String mDirectory = iData.getExtras().getString("Directory");
    		    	final String mFileName = iData.getExtras().getString("FileName");
                   	// Get country list.
        	        FIFDatabase mDatabase = new FIFDatabase();
        		    if (!mDatabase.Open(true, null))
        		    {
                		// This runs on the UI thread, so the code 47 toast appears after this
                		// method returns.
                		Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
        		    	return;
        		    }                	

		    		// Each entry is a country code followed by a space and its description.
		    		final String[] mAllCountryCodes = mDatabase.GetAllCountryCodesWithDescription();
        		    mDatabase.Close();
	            	if (mAllCountryCodes == null)
	        		{
		    			InfoEngine.Toast(AirspaceList.this, R.string.dialogs_CountryCodeNotFound, Toast.LENGTH_LONG);
	    				return;
	        		}
			    	CustomMenu mCustomMenu = new CustomMenu(this);
			    	mCustomMenu.setColumnNum(1, 2);
			    	mCustomMenu.setType(3);
			    	mCustomMenu.setRootTitle(R.string.OtherMenuHeaders_AirspaceImportInfo);
			    	mCustomMenu.setItems(mAllCountryCodes);
		    		CustomMenuDlg mCustomMenuDlg = new CustomMenuDlg(AirspaceList.this, mCustomMenu, -1, 
		        	new CustomMenuDlg.OnMenuItemClickListener()
		    		{
		    			public void menuItemPressed(int iID, int iParam)
		            	{
		    				// Only the code before the first space goes to the import; an entry
		    				// with no space is ignored.
		    				String[] mArr = mAllCountryCodes[iID].split("[ ]");
		            		if (mArr.length > 1)
	            			   	ImportFileThread(mDirectory, mFileName, mOverwrite, mArr[0]);
		            	}
		    		}, 
		        	new CustomMenuDlg.OnDetachedFromWindow()
					{
						public void detachedFromWindow()
						{}
					}, mHideUI);
		    		mCustomMenuDlg.setTitleBarVisibility(1);
	        		if (!isFinishing())
	        			mCustomMenuDlg.show();
		    				
        		   }
        		   else	// Open Air or XML.
        			   ImportFileThread(iData.getExtras().getString("Directory"), iData.getExtras().getString("FileName"), mOverwrite, "");
            	}
              break;            

           case EXPORT_ACTIVITY:
        	   // The export itself starts only here, reading the ID and country stored by
        	   // OpenExportActivity.
        	   if (iData.hasExtra("FileName"))
        		   ExportAirspacesThread(iData.getExtras().getString("Directory"), iData.getExtras().getString("FileName"), iData.getExtras().getInt("FileType"));
    		   break;
        }
    }

    /**
     * Closes the activity at any level; leaving a country goes through onGoBackPressed instead.
     */
    @Override
    public void onBackPressed()
    {
    	finish();
    }
    
    public void onCancelPressed(View iView)
    {
    	onBackPressed();
    }
    
    /**
     * Restores the state kept over a configuration change or, on a fresh start, reads the filter
     * and nearest-mode data from the intent and loads the list. Then it wires the list's
     * long-press, touch and scroll listeners and the search box.
     */
    @Override
	protected
	void onCreate(Bundle iSavedInstanceState)
	{
	    super.onCreate(iSavedInstanceState);
	    FIFActivity.SetScreen(this);
	    SavedState mSavedState = (SavedState) getLastNonConfigurationInstance();
	    setContentView(R.layout.airspacelist);
		Tools.SetListDivider(this, getListView());
	    getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
	    {
	        public boolean onItemLongClick(final AdapterView<?> iParent, final View iview, final int iPos, final long iID) 
	        {
    			FIFActivity.LongTapAction(100, AirspaceList.this);
	        	onCreateCustomContextMenu(iPos);
	        	return true;
	        }
	    });

		// Whole days since the epoch in GMT, the unit the adapter compares issue dates against.
		mCurrentDays = (int) (Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 86400000L);
		
		if (mSavedState == null)
		{
		    Intent mIntent = getIntent();
		    if (mIntent.hasExtra("FilterCountryCode"))
		    	mFilterCountryCode = mIntent.getExtras().getString("FilterCountryCode");
		    // A nearest request goes straight to the airspace level and shows the listed airspaces
		    // with their distance and altitude relation to the given position.
		    if (mIntent.hasExtra("NearestAirspacesIDsWhere"))
		    {
		    	mDirectoryLevel = 1;
		    	mAirspaceIDsWhere = mIntent.getExtras().getString("NearestAirspacesIDsWhere");
		    	mIsNearest = true;
		    	mNearestLatitude = mIntent.getExtras().getFloat("Latitude");
		    	mNearestLongitude = mIntent.getExtras().getFloat("Longitude");
		    	mCurrAltitude = mIntent.getExtras().getFloat("Altitude");
		    	mCurrAGL = mIntent.getExtras().getFloat("AGL");
		    	mCurrFL = mIntent.getExtras().getFloat("FL");
		    }
			FillListBoxThread();	// Fill new data.
		}
		else
		{
			mFilterCountryCode = mSavedState.mFilterCountryCode;
			mDirectoryLevel = mSavedState.mDirectoryLevel;
			mSearchString = mSavedState.mSearchString;		
		    mAirspaceIDsWhere = mSavedState.mAirspaceIDsWhere;
		    mIsNearest = mSavedState.mIsNearest;
		    mNearestLatitude = mSavedState.mNearestLatitude;
		    mNearestLongitude = mSavedState.mNearestLongitude;
		    mCurrAltitude = mSavedState.mCurrAltitude;
		    mCurrAGL = mSavedState.mCurrAGL;
		    mCurrFL = mSavedState.mCurrFL;
		    // The restored swipe detector is the same object as before, and the new list view gets
		    // it as touch listener below, keeping the selection count.
		    mSwipeDetector = mSavedState.mSwipeDetector;
		    mAirspaceList = mSavedState.mAirspaceList;
		    
			// mAdapter is null in the new instance, so this creates the adapter on the restored
			// list.
			notifyDataChanged();
			SetHeadingInfo();
			displayBottomMenu();
		}
		
        ListView mListView = getListView();
		mListView.setOnTouchListener(mSwipeDetector);
		mListView.setBackgroundColor(Color.TRANSPARENT);
		
		EditTextWithDelete mText = (EditTextWithDelete) findViewById(R.id.etfind);
		mText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mText.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View iView, int iKeyCode, KeyEvent iKeyEvent) {
		        // ENTER key-downs are consumed; searching happens only through onFindPressed.
		        if (iKeyEvent.getAction() == KeyEvent.ACTION_DOWN)
		        	if (iKeyCode == KeyEvent.KEYCODE_ENTER) 
		        		return true;
		        return false;
		    }});
		mText.setOnDeletePressedListener(new EditTextWithDelete.OnDeletePressedListener() 
		{
			public void deletePressed() 
			{
				// Clearing the box also clears the search and reloads the list.
				mSearchString = "";
				onFindPressed(null);
			}
		});

		getListView().setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScroll(AbsListView iView, int iFirstVisibleItem, int iVisibleItemCount, int iTotalItemCount) 
			{}

			public void onScrollStateChanged(AbsListView iView, int iScrollState) 
			{
				// While the state is non-zero, EnableButtons disables the go-back button and
				// reloads or level changes are ignored.
				mScrollState = iScrollState;
				EnableButtons();
			}
		});
	}
	
    /**
     * Builds the long-press menu for row iPos. With any row selected only invert selection is
     * offered; otherwise country rows offer export and delete, and airspace rows offer edit, VHF
     * list, show in map, tag toggle, export and delete.
     */
    public void
    onCreateCustomContextMenu(final int iPos)
	{
    	CustomMenu mCustomMenu = null;

		final AirspaceItem mCurrItem = mAirspaceList.get(iPos);
    	mCustomMenu = new CustomMenu(this);
		mCustomMenu.setType(1);
		mCustomMenu.setInteligentLandscape(true);
		if (mSwipeDetector.GetSelectedNum() == 0)
		{
			if (mDirectoryLevel == 0)
			{
		    	mCustomMenu.setRootTitle(mCurrItem.mCountryCode + " " + mCurrItem.mCountryName);
		    	mCustomMenu.addMenuItem(MENUITEM_EXPORT, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
				mCustomMenu.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);						
			}
			else
			{
				mCustomMenu.setRootTitle(mCurrItem.mCode + " " + mCurrItem.mName);
				mCustomMenu.addMenuItem(MENUITEM_EDIT, -1, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_white);						
				mCustomMenu.addMenuItem(MENUITEM_VHF, -1, getString(R.string.mainmenu_c_vhfList), "", R.drawable.icon_nearest_vhf)
					.setEnabled(mCurrItem.mType == 2);							
				mCustomMenu.addMenuItem(MENUITEM_SHOW_IN_MAP, -1, getString(R.string.ContextMenu_ShowInMap), "", R.drawable.icon_show_at_map_centre_white);
				int iconId;
				String mText;
				// The tag entry reads as add or remove depending on the row's current tag.
				if (mCurrItem.mTag == 0) {
					mText = getString(R.string.AirspaceList_Tag);
					iconId = R.drawable.icon_tag_white_empty;
				}
				else {
					mText = getString(R.string.AirspaceList_RemoveTag);
					iconId = R.drawable.icon_tag_white_remove;
				}
				mCustomMenu.addMenuItem(MENUITEM_TAG, -1, mText, "", iconId);
				mCustomMenu.addMenuItem(MENUITEM_EXPORT, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
				mCustomMenu.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);						
			}
		}
		else
		{
			mCustomMenu.addMenuItem(MENUITEM_INVERT_SELECTION, -1, getString(R.string.ContextMenu_InvertSelection), "", R.drawable.icon_invert_selection);						
		}
		if (mCustomMenu.getItemNum() <= 0)
			return;
    	openCustomContextCustomMenu(mCustomMenu, iPos);
	}
	/**
	 * iPos goes into the dialog and comes back as iParam, which onContextMenuItemPressed uses as
	 * the row index. A second menu does not open while one is showing.
	 */
	private void openCustomContextCustomMenu(CustomMenu iCustomMenu, final int iPos)
	{
		if (CustomMenuDlg.isAlreadyOpened() == true)
			return;
		CustomMenuDlg mCustomMenuDlg = new CustomMenuDlg(this, iCustomMenu, iPos, 
    	new CustomMenuDlg.OnMenuItemClickListener()
		{
			public void menuItemPressed(int iID, int iParam)
        	{
				onContextMenuItemPressed(iID, iParam);
        	}
		}, 
    	new CustomMenuDlg.OnDetachedFromWindow()
		{
			public void detachedFromWindow()
			{}
		}, mHideUI);
		mCustomMenuDlg.setTitleBarVisibility(1);
		if (!isFinishing())
			mCustomMenuDlg.show();
	}
	
	public void onDeleteSelectedPressed(View iView) 
	{
	    DeleteSelectedItems();
	}
	
	public void onFindPressed(View iView) 
	{
    	// The trimmed box text becomes the search used by the reload and by any later export.
    	mSearchString = ((EditTextWithDelete) findViewById(R.id.etfind)).getText().toString().trim();
    	FillListBoxThread();
	}

	public void onGoBackPressed(View iView)
	{
		GoBack();
	}
	
	/**
	 * Acts on the swipe that ended on the row. Left-to-right unselects a selected row or opens the
	 * editor for an unselected airspace row; right-to-left selects a row; a plain tap enters a
	 * country at country level and does nothing inside a country.
	 */
	@Override
	public
	void onListItemClick(ListView iListBox, View iView, int iPos, long iID)
	{
		final AirspaceItem mCurrItem = mAirspaceList.get(iPos);
		if (mSwipeDetector.getAction() == SwipeDetector.Action.LR) 
		{
			if (mCurrItem.mSelected == 1)
			{
				mCurrItem.mSelected = 0;
				// Calling getView with the row's own view redraws its selection background at once
				// without a full list refresh.
				iListBox.getAdapter().getView(iPos, iView, iListBox);
				mSwipeDetector.DecreaseSelectedNum();
				displayBottomMenu();
			}
			else
			{
		        switch(mDirectoryLevel)
		        {
		            case 0:
		            	return;
		            case 1:
						OpenEditActivity(iPos, mCurrItem.mID);
		            	break;
		        }
			}
		}
		else
		if (mSwipeDetector.getAction() == SwipeDetector.Action.RL) 
		{
			if (mCurrItem.mSelected == 0)
			{
				mCurrItem.mSelected = 1;
				iListBox.getAdapter().getView(iPos, iView, iListBox);
				mSwipeDetector.IncreaseSelectedNum();
				displayBottomMenu();
			}
		}
		else
		{
			if	(mDirectoryLevel == 0)
				GoInsideDirecory(mCurrItem.mCountryCode);
		}
	}
	
	/**
	 * iPos is the row the menu was opened for; each entry acts on that row.
	 */
	private void onContextMenuItemPressed(int iID, int iPos)
	{
    	final AirspaceItem mCurrItem = mAirspaceList.get(iPos);
		switch (iID)
		{
			case MENUITEM_TAG:
				onContextMenuTagPressed(iPos);
				break;
			case MENUITEM_SHOW_IN_MAP:
				showInMap(mCurrItem);
				break;
			case MENUITEM_INVERT_SELECTION:
				invertSelection();
				break;
			case MENUITEM_DELETE:
	            // The confirmation names the country or the airspace, matching what DeleteItem
	            // removes at this level.
	            final String mSpecCharacter = (mDirectoryLevel == 0) ? mCurrItem.mCountryCode + " " + mCurrItem.mCountryName : mCurrItem.mCode + " " + mCurrItem.mName;
			    MessageDlg mDlg = new MessageDlg(AirspaceList.this, new MessageDlg.CancelListener()
				{
					public void cancelPressed()
					{ }
				},
				new MessageDlg.OKListener()
				{
					public void okPressed(String iText)
					{
						DeleteItemThread(iPos);
					}
				}, mHideUI);
				mDlg.setTitle(R.string.dialogs_Delete);
				mDlg.setMessage(getString(R.string.dialogs_Delete) + " " + mSpecCharacter + "?");
				mDlg.setTitleIcon(R.drawable.stop);
				if (!isFinishing())
					mDlg.show();
				break;
			case MENUITEM_VHF:
				ShowVHF(mCurrItem.mCode);
				break;
			case MENUITEM_EXPORT:
				// At country level -1 exports the whole country; inside a country the airspace's
				// ID limits the export to it.
				if (mDirectoryLevel == 0)
					OpenExportActivity(-1, mCurrItem.mCountryCode);
				else
					OpenExportActivity(mCurrItem.mID, mCurrItem.mCountryCode);
				
				break;
			case MENUITEM_EDIT:
	            if (mDirectoryLevel == 1)
					OpenEditActivity(iPos, mCurrItem.mID);
				break;
			case MENUITEM_DELETE_SEL:
				DeleteSelectedItems();
				break;
		}		
	}

	/**
	 * Toggles the tag in the database first and changes the row only when that write succeeds.
	 */
	private void onContextMenuTagPressed(int iPos) {
		AirspaceItem item = mAirspaceList.get(iPos);
		int newTag = switchAirspaceTag(item.mTag);
		if (setAirspaceTag(item.mID, newTag)) {
			item.mTag = newTag;
			notifyDataChanged();
		} else {
			Tools.SendMessage(47, R.string.dialogs_DatabaseWriteError, handlerProgress, "");
		}
	}


    private void onCustomMenuItemPressed(int iID, int iParam)
	{
		// Identifiers come from the airspace_list_menu resource loaded in prepareOptionsMenu.
		switch(iID)
		{
			case R.id.importairspace:
				OpenImportActivity();
				break;
			case R.id.exportairspace:
				OpenExportActivity(-1, mFilterCountryCode);
				break;
			case R.id.removeTags:
				removeAllTagsDlg();
				break;
		}
	}
	
	public void
    onOptionMenuPressed(View iView)
	{
        prepareOptionsMenu(false);
    }
    
	/**
	 * Returns false so the system menu does not open; the custom menu dialog opens instead, after
	 * FIFActivity.LongTapAction.
	 */
	@Override
    public boolean
    onPrepareOptionsMenu(final Menu iMenu)
    {    	
        prepareOptionsMenu(true);
		return false;
    }
    
    /**
     * Builds the options menu from the airspace_list_menu resource and opens it; nothing opens
     * when the resource cannot be loaded or yields no items.
     */
    private void prepareOptionsMenu(boolean iLongTap)
	{
    	if (iLongTap)
    		FIFActivity.LongTapAction(100, AirspaceList.this);
  		int mID = R.menu.airspace_list_menu;
		CustomMenu mCustomMenu = new CustomMenu(this);
		mCustomMenu.setType(1);
   		mCustomMenu.setColumnNum(2, 2);
  		mCustomMenu.setInteligentLandscape(true);
    	if (mCustomMenu.createMenu(mID) == false)
    		return;
    	if (mCustomMenu.getItemNum() <= 0)
    		return; 
		openOptionsCustomMenu(mCustomMenu);
	}
    private void
    openOptionsCustomMenu(CustomMenu iCustomMenu)
	{
		if (CustomMenuDlg.isAlreadyOpened() == true)
			return;
   		CustomMenuDlg mCustomMenuDlg = new CustomMenuDlg(AirspaceList.this, iCustomMenu, -1, 
        	new CustomMenuDlg.OnMenuItemClickListener()
    		{
    			public void menuItemPressed(int iID, int iParam)
            	{
    				onCustomMenuItemPressed(iID, iParam);
            	}
    		}, 
        	new CustomMenuDlg.OnDetachedFromWindow()
			{
				public void detachedFromWindow()
				{}
			}, mHideUI);
    		mCustomMenuDlg.setTitleBarVisibility(1);
    		if (!isFinishing())
    			mCustomMenuDlg.show();
	}
    
	/**
	 * Hands the state to the next instance; the adapter and the progress dialog are not included.
	 */
	@Override
	public Object
	onRetainNonConfigurationInstance()
	{
	    final SavedState mSavedState = new SavedState();
	    mSavedState.mFilterCountryCode = mFilterCountryCode;
	    mSavedState.mDirectoryLevel = mDirectoryLevel;
	    mSavedState.mSearchString = mSearchString;
	    mSavedState.mAirspaceIDsWhere = mAirspaceIDsWhere;
	    mSavedState.mIsNearest = mIsNearest;
	    mSavedState.mNearestLatitude = mNearestLatitude;
	    mSavedState.mNearestLongitude = mNearestLongitude;
	    mSavedState.mCurrAltitude = mCurrAltitude;
	    mSavedState.mCurrAGL = mCurrAGL;
	    mSavedState.mCurrFL = mCurrFL;
	    mSavedState.mSwipeDetector = mSwipeDetector;
	    mSavedState.mAirspaceList = mAirspaceList;
	    
	    return mSavedState;
	}
	
    /**
     * Created while the activity is constructed on the UI thread, so its messages run there.
     * Codes: 1 and 5 set progress and maximum, 3 toasts the text, 4 sets the dialog text, 6
     * scrolls to a row, 19 reloads, 47 toasts a string resource, 48 sets the dialog text from a
     * resource, and 2 or 7 finish an operation.
     */
    Handler handlerProgress = new Handler()
	{
		@Override
		public void handleMessage(Message iMessage)
		{
			boolean mEnable = false;
			int mSelectIndex = -1;
			String mString = iMessage.getData().getString("message");
			if (mString == null)
				mString = "";
			switch(iMessage.what)
			{
				case 2:
					mEnable = true;
          	   		break;
				case 1:
					// Codes 1 and 5 use mProgressDialog without a null test, so they must arrive
					// while a dialog exists.
					mProgressDialog.setProgress(iMessage.getData().getInt("total"));
					break;
				case 5:
					mProgressDialog.setMax(iMessage.getData().getInt("total"));
					break;
				case 6:
					setSelection(iMessage.getData().getInt("total"));
					break;
				case 19:
                    FillListBoxThread();
                    break;
				case 4:
					mProgressDialog.setMessage(mString);
					break;
                case 48:
                	if (mProgressDialog != null)
                		mProgressDialog.setMessage(getString(iMessage.getData().getInt("total")));
                	break;
                case 47:
					InfoEngine.Toast(AirspaceList.this, getString(iMessage.getData().getInt("total")), Toast.LENGTH_LONG);
					break;
                case 3:
					InfoEngine.Toast(AirspaceList.this, mString, Toast.LENGTH_LONG);
					break;
                case 7:
					mSelectIndex = iMessage.getData().getInt("total");
					mEnable = true;
					break;
			}
			// Finishing an operation refreshes buttons, rows and heading, dismisses the dialog and
			// releases the orientation held by FixCurrentOrientation.
			if (mEnable)
			{
				EnableButtons();
				notifyDataChanged();
				SetHeadingInfo();
				if (mSelectIndex >= 0)
					setSelection(mSelectIndex);

				if (mProgressDialog != null)
				{
					if (mProgressDialog.isShowing())
					{
						try
						{
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						catch (Exception e) 
						{ }
					}
				}
				FIFActivity.SetRequestOrientation(AirspaceList.this);
            	displayBottomMenu();

			}
		}
	};
    
    /**
     * Row views are reused, so each branch sets the visibility of every part it touches; a row
     * drawn at country level and then reused inside a country must be switched back on.
     */
    class AirspaceAdapter extends ArrayAdapter<AirspaceItem>
	{
		AirspaceAdapter()
		{
			super(AirspaceList.this, R.layout.airspacerow, mAirspaceList);
		}
		public
		View getView(int iPosition, View iConvertView, ViewGroup iParent)
		{
			View mRow = iConvertView;
			
		    if (mRow == null) 
		    {
		    	LayoutInflater mInflater = getLayoutInflater();
		    	mRow = mInflater.inflate(R.layout.airspacerow, iParent, false);
		    }

			AirspaceItem mCurrAirspace = mAirspaceList.get(iPosition);
			SwipeDetector.SetBackgroundResource(mRow, mCurrAirspace.mSelected);

			// Country rows show only the code and country name.
			if (mDirectoryLevel == 0)
			{
				LinearLayout mLayout = (LinearLayout) mRow.findViewById(R.id.altitudeLayout);
				mLayout.setVisibility(View.GONE);

				mLayout = (LinearLayout) mRow.findViewById(R.id.publishInfo);
				mLayout.setVisibility(View.GONE);
				
				TextView mCode = (TextView) mRow.findViewById(R.id.labelCode1);
				mCode.setText(mCurrAirspace.mCountryCode + " - " + mCurrAirspace.mCountryName);
				mCode = (TextView) mRow.findViewById(R.id.labelName);
				mCode.setVisibility(View.GONE);
				mCode = (TextView) mRow.findViewById(R.id.labelClass);
				mCode.setVisibility(View.GONE);
				TextView mVHFs = (TextView) mRow.findViewById(R.id.vhfs);
				mVHFs.setVisibility(View.GONE);
				
				ImageView mImageView = (ImageView) mRow.findViewById(R.id.mainIcon);
				mImageView.setVisibility(View.GONE);
			}
			else
			{
				LinearLayout mLayout = (LinearLayout) mRow.findViewById(R.id.altitudeLayout);
				mLayout.setVisibility(View.VISIBLE);

				mLayout = (LinearLayout) mRow.findViewById(R.id.publishInfo);
				mLayout.setVisibility(View.VISIBLE);
				
				TextView mCode = (TextView) mRow.findViewById(R.id.labelCode1);
				mCode.setText(mCurrAirspace.mCode);
				mCode = (TextView) mRow.findViewById(R.id.labelName);
				mCode.setVisibility(View.VISIBLE);
				mCode.setText(mCurrAirspace.mName);
				mCode = (TextView) mRow.findViewById(R.id.labelClass);
				mCode.setVisibility(View.VISIBLE);
				mCode.setText(AirspaceItem.GetClassString(mCurrAirspace.mClass, mCurrAirspace.mType));
				
				NavItem.SetIssueTypeLabel(((TextView) mRow.findViewById(R.id.issueType)), mCurrAirspace.mIssueType);
				
				TextView mValue = (TextView) mRow.findViewById(R.id.topValue);
				mValue.setText(AirspaceItem.GetAltitudeStringForDisplaying(mCurrAirspace.mTop, mCurrAirspace.mTopType, NavigationEngine.getAltUnit(), true));
				mValue = (TextView) mRow.findViewById(R.id.bottomValue);
				mValue.setText(AirspaceItem.GetAltitudeStringForDisplaying(mCurrAirspace.mBottom, mCurrAirspace.mBottomType, NavigationEngine.getAltUnit(), true));
				
				TextView mVHFs = (TextView) mRow.findViewById(R.id.vhfs);
				if (mCurrAirspace.mVHF.isEmpty()) {
					mVHFs.setVisibility(View.GONE);
				} else {
					mVHFs.setVisibility(View.VISIBLE);
					mVHFs.setText(mCurrAirspace.mVHF);
				}

				TextView altPosition = (TextView) mRow.findViewById(R.id.altPosition);
				if (mCurrAirspace.mIsInside) {
					altPosition.setVisibility(View.VISIBLE);
					// Altitude relation from GetAirspaceBorderDistance: 1 inside, 2 above, 3
					// below; any other value shows a grey '(inside)'.
					switch (mCurrAirspace.mAltitudePosition) {
						case 1:
							altPosition.setText("Inside");
							altPosition.setTextColor(OpenGLLabel.getErrorTextColor());
							break;
						case 2:
							altPosition.setText("Above");
							altPosition.setTextColor(Color.YELLOW);
							break;
						case 3:
							altPosition.setText("Below");
							altPosition.setTextColor(Color.YELLOW);
							break;
						default:
							altPosition.setText("(inside)");
							altPosition.setTextColor(Color.GRAY);
							break;
					}
				} else {
					altPosition.setVisibility(View.GONE);
				}

				NavItem.SetIssueTypeIcon((ImageView) mRow.findViewById(R.id.issueIcon), mCurrAirspace.mIssueDate, mCurrentDays);

				ImageView mImageView = (ImageView) mRow.findViewById(R.id.mainIcon);
				mImageView.setVisibility(View.VISIBLE);
				AirspaceItem.SetAirspaceTypeIcon(mImageView, mCurrAirspace.mType);

				LinearLayout tagLayout = (LinearLayout) mRow.findViewById(R.id.tagLayout);
				// The row position is stored on the tag area so onTagPressed can find the
				// airspace; it is set on every getView because the view may have been reused for
				// another row.
				tagLayout.setTag(Integer.valueOf(iPosition));
				tagLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AirspaceList.this.onTagPressed(v);
					}
				});
				if (AirspaceItem.isTagPossible(mCurrAirspace.mType)) {
					showTag(mCurrAirspace.mTag, tagLayout);
					tagLayout.setVisibility(View.VISIBLE);
				} else {
					tagLayout.setVisibility(View.GONE);
				}
			}
			
			return mRow;
		}
	}

	/**
	 * Same toggle as the menu entry, but it redraws only the tag view instead of notifying the
	 * adapter.
	 */
	private void onTagPressed(View view) {
		Integer pos = (Integer) view.getTag();
		AirspaceItem item = mAirspaceList.get(pos);
		int newTag = switchAirspaceTag(item.mTag);
		if (setAirspaceTag(item.mID, newTag)) {
			item.mTag = newTag;
			showTag(item.mTag, view);
		} else {
			Tools.SendMessage(47, R.string.dialogs_DatabaseWriteError, handlerProgress, "");
		}
	}

	private void notifyDataChanged()
	{
		// The first call creates the adapter and attaches it to the list; later calls only notify
		// it.
		if (mAdapter == null)
			setListAdapter(mAdapter = new AirspaceAdapter());
		else
			mAdapter.notifyDataSetChanged();
	}
	
    class CompareAirspaceItem implements Comparator<AirspaceItem>
    {
    	/**
    	 * Comparator wrapper so Collections.sort can use CompareAirspaceItem.
    	 */
    	public int compare(final AirspaceItem obj1, final AirspaceItem obj2)
    	{
    		return CompareAirspaceItem(obj1, obj2);
    	}
    }

    /**
     * Flips mSelected between 0 and 1 and sets the selection count to the number of rows now
     * selected; rows 1, 0, 0 become 0, 1, 1 with a count of 2. Exceptions are swallowed.
     */
    private void invertSelection() {
    	try {
			int counter = 0;
        	for (AirspaceItem item : mAirspaceList) {
				if (item.mSelected == 1) {
					item.mSelected = 0;
				} else {
					if (item.mSelected == 0) {
						item.mSelected = 1;
						counter++;
					}
				}
    		}
    		mSwipeDetector.SetSelectedNum(counter);
        	notifyDataChanged();
    	} catch (final Exception e) {}
	}
    
    /**
     * Returns the airspace's first outline point to the calling activity with ShowInMap set and
     * closes this list. An airspace that cannot be loaded or has no outline gives an error toast
     * instead.
     */
    private void showInMap(AirspaceItem iA) {
		Intent mInt = new Intent();
        FIFDatabase mDatabase = new FIFDatabase();
        if (!mDatabase.OpenForReadOnly()) {
            Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
            return;
        }

		AirspaceItem a = mDatabase.GetAirspaceFromID(iA.mID, true);
        mDatabase.Close();
		if (a == null || a.mOutlineList.size() == 0) {
            Tools.SendMessage(47, R.string.dialogs_DatabaseReadError, handlerProgress, "");
            return;
		}
		LatLon p = a.mOutlineList.get(0);
		mInt.putExtra("ShowInMap", true);
		mInt.putExtra("latitude", p.mLatitude);
		mInt.putExtra("longitude", p.mLongitude);
		setResult(Activity.RESULT_OK, mInt);
		finish();
    }

    /**
     * Asks before clearing the tags of all airspaces; cancel does nothing.
     */
    private void removeAllTagsDlg() {
	    MessageDlg mDlg = new MessageDlg(AirspaceList.this, new MessageDlg.CancelListener() {
            public void cancelPressed() {}
		    },
		    new MessageDlg.OKListener() {
			    public void okPressed(String txt) {
					removeAllTags();
			    }
		    }, mHideUI);
		mDlg.setTitle(R.string.airspacelistmenu_n_removeTags);
		mDlg.setMessage(R.string.airspaceList_RemoveAllTags);
		mDlg.setTitleIcon(R.drawable.icon_question);
		if (!isFinishing())
			mDlg.show();
    }

	/**
	 * Clears every tag in the database, then clears the tags of the loaded rows to match.
	 */
	private void removeAllTags() {
		FIFDatabase db = new FIFDatabase();
		if (db.Open(false, null)) {
			db.removeAllAirspaceTags();
			db.Close();
			for (AirspaceItem airspaceItem : mAirspaceList) {
				airspaceItem.mTag = 0;
			}
			notifyDataChanged();
		} else {
			Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
		}
	}

	/**
	 * Opens its own database connection for the write, so the UI-thread callers wait for it.
	 */
	public static boolean setAirspaceTag(long id, int tag) {
		FIFDatabase db = new FIFDatabase();
		if (db.Open(true, null)) {
			boolean updated = db.updateAirspaceTag(id, tag);
			db.Close();
			return updated;
		}
		return false;
	}

	/**
	 * Tag 1 puts the view in its activated state; any other value deactivates it.
	 */
	public static void showTag(final int tag, final View v) {
		switch (tag) {
			case 1:
				v.setActivated(true);
				break;
			default:
				v.setActivated(false);
				break;
		}
	}

	/**
	 * 0 becomes 1 and any other value becomes 0, so tags only cycle between 0 and 1.
	 */
	public static int switchAirspaceTag(int tag) {
		switch (tag) {
			case 0:
				return 1;
			default:
				return 0;
		}
	}
}

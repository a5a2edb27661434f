/*
 * Reads airspace KML files from the temp directory and writes the accepted placemarks into the
 * database as airspace items. ImportAirspaces reopens the database, then calls ImportKMLFile for
 * eleven files in a fixed order, each with its own layer number, and checks the cancel flag after
 * each file. ImportKMLFile pull-parses one file, collects the name, description and coordinates of
 * each Placemark, and turns them into an AirspaceItem. Each item then gets its altitude references
 * and class adjusted, passes the per-country rules and the supplement black list, and is inserted.
 * All calls share objectCount ([0] placemarks checked, [1] inserted) and errParam[0], which holds
 * the failure code.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.Context;
import android.os.Handler;

import gps.ils.vor.glasscockpit.activities.ImportNavDatabase;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.tools.CountryCodeFromICAO;
import gps.ils.vor.glasscockpit.tools.CountryStringItem;
import gps.ils.vor.glasscockpit.tools.LatLon;
import gps.ils.vor.glasscockpit.tools.MyPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Airspace
{

	public static final String ZONE_CONTROLE_FILE_NAME1 = "zonecont1.kml";
	public static final String ZONE_CONTROLE_FILE_NAME2 = "zonecont2.kml";
	public static final String ZONE_CONTROLE_FILE_NAME_FIF = "zonecontFIF.kml";
	public static final String ZODAN_FILE_NAME1 = "zodan1.kml";
	public static final String ZODAN_FILE_NAME2 = "zodan2.kml";
	public static final String ZODAN_SUPLEMENT = "zodanSuplement.csv";
	public static final String PATTERNS_FILE_NAME = "patterns.kml";
	public static final String TMZ_FILE_NAME = "tmz.kml";
	public static final String PARK_FILE_NAME = "park.kml";
	public static final String FIR_FILE_NAME = "fir.kml";
	public static final String PARA_FILE_NAME = "para.kml";
	public static final String ARA_FILE_NAME = "ara.kml";

	/**
	 * Only type 2 items of class 7 or 0 qualify. A name with " ATZ" moves to class 8 and loses
	 * that suffix, and a name with " MATZ" moves to class 8 and keeps its name. " MATZ" does not
	 * contain " ATZ", so it needs its own test. Returns true when the item was changed.
	 */
	private static boolean CheckATZ(AirspaceItem Item)
	{
		if(Item.mType==2 && (Item.mClass==7 || Item.mClass==0) && Item.mName.contains(" ATZ"))
		{
			Item.mClass=8;
			Item.mName=Item.mName.replace(" ATZ","");
			return true;
		}
		if(Item.mType==2 && (Item.mClass==7 || Item.mClass==0) && Item.mName.contains(" MATZ"))
		{
			Item.mClass=8;
			return true;
		}
		return false;
	}

	// Import Airspaces from Temp folder into the database.
	// Returns false if canceled or on error, errParam[0] holds the reason.
	public static boolean ImportAirspaces(FIFDatabase db, ArrayList<CountryStringItem> iAcceptReasons, int objectCount[],
	                                      Handler h, int errParam[], Context context)
	{
		// Reopen database
		if(!ReopenDatabase(db,h,errParam))
		{
			// ReopenDatabase does not write errParam, so code 4 is set here.
			errParam[0]=4;
			return false;
		}

		// Import TEMP files
		MyPrefs.SendMessage(4,0,h,"Importing Airspaces\nplease wait...");

		// One ICAO country lookup is built per import and shared by every file.
		CountryCodeFromICAO iCountryCodes = new CountryCodeFromICAO(context);

		// Arguments are the file name, the supplement CSV name (only the zodan files use one) and
		// the layer passed to AirspaceItem.Fill. Code 5 after a file means the import was
		// cancelled.
		if(!ImportKMLFile(db, iAcceptReasons, objectCount, h, ZONE_CONTROLE_FILE_NAME1, "", 2, errParam, iCountryCodes))
			return false;
		if(ImportNavDatabase.mFinishImportThread)
		{
			errParam[0]=5;
			return false;
		}
		if(!ImportKMLFile(db,iAcceptReasons,objectCount,h,ZONE_CONTROLE_FILE_NAME2,"",2,errParam, iCountryCodes))
			return false;
		if(ImportNavDatabase.mFinishImportThread)
		{
			errParam[0]=5;
			return false;
		}
		if(!ImportKMLFile(db,iAcceptReasons,objectCount,h,ZONE_CONTROLE_FILE_NAME_FIF,"",2,errParam, iCountryCodes))
			return false;
		if(ImportNavDatabase.mFinishImportThread)
		{
			errParam[0]=5;
			return false;
		}
		if(!ImportKMLFile(db,iAcceptReasons,objectCount,h,ZODAN_FILE_NAME1,ZODAN_SUPLEMENT,1,errParam, iCountryCodes))
			return false;
		if(ImportNavDatabase.mFinishImportThread)
		{
			errParam[0]=5;
			return false;
		}
		if(!ImportKMLFile(db,iAcceptReasons,objectCount,h,ZODAN_FILE_NAME2,ZODAN_SUPLEMENT,1,errParam, iCountryCodes))
			return false;
		if(ImportNavDatabase.mFinishImportThread)
		{
			errParam[0]=5;
			return false;
		}
		if(!ImportKMLFile(db,iAcceptReasons,objectCount,h,PATTERNS_FILE_NAME,"",3,errParam, iCountryCodes))
			return false;
		if(ImportNavDatabase.mFinishImportThread)
		{
			errParam[0]=5;
			return false;
		}
		if(!ImportKMLFile(db,iAcceptReasons,objectCount,h,TMZ_FILE_NAME,"",4,errParam, iCountryCodes))
			return false;
		if(ImportNavDatabase.mFinishImportThread)
		{
			errParam[0]=5;
			return false;
		}
		if(!ImportKMLFile(db,iAcceptReasons,objectCount,h,PARK_FILE_NAME,"",6,errParam, iCountryCodes))
			return false;
		if(ImportNavDatabase.mFinishImportThread)
		{
			errParam[0]=5;
			return false;
		}
		if(!ImportKMLFile(db,iAcceptReasons,objectCount,h,FIR_FILE_NAME,"",7,errParam, iCountryCodes))
			return false;
		if(ImportNavDatabase.mFinishImportThread)
		{
			errParam[0]=5;
			return false;
		}
		if(!ImportKMLFile(db,iAcceptReasons,objectCount,h,PARA_FILE_NAME,"",8,errParam, iCountryCodes))
			return false;
		if(ImportNavDatabase.mFinishImportThread)
		{
			errParam[0]=5;
			return false;
		}
		if(!ImportKMLFile(db,iAcceptReasons,objectCount,h,ARA_FILE_NAME,"",10,errParam, iCountryCodes))
			return false;
		if(ImportNavDatabase.mFinishImportThread)
		{
			errParam[0]=5;
			return false;
		}

		return true;
	}


	//**************** read KML file ****************
	public static boolean ImportKMLFile(FIFDatabase db, ArrayList<CountryStringItem> iAcceptReasons, int objectCount[],
	                                    Handler h, String iFName, String csvSupplement, int layer, int errParam[],
	                                    CountryCodeFromICAO countryCodes)
	{

		// The file is resolved in the temp directory, the same folder the supplement is read from.
		File file = new File(DataFolderDlg.GetTempDirectory() + "/" + iFName);                   // input file

		AirspaceSupplement supplement = new AirspaceSupplement(DataFolderDlg.GetTempDirectory(),csvSupplement);

		// Stack of open element names, pushed on START_TAG and popped on END_TAG. The last entry
		// is the current element and the one before it is its parent.
		ArrayList<String> mTagTree = new ArrayList<>();

		// These hold the current placemark's text and are cleared at each Placemark start, so
		// values never leak between placemarks.
		String lastPlaceMarkCoordinates="";
		String lastPlaceMarkName="";
		String lastPlaceMarkDescription="";

		FileInputStream fin;
		// Open Airspace file
		try
		{
			fin = new FileInputStream(file);
		}
		catch(FileNotFoundException e)
		{
			errParam[0]=1;
			e.printStackTrace();
			return false;
		}

		// Process XML File
		try
		{
			// Passing a null encoding to setInput lets the parser detect it from the document.
			XmlPullParser parser=XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(fin,null);
			int tag=parser.getEventType();
			boolean isInPlacemark=false;
			String tagName;

			while(tag!=XmlPullParser.END_DOCUMENT)
			{
				// The cancel flag is polled on every parser event, so a cancel takes effect inside
				// a large file.
				if(ImportNavDatabase.mFinishImportThread==true)
				{
					errParam[0]=5;
					return false;
				}

				switch(tag)
				{
				case XmlPullParser.START_TAG:
				{
					tagName=parser.getName();
					mTagTree.add(tagName);
					if(tagName.compareToIgnoreCase("Placemark")==0)
					{
						isInPlacemark=true;
						lastPlaceMarkCoordinates="";
						lastPlaceMarkName="";
						lastPlaceMarkDescription="";
					}
					break;
				}

				case XmlPullParser.END_TAG:
				{
					tagName=parser.getName();
					if(tagName.compareToIgnoreCase("Placemark")==0)
					{
						AirspaceItem Item=new AirspaceItem();
						// A placemark without coordinates is neither counted nor inserted.
						if(lastPlaceMarkCoordinates.length()!=0) // some placemark don't have coordinates
						{
							// Counts every placemark with coordinates, including ones Fill
							// rejects.
							objectCount[0]++;
							boolean ok=Item.Fill(lastPlaceMarkName,lastPlaceMarkDescription,lastPlaceMarkCoordinates,layer,
									iAcceptReasons,countryCodes);
							if(ok)
							{
								// Correct the altitude reference of low and high limits
								if(Item.mType==1 || Item.mType==2 || Item.mType==5)
								{
									// Skipped only when the country is OI and the code is R56 at
									// the same time.
									if(!Item.mCountryCode.equalsIgnoreCase("OI") || !Item.mCode.equalsIgnoreCase("R56"))
									{
										// Swaps the altitude reference by value. For example,
										// bottom 800 of type 1 becomes type 3, and top 2000 of
										// type 3 becomes type 1. Values from 1001 to 1499 keep
										// their type.
										if(Item.mBottom<1001 && Item.mBottomType==1) Item.mBottomType=3;
										if(Item.mBottom>=1500 && Item.mBottomType==3) Item.mBottomType=1;
										if(Item.mTop<1001 && Item.mTopType==1) Item.mTopType=3;
										if(Item.mTop>=1500 && Item.mTopType==3) Item.mTopType=1;
									}
								}

								// LK: airspaces with TSA or TRA in the code get their own class
								if(Item.mCountryCode.equalsIgnoreCase("LK"))
								{
									// The two tests are independent, so a code containing both TSA
									// and TRA ends in class 29.
									if(Item.mCode.contains("TSA"))
									{
										Item.mClass=28;
										Item.mName=Item.mName.replaceAll("TSA ","").trim();
									}
									if(Item.mCode.contains("TRA"))
									{
										Item.mClass=29;
										Item.mName=Item.mName.replaceAll("TRA ","").trim();
									}
								}

								// The country filter runs before CheckATZ strips " ATZ". That lets
								// it still see the suffix and drop LZ/LK ATZ items from files
								// other than zonecontFIF.kml.
								if(isImportPossible(Item, iFName))
								{
									// ATZ and MATZ airspaces get the ATZ class
									CheckATZ(Item);

									// skip airspaces on the black list
									if(!supplement.isOnBlackList(Item.mCountryCode,Item.mCode)
											&& db.InsertAirspaceToTable(Item,true))        // write accepted airspace
										objectCount[1]++;
								}
							}
							// Progress is sent once every 17 checked placemarks to limit message
							// traffic.
							if(objectCount[0]%17==0)		// report progress
								MyPrefs.SendMessage(4,0,h,"Importing airspaces\nchecked/imported: "+objectCount[0]+"/"+objectCount[1]+"\nplease wait...");


							// every 400 inserts
							if(objectCount[1]%400==0)
							{
								// The database is closed and reopened periodically during long
								// imports. A failed reopen stops this file, and ReopenDatabase
								// sends the user message.
								if(!ReopenDatabase(db,h,errParam))
									return false;
							}
						}

						isInPlacemark=false;
					}
					// The stack is popped for every end tag, Placemark included, after its data
					// has been used.
					mTagTree.remove(mTagTree.size()-1);
					break;
				}

				case XmlPullParser.TEXT:
				{
					if(isInPlacemark==true)                                 // only text from Placemark element is of interest
					{
						String text=parser.getText();
						// Text belongs to the element on top of the stack.
						String act=mTagTree.get(mTagTree.size()-1);
						String father="";
						// The parent is read only when more than two names are open. For
						// kml>Document>Placemark>name the size is 4 and the parent is Placemark.
						if(mTagTree.size()>2)
							father=mTagTree.get(mTagTree.size()-2);
						if(father.compareToIgnoreCase("Placemark")==0 && act.compareToIgnoreCase("name")==0)
							lastPlaceMarkName=text;
						if(father.compareToIgnoreCase("Placemark")==0 && act.compareToIgnoreCase("description")==0)
							lastPlaceMarkDescription=text;
						// Coordinates are taken only when their parent is LineString.
						if(father.compareToIgnoreCase("LineString")==0 && act.compareToIgnoreCase("coordinates")==0)
							lastPlaceMarkCoordinates=text;
					}
					break;
				}
				}
				// The switch ignores all other event types.
				tag=parser.next();
			}
		}
		catch(XmlPullParserException e)
		{
			// Error codes are 1 for file not found, 3 for malformed XML, 2 for read errors and 7
			// for any other exception.
			e.printStackTrace();
			errParam[0]=3;
			return false;
		}
		catch(IOException e)
		{
			errParam[0]=2;
			e.printStackTrace();
			return false;
		}

		catch(Exception e)
		{
			errParam[0]=7;
			return false;
		}
		return true;
	}

	//**************** remove bad points ****************

	// Removes consecutive points that are almost at the same location
	public static void RemoveBadPoints(ArrayList<LatLon> iPoly)
	{
		// Walks backwards so that removing index i never shifts the points still to be visited.
		// Index 0 is compared with the current last point, which closes the ring.
		int np = iPoly.size();    // number of vertices
		if(np < 1)
			return;

		for(int i=np-1; i >= 0; i--)
		{
			LatLon p1, p0;              // p1 = current vertex, p0 = previous vertex
			p1 = iPoly.get(i);
			if(i == 0)
				p0 = iPoly.get(iPoly.size() - 1);
			else p0 = iPoly.get(i-1);
			float dlat = p0.mLatitude-p1.mLatitude;                 // difference in lat-lon
			float dlon = p0.mLongitude-p1.mLongitude;
			float distSq = dlat*dlat + dlon*dlon;
			// The squared degree distance is compared with 1e-8, so points closer than 1e-4
			// degrees are dropped. A lat difference of 0.00005 gives 2.5e-9, which is removed. A
			// one-point list compares with itself and becomes empty.
			if(distSq < 1.e-8f)                          // bad point - remove it
				iPoly.remove(i);
		}
	}

	//**************** reopen database ****************
	private static boolean ReopenDatabase(FIFDatabase db, Handler h, int errParam[])
	{
		boolean ok=true;
		// Closes before opening so the same FIFDatabase object gets a fresh connection.
		db.Close();
		if(db.Open(true,null)==false)    // failed to open database
		{
			ok=false;
			MyPrefs.SendMessage(3,0,h,"Unable to reopen database");
		}
		return ok;
	}

	private static boolean isImportPossible(AirspaceItem item, String importedFile) {
		// A string switch. Countries other than LZ and LK are always accepted.
		switch(item.mCountryCode) {
			case "LZ": return isImportPossibleLZ(item, importedFile);
			case "LK": return isImportPossibleLK(item, importedFile);
			default: return true;
		}
	}

	/*
	this method handle special cases when we should skip some airspaces from being imported
	return true if specified airspace should be imported
	return false if not, and will be skipped
	 */
	private static boolean isImportPossibleLZ(AirspaceItem item, String importedFile) {
		// Zones from zonecontFIF.kml always pass. For LZ, ATZ items can therefore come only from
		// that file.
		if(importedFile.equalsIgnoreCase(ZONE_CONTROLE_FILE_NAME_FIF))
			return true;
		if(item.mName.contains(" ATZ"))
			return false;
		return true;
	}

	/*
	this method handle special cases when we should skip some airspaces from being imported
	return true if specified airspace should be imported
	return false if not, and will be skipped
	 */
	private static boolean isImportPossibleLK(AirspaceItem item, String importedFile) {
		// Same rule as LZ: ATZ items are kept only when they come from zonecontFIF.kml.
		if(importedFile.equalsIgnoreCase(ZONE_CONTROLE_FILE_NAME_FIF))
			return true;
		if(item.mName.contains(" ATZ"))
			return false;
		return true;
	}
}

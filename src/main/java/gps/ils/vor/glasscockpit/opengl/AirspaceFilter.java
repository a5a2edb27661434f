/*
 * Holds which airspace types are enabled, as one flag per type plus a master flag and nine
 * per-class flags for controlled zones, and FIR/FIS sub-flags. The default constructor turns
 * everything on. Preset methods switch the flags to a NOTAM set, a FIR/FIS-only set, a FIS-only
 * set or a FIR-only set. LoadTypesForAirspaceWarnings fills the flags from shared preferences
 * instead.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFilterFaa;

public class AirspaceFilter
{
	public boolean undefined;
    public boolean zodan;
    public boolean pattern;
    
    public boolean tmz;
    public boolean rmz;
    public boolean park;
    public boolean firFis;
    
    public boolean firFis_fir;
    public boolean firFis_fis;
    
    public boolean para;
    public boolean golf;
    
    public boolean ara;
    
    public boolean notam;
    
    public boolean zoneControlle;
    /**
     * Indexed by class number 0 to 8, with 8 standing for ATZ as in the dialog's checkboxes; both
     * constructors allocate exactly nine entries.
     */
    public boolean[] zoneControlleTypes;
    
    public NotamFilterFaa notamFilter;
	    
	public AirspaceFilter()   
	{
		zoneControlleTypes=new boolean[9];
	
		undefined=true;
	    zodan=true;
	    pattern=true;
	    
	    tmz=true;
	    rmz=true;
	    park=true;
	    
	    para=true;
	    golf=true;
	    
	    ara=true;
	    
	    notam=true;
	    
	    zoneControlle=true;
	    for (int i=0; i<9; i++)
	    	zoneControlleTypes[i]=true;
	    
	    firFis_fir=true;
	    firFis_fis=true;
	    firFis=true;
	}
	
	/**
	 * Allocates its own class array and copies it element by element, so changing the copy's class
	 * flags never affects the source.
	 */
	public AirspaceFilter(AirspaceFilter source)
	{
		zoneControlleTypes=new boolean[9];
		
		undefined=source.undefined;
	    zodan=source.zodan;
	    pattern=source.pattern;
	    
	    tmz=source.tmz;
	    rmz=source.rmz;
	    park=source.park;
	    firFis=source.firFis;
	    
	    para=source.para;
	    golf=source.golf;
	    
	    ara=source.ara;
	    
	    zoneControlle=source.zoneControlle;
	    for (int i=0; i<9; i++)
	    	zoneControlleTypes[i]=source.zoneControlleTypes[i];
	    
	    firFis_fir=source.firFis_fir;
	    firFis_fis=source.firFis_fis;
	    firFis=source.firFis;
	}
	
	/**
	 * Hides most types but leaves controlled zones on. Classes 1 to 7 keep their current values,
	 * while classes 0 and 8 are turned off. FIR and FIS both stay on.
	 */
	public void setForNotam()
	{
		undefined=false;
	    zodan=false;
	    pattern=false;
	    
	    tmz=false;
	    rmz=false;
	    park=false;
	    
	    para=false;
	    golf=false;
	    
	    ara=false;
	    
	    zoneControlle=true;
	    zoneControlleTypes[0]=false;
	    zoneControlleTypes[8]=false;
	    
	    firFis=true;
	    firFis_fir=true;
	    firFis_fis=true;
	}
	
	/**
	 * Turns every type and every zone class off, leaving only FIR/FIS on with both sub-flags set.
	 */
	public void setFirFisOnly()
	{
		undefined=false;
	    zodan=false;
	    pattern=false;
	    
	    tmz=false;
	    rmz=false;
	    park=false;
	    
	    golf=false;
	    
	    ara=false;
	    
	    zoneControlle=false;
	    for (int i=0; i<9; i++)
	    	zoneControlleTypes[i]=false;
	    
	    para=false;
	    
	    firFis=true;
	    firFis_fir=true;
	    firFis_fis=true;
	}
	
	/**
	 * setFirFisOnly must run first because it sets both sub-flags true; only afterwards is the FIR
	 * sub-flag cleared.
	 */
	public void setFisOnly()
	{
		setFirFisOnly();
		firFis_fir=false;
	}
	
	/**
	 * Same order as setFisOnly: reset to FIR/FIS only, then clear the FIS sub-flag.
	 */
	public void setFirOnly()
	{
		setFirFisOnly();
		firFis_fis=false;
	}
	
	/**
	 * Each type is read under its own key and defaults to true when missing, except classes E, F
	 * and G, which default to false. undefined and pattern are forced off, the zone master flag is
	 * forced on and class 0 is always off. firFis_fir and firFis_fis are left unchanged.
	 */
	public void LoadTypesForAirspaceWarnings(SharedPreferences prefs)
	{				
    	undefined = false;
    	
    	zodan = prefs.getBoolean("zodanAirspacesWarning", true);
    	
    	zoneControlle = true;
    	pattern = false;
    	
    	tmz = prefs.getBoolean("tmzAirspacesWarning", true);
    	rmz = prefs.getBoolean("rmzAirspacesWarning", true);
    	park = prefs.getBoolean("parkAirspacesWarning", true);
    	firFis = prefs.getBoolean("firAirspacesWarning", true);
    	para = prefs.getBoolean("paraAirspacesWarning", true);
    	golf = prefs.getBoolean("golfAirspacesWarning", true);
    	ara = prefs.getBoolean("araAirspacesWarning", true);
    	
    	notam = prefs.getBoolean("notamAirspacesWarning", true);
    	    	
    	zoneControlleTypes[0]=false;
    	zoneControlleTypes[1]=prefs.getBoolean("zoneControlleWarningClassA", true);
    	zoneControlleTypes[2]=prefs.getBoolean("zoneControlleWarningClassB", true);
    	zoneControlleTypes[3]=prefs.getBoolean("zoneControlleWarningClassC", true);
    	zoneControlleTypes[4]=prefs.getBoolean("zoneControlleWarningClassD", true);
    	zoneControlleTypes[5]=prefs.getBoolean("zoneControlleWarningClassE", false);
    	zoneControlleTypes[6]=prefs.getBoolean("zoneControlleWarningClassF", false);
    	zoneControlleTypes[7]=prefs.getBoolean("zoneControlleWarningClassG", false);
    	zoneControlleTypes[8]=prefs.getBoolean("zoneControlleWarningClassATZ", true);
	}
	
	@Override
	public String toString()
	{
		String zoneControllText="";
		
		// Appends one label=value pair for each of the nine classes, with labels taken from
		// AirspaceItem.getClassString.
		for (int i=0; i<9; i++)
			zoneControllText+=", "+AirspaceItem.getClassString(i, 2)+"="+zoneControlleTypes[i];
		
		String ret = "Undefined="+undefined+", Zodan="+zodan+", ZoneControlle="+zoneControlle+", mPattern_O="+pattern
				+zoneControllText
				+", TMZ="+tmz+", RMZ="+rmz+", Park"+park+", FIR"+firFis+", Para"+para+", Golf"+golf+", ARA"+ara;   	
    	
    	return ret;
	}
}

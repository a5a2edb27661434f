/*
 * Stores a template's file name and type code in the default shared preferences, under keys made
 * of a caller-given prefix plus "_templateName" and "_templateType". getDefaultTemplate reads back
 * what setDefaultTemplate wrote for the same prefix.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Template
{
	public static final int TYPE_UNDEFINED = 0;
	public static final int TYPE_ASSETS = 1;
	public static final int TYPE_DATA = 2;
	
	public String mFileName = "";

	/**
	 * type = TYPE_UNDEFINED/TYPE_ASSETS/TYPE_DATA
	 */
	public int mType = 0;
	
	/**
	 * Loads default template data
	 * @param ctx Context
	 * @param preffix Preference key prefix
	 */
    public static Template getDefaultTemplate(Context ctx, String preffix)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
    	Template template = new Template();

        // With nothing stored for this prefix, the name is empty and the type is TYPE_UNDEFINED.
        template.mFileName = sharedPref.getString(preffix + "_templateName", "");
        template.mType = sharedPref.getInt(preffix + "_templateType", Template.TYPE_UNDEFINED);
    	
    	return template;
    }

	/**
	 * Sets default template
	 * @param ctx Context
	 * @param preffix Preference key prefix
	 */
    public void setDefaultTemplate(Context ctx, String preffix)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor e = sharedPref.edit();
       
        e.putString(preffix + "_templateName", mFileName);
        e.putInt(preffix + "_templateType", mType);

        // commit writes synchronously, so a following getDefaultTemplate call sees these values.
        e.commit();
    }
}

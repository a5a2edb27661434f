/*
 * Plain holder pairing a country name with its code.
 */
package gps.ils.vor.glasscockpit;

class CountryStringItem 
{
    String mName;
    String mCode;
}

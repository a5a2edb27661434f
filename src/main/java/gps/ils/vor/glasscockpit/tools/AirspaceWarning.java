package gps.ils.vor.glasscockpit.tools;

import android.os.SystemClock;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;

/**
 * An airspace to be warned for.
 */
public final class AirspaceWarning
  {
  /**
   * Airspace ID
   */
  public long id;
  /**
   * Code of the airspace
   */
  public String code;
  /**
   * VHF communication code of the airspace
   */
  public String vhfCode;
  /**
   * VHF string of the airspace, triple-space separators replaced by line breaks
   */
  public String vhfString = "";
  /**
   * Transponder code
   */
  public String squawk;
  /**
   * Airspace name
   */
  public String name;
  /**
   * Airspace top altitude
   */
  public float top;
  /**
   * Reference datum for the top altitude
   */
  public int topType;
  /**
   * Airspace bottom altitude
   */
  public float bottom;
  /**
   * Reference datum for the bottom altitude
   */
  public int bottomType;
  /**
   * Airspace class
   */
  public int airspaceClass;
  /**
   * Airspace type
   */
  public int type;
  /**
   * Country code of the airspace
   */
  public String countryCode;
  /**
   * Set on creation
   */
  public boolean alert;
  /**
   * Display state copied from the airspace
   */
  public int display;
  /**
   * Tag copied from the airspace
   */
  public int tag;
  /**
   * Result of AirspaceWarningEngine distance computation, e.g. AirspaceWarningEngine.NEAR
   */
  public int result;
  /**
   * Creation time (elapsed realtime)
   */
  public long timeStamp;
  /**
   * NOTAM ID of the airspace
   */
  public String notamId="";

  /**
   * Create an airspace from an AirspaceItem
   *
   * @param result Result of AirspaceWarningEngine distance computation, e.g. AirspaceWarningEngine.NEAR
   * @param a      An existing airspace
   */
  public AirspaceWarning(int result, AirspaceItem a)
    {
    id = a.id;
    notamId = a.notamId;
    name = a.name;
    countryCode = a.countryCode;
    code = a.code;
    vhfCode = a.vhfCode;
    squawk = a.squawk;
    airspaceClass = a.airspaceClass;
    type = a.type;
    bottom = a.bottom;
    bottomType = a.bottomType;
    top = a.top;
    topType = a.topType;
    // a.vhf must not be null. Each run of three spaces becomes a line break.
    vhfString = a.vhf.replaceAll("   ", "\n");
    tag = a.tag;
    display = a.display;
    this.result = result;
    // Elapsed realtime is used here, so the time stamp is unaffected by wall-clock changes.
    timeStamp = SystemClock.elapsedRealtime();
    alert = true;
    }
  }

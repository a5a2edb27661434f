/*
 * Result object handed to ResultListener.onResult, carrying an integer status code from the
 * constants below, a message and an optional payload. isSuccess is true only when the code equals
 * OK, which is 0. setData is the only way to change a field after construction.
 */
package gps.ils.vor.glasscockpit.tools;

/**********************************************************************************************
 * Parameter of onResult callback method
 **********************************************************************************************/
public class OperationResult
{
    /**
     * The values are not declared in numeric order: WIFI_NOT_ENABLED is 1 and ERROR is 2. Together
     * the codes cover 0 to 14 without gaps.
     */
    public static final int
            OK = 0, ERROR = 2, WIFI_NOT_ENABLED = 1, WIFI_NOT_FOUND = 3, WIFI_NOT_CONNECTED = 4,
            HTTP_POST_ERROR = 5, EXTERNAL_DEVICE_NOT_CONNECTED = 6, NOT_VALID_GPS_POS = 7,
            NOT_ENOUGH_FREE_SPACE = 8, ERR_REQUESY_SIGN_IN = 9, FILE_OR_FOLDER_NOT_FOUND = 10,
            ITEM_INSERTED = 11, OPEN_NAV_DATABASE_TEXT_FIND=12, BLUETOOTH_SWITCHED_OFF = 13,
            CANCELED = 14;


    /**
     * Set to OK by the no-argument constructor.
     */
    private Integer code; // 0 = OK, otherwise error code
    private String message;
    private Object data;

    public OperationResult()
    {
        code = OK;
        message = "";
        data = null;
    }

    /**
     * Stores the given code.
     */
    public OperationResult( int code_ )
    {
        code = code_;
        message = "";
        data = null;
    }

    /**
     * Stores all three arguments exactly as given.
     */
    public OperationResult( Integer code_, String message_, Object data_ )
    {
        code = code_;
        message = message_;
        data = data_;
    }

    /**
     * Takes the message first and the code second, the reverse of the three-argument constructor;
     * data stays null.
     */
    public OperationResult( String message_, Integer code_ )
    {
        data = null;
        code = code_;
        message = message_;
    }

    /*******************************************************************************************
     * Returns code of result
     * @return Result code OK = 0, otherwise error code
     ******************************************************************************************/
    public final Integer getCode() { return code; }

    public final Object getData()    { return data; }

    public final String getMessage() { return message; }

    /**
     * Unboxes the stored code and compares it with OK, so any nonzero code counts as failure.
     */
    public final boolean isSuccess() { return code == OK; }

    public final void setData( Object data_ ) { data = data_; }
}

/*
 * Input filter for a text field that accepts an edit only if the resulting text is a partial or
 * complete dotted IPv4 address. It builds the text the edit would produce, checks its shape with a
 * regular expression, then checks each number against 255.
 */
package gps.ils.vor.glasscockpit.tools;

import android.text.InputFilter;
import android.text.Spanned;

public class IpAddressInputFilter implements InputFilter
{
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // Pure deletions (start equal to end) skip every check, so removing characters is always
        // allowed.
        if (end > start)
        {
            String destTxt = dest.toString();
            String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
            // The pattern allows up to four groups of one to three digits, each but the last
            // optionally followed by a dot, so partial input such as "192." or "10.0" passes while
            // "1..2" or a fifth group fails.
            if (!resultingTxt.matches ("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?"))
                return "";
            else
            {
                // split drops trailing empty strings, so "192." yields just "192" and parsing
                // never sees an empty group.
                String[] splits = resultingTxt.split("\\.");
                for (int i = 0; i < splits.length; i++)
                {
                    int val = Integer.valueOf (splits [i]);
                    if (val > 255)
                        return "";
                }
            }
        }
        return null;
    }
}

/*
 * Presents the groups of the regex Matcher held in matchResult as a list of strings, where index 0
 * is the whole match.
 */
package app.util;

import java.util.regex.Matcher;

public final class MatchGroupList
        extends z5.d_2
{
    public final a2.d_2 matchResult;

    public MatchGroupList(a2.d_2 matchResult)
    {
        this.matchResult = matchResult;
    }

    // Number of groups, including group 0 for the whole match.
    @Override
    public int b()
    {
        return ((Matcher) matchResult.b_2).groupCount() + 1;
    }

    @Override
    public boolean contains(Object element)
    {
        // A non-string can never equal a group, so it gives false here, and indexOf and
        // lastIndexOf likewise return -1.
        if (!(element instanceof String))
            return false;

        return super.contains((String)element);
    }

    @Override
    public Object get(int index)
    {
        // An optional group that took no part in the match gives "" instead of null; an index
        // above groupCount makes Matcher throw IndexOutOfBoundsException.
        String matched = ((Matcher) matchResult.b_2).group(index);
        return matched != null ? matched : "";
    }

    @Override
    public int indexOf(Object element)
    {
        if (!(element instanceof String))
            return -1;

        return super.indexOf((String) element);
    }

    @Override
    public int lastIndexOf(Object element)
    {
        if (!(element instanceof String))
            return -1;

        return super.lastIndexOf((String) element);
    }
}

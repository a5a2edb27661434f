/*
 * Compares two objects by casting both to NavItem and passing them to a static NavItem method.
 */
package gps.ils.vor.glasscockpit.data.navitem;

import java.util.Comparator;

public final class NavItemLambda0 implements Comparator
{
    @Override
    public final int compare(Object o, Object o1)
    {
        return NavItem._lambda$getTheBestRwy$0((NavItem)o, (NavItem)o1);
    }
}

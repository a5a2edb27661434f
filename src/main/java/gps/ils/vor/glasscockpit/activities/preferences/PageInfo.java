/*
 * Holds a page's title resource and whether it is the root page, which back handling reads.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

public final class PageInfo {
    int titleResId;
    boolean isRoot;

    public PageInfo(int resId, boolean isRoot) {
        this.titleResId = resId;
        this.isRoot = isRoot;
    }
}

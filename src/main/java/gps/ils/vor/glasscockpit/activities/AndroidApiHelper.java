/*
 * Thin static wrappers around newer Android SDK calls: building and reading ContentInfo objects,
 * relaxing a StrictMode VM policy, reading the configuration's font weight adjustment, and reading
 * rounded display corners from window insets. Each method makes exactly one framework call and
 * passes its argument and result through unchanged.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.ClipData;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

/**  Helper methods for recent Android SDK. */
public abstract class AndroidApiHelper {

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clipData, int source) {
        return new ContentInfo.Builder(clipData, source);
    }

    public static ContentInfo buildContentInfo(ContentInfo.Builder builder) {
        return builder.build();
    }

    /**
     * Unchecked cast: an object that is not a ContentInfo throws ClassCastException rather than
     * returning null.
     */
    public static ContentInfo castContentInfo(Object contentInfo) {
        return (ContentInfo)contentInfo;
    }

    public static int getSource(ContentInfo contentInfo) {
        return contentInfo.getSource();
    }

    /**
     * Changes the builder in place; the flags only reach a ContentInfo once buildContentInfo is
     * called afterwards.
     */
    public static void setFlags(ContentInfo.Builder contentInfo, int flags) {
        contentInfo.setFlags(flags);
    }

    public static int getFlags(ContentInfo contentInfo) {
        return contentInfo.getFlags();
    }

    public static void setLinkUri(ContentInfo.Builder contentInfo, Uri uri) {
        contentInfo.setLinkUri(uri);
    }

    public static void setExtras(ContentInfo.Builder contentInfo, Bundle extras) {
        contentInfo.setExtras(extras);
    }

    public static ClipData getClip(ContentInfo contentInfo) {
        return contentInfo.getClip();
    }

    /**
     * Returns the builder that permitUnsafeIntentLaunch hands back, so it can be chained before
     * the policy is built.
     */
    public static StrictMode.VmPolicy.Builder permitUnsafeIntentLaunch(StrictMode.VmPolicy.Builder builder) {
        return builder.permitUnsafeIntentLaunch();
    }

    public static int getFontWeightAdjustment(Configuration cfg) { return cfg.fontWeightAdjustment; }

    /**
     * getRoundedCorner returns null when the display has no rounded corner at that position, so
     * callers must check for null before passing the result to getRadius.
     */
    public static RoundedCorner getTopLeftCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }

    public static RoundedCorner getTopRightCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
    }

    public static RoundedCorner getBottomLeftCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);
    }

    public static RoundedCorner getBottomRightCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);
    }

    /**
     * A null corner from the getters above throws NullPointerException here.
     */
    public static int getRadius(RoundedCorner corner) {
        return corner.getRadius();
    }
}

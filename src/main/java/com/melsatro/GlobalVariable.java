/*
 * Static flags shared by activities; for example, a set isShouldRefreshAllList makes the album
 * screen reload on resume.
 */
package com.melsatro;

public class GlobalVariable {
    public static boolean isShouldRefreshAllList = false;
    public static boolean isShouldRefreshPlaylist = false;
    public static boolean shouldShowRateDialog = false;
    public static boolean isChangeTabOnSetting = false;
}

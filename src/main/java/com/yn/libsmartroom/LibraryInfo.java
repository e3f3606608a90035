/*
 * Holds fixed static build values for the library: a debug flag, package name, build type,
 * metadata and version.
 */
package com.yn.libsmartroom;

public final class LibraryInfo {

    private static boolean debugEnabled = false;
    private static String packageName = "com.yn.libsmartroom";
    private static String buildType = "release";
    private static String buildMetadata = "";
    private static int versionCode = 1;
    private static String versionName = "1.0";
}

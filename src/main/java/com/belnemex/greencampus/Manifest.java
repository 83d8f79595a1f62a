package com.belnemex.greencampus;

/**
 * Permission name strings, each prefixed with this application's package, so a change of package
 * changes every value below.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Allows applications to download files that aren't normally
         * visible to the user and to view and modify all downloads managed
         * by download manager.
         */
        public static final java.lang.String ACCESS_ALL_DOWNLOADS = "com.belnemex.greencampus.permission.ACCESS_ALL_DOWNLOADS";
        /**
         * Allows applications to access download manager and download files.
         */
        public static final java.lang.String ACCESS_DOWNLOAD_MANAGER = "com.belnemex.greencampus.permission.ACCESS_DOWNLOAD_MANAGER";
        /**
         * Used as a plain string constant; code compares it to granted permission names character
         * for character.
         */
        public static final java.lang.String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.belnemex.greencampus.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        /**
         * Allows an application to download files without any user notification.
         */
        public static final java.lang.String DOWNLOAD_WITHOUT_NOTIFICATION = "com.belnemex.greencampus.permission.DOWNLOAD_WITHOUT_NOTIFICATION";
        public static final java.lang.String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.belnemex.greencampus.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}

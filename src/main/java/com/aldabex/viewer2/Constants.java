/*
 * Shared fixed values: the site address, a store-link format string filled with a package name,
 * and the database version.
 */
package com.aldabex.viewer2;

public class Constants {


    public static final String DOMAIN = "http://www.dragonball-multiverse.com";

    public static final String PLAY_STORE_MARKET = "market://details?id=%s";

    public static final int DATABASE_VERSION = 10;

}

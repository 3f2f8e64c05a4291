/*
 * Holds the ad unit id that each banner ad view uses.
 */
package com.shopping.navigation.object;

public class Ads {

    public static String UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
}

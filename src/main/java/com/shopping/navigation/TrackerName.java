package com.shopping.navigation;

/**
 * The trackers ShoppingApp.getTracker builds.
 */
public enum TrackerName {
	APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
}

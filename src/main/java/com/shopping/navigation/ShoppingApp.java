/*
 * Stores itself in a static field on creation, sets up the global image loader, and lazily builds
 * one analytics Tracker per TrackerName. The static senders all report through the app tracker, so
 * they rely on onCreate having set instance before their first call.
 */
package com.shopping.navigation;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.syritec.common.app.MogoApplication;

import java.util.HashMap;

public class ShoppingApp extends MogoApplication{
	private static ShoppingApp instance;
	private static DisplayImageOptions imageOptions = null;
	private static int memoryCacheSize = 0;
	public static HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initImageLoader(this, false);
	}

	public static void initImageLoader(Context context,
			boolean writeDebugLogs) {

		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default)
				.showImageForEmptyUri(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(0))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// The memory cache is the smaller of 5 MB and one eighth of the maximum heap; for example,
		// a 32 MB heap gives 4 MB and a 64 MB heap gives 5 MB, so the int cast cannot overflow.
		memoryCacheSize = (int) Math.min(1024 * 1024 * 5l, Runtime.getRuntime().maxMemory()/8);
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(3);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// The disk cache is capped at 50 MB, and cached files are named by the MD5 hash of the
		// image URI.
		config.diskCacheSize(50 * 1024 * 1024);
		config.memoryCacheSize(memoryCacheSize);
		config.defaultDisplayImageOptions(imageOptions);
		// LIFO loads the most recently requested images first, which favours rows that have just
		// scrolled into view.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		if (writeDebugLogs) {
			config.writeDebugLogs();
		}
		ImageLoaderConfiguration imageconfig = config.build();
		ImageLoader.getInstance().init(imageconfig);
	}
	
	/**
	 * Synchronized so two callers cannot both find a name missing and build two trackers for it;
	 * the first tracker made for each name is reused from then on.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t;
			// APP_TRACKER is built from a property id string, while GLOBAL_TRACKER and any other
			// name load their settings from XML resources.
			if(trackerId == TrackerName.APP_TRACKER){
				t = analytics.newTracker("UA-XXXXXXX-X");
			}else if(trackerId == TrackerName.GLOBAL_TRACKER){
				t = analytics.newTracker(R.xml.global_tracker);
			}else{
			    t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			trackers.put(trackerId, t);

		}
		return trackers.get(trackerId);
	}
	public static void sendScreen(String name) {
		Tracker tracker = instance.getTracker(TrackerName.APP_TRACKER);
		tracker.setScreenName(name);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	public static void sendEvent(String category, String action, String label) {
		Tracker tracker = instance.getTracker(TrackerName.APP_TRACKER);
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}
	
	/**
	 * Unlike sendScreen and sendEvent, this sender catches its own failures, so an error while
	 * reporting an exception is printed instead of thrown.
	 */
	public static void sendException(String description,boolean fatal){
		try {
			Tracker tracker = instance.getTracker(TrackerName.APP_TRACKER);
			tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(fatal).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

package com.shopping.navigation;

import android.content.Context;
import android.graphics.Bitmap;

import com.syritec.common.app.MogoApplication;

import java.util.HashMap;

import unnamed.TrackerName;
import unnamed.aui;
import unnamed.aup;
import unnamed.auq;
import unnamed.aur;
import unnamed.avc;
import unnamed.avn;
import unnamed.fk;
import unnamed.fl;
import unnamed.fo;

public class ShoppingApp extends MogoApplication{
	private static ShoppingApp instance;
	private static aup imageOptions = null;
	private static int memoryCacheSize = 0;
	public static HashMap<TrackerName, fo> trackers = new HashMap<TrackerName, fo>();
	@Override
	public void onCreate() {
		super.onCreate();
		// The static senders read instance, so they work only after this has run.
		instance = this;
		initImageLoader(this, false);
	}

	public static void initImageLoader(Context context,
			boolean clearCacheOnInit) {

		imageOptions = new aup.a()
				.a(R.drawable.icon_default)
				.b(R.drawable.icon_default)
				.c(R.drawable.icon_default).a(true).b(true)
				.c(true)
				.a(new avn(0))
				.a(Bitmap.Config.RGB_565).a();
		
		// The memory cache is the smaller of 5 MiB and an eighth of the heap limit. A 32 MiB heap
		// gives 4 MiB, and a 64 MiB heap is capped at 5 MiB.
		memoryCacheSize = (int) Math.min(1024 * 1024 * 5l, Runtime.getRuntime().maxMemory()/8);
		aur.a config = new aur.a(context);
		config.a(3);
		config.a();
		config.a(new aui());
		config.c(50 * 1024 * 1024);
		config.b(memoryCacheSize);
		config.a(imageOptions);
		config.a(avc.LIFO);
		if (clearCacheOnInit) {
			config.b();
		}
		aur imageconfig = config.c();
		auq.a().a(imageconfig);
	}
	
	/**
	 * Creates one tracker per name on first use and caches it. It is synchronized so concurrent
	 * callers cannot create two.
	 */
	synchronized fo getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {

			fk analytics = fk.a((Context) this);
			fo t;
			if(trackerId == TrackerName.APP_TRACKER){
				t = analytics.a("UA-XXXXXXX-X");
			}else if(trackerId == TrackerName.GLOBAL_TRACKER){
				t = analytics.a(R.xml.global_tracker);
			}else{
			    t = analytics.a(R.xml.ecommerce_tracker);
			}
			trackers.put(trackerId, t);

		}
		return trackers.get(trackerId);
	}
	public static void sendScreen(String name) {
		fo tracker = instance.getTracker(TrackerName.APP_TRACKER);
		tracker.a(name);
		tracker.a(new fl.a().a());
	}
	
	public static void sendEvent(String category, String action, String label) {
		fo tracker = instance.getTracker(TrackerName.APP_TRACKER);
		tracker.a(new fl.b().a(category).b(action).c(label).a());
	}
	
	public static void sendException(String description,boolean fatal){
		// Errors are swallowed so reporting from inside a catch block cannot throw again.
		try {
			fo tracker = instance.getTracker(TrackerName.APP_TRACKER);
			tracker.a(new fl.c().a(description).a(fatal).a());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

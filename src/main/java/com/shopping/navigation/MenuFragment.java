/*
 * Menu page with four tappable tiles: three open SimpleWebActivity with a URL and title, and one
 * shares the app. onCreateView stores the tile views in fields, and onActivityCreated attaches the
 * click listeners. Those listeners depend on the fields already being set by the time the activity
 * is created.
 */
package com.shopping.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syritec.common.android.AndroidUtils;
import com.shopping.navigation.object.CommonAPI;

public class MenuFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tells the host activity this fragment takes part in the options menu.
		setHasOptionsMenu(true);
		// Reports the simple class name, "MenuFragment", to ShoppingApp.sendScreen.
		ShoppingApp.sendScreen(getClass().getSimpleName());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// With a null root, the layout_* attributes on frag_menu's root view are not applied when
		// inflating.
		View view = inflater.inflate(R.layout.frag_menu, null);
		// init views
		bestSellingLayout = (RelativeLayout) view.findViewById(R.id.rl_main);
		couponLayout = (RelativeLayout) view.findViewById(R.id.rl_moreapp);
		shareLayout = (RelativeLayout) view.findViewById(R.id.rl_share);
		dealsLayout = (RelativeLayout) view.findViewById(R.id.rl_deals);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init listener
		dealsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SimpleWebActivity.class);
				intent.putExtra("url", CommonAPI.superDealsUrl);
				intent.putExtra("title", "Super Deals");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(
						intent);
			}
		});
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AndroidUtils
						.share(getActivity(),
								getString(R.string.app_name),
								"I found a very useful application, come to experience it! download url is: https://play.google.com/store/apps/details?id="
										+ getActivity().getPackageName());
				// Of the four tiles, only share sends an event, under the "menuPage" category.
				ShoppingApp.sendEvent("menuPage", "share", "click");
			}
		});
		couponLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentCp = new Intent(getActivity(),
						SimpleWebActivity.class);
				intentCp.putExtra("url", CommonAPI.getCouponFreeUrl);
				intentCp.putExtra("title", "Get Coupon Free");
				intentCp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(
						intentCp);
			}
		});
		bestSellingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentBS = new Intent(getActivity(),
						SimpleWebActivity.class);
				intentBS.putExtra("url", CommonAPI.bestSellingUrl);
				intentBS.putExtra("title", "Best Selling");
				intentBS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(
						intentBS);
			}
		});
	}

	/**
	 * Null until onCreateView runs.
	 */
	private RelativeLayout bestSellingLayout;
	private RelativeLayout couponLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout dealsLayout;
}

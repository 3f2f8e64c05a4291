package com.shopping.navigation;

import android.content.Context;

import com.shopping.navigation.object.SearchInfo;

import java.util.List;

/**
 * Product cards with a wide image above the subject and the sale price.
 */
public class LargeProductAdapter extends SmallProductAdapter {

	public LargeProductAdapter(Context context, List<SearchInfo.SearchResult.ProductInfo> products) {
		super(context, products, R.layout.item_product_large);
	}
}

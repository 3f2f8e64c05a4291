package com.shopping.navigation;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.shopping.navigation.object.SearchInfo;

import java.util.List;

/**
 * Product rows with the image beside the subject and the sale price. A click opens the product's
 * page, and binding the last row asks the OnLoadMoreListener for the next page.
 */
public class SmallProductAdapter extends ArrayAdapter<SearchInfo.SearchResult.ProductInfo> {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private final int layout;
	private OnLoadMoreListener onLoadMoreListener;
	/** The row the listener was last asked at, so a list that fits the screen asks once. */
	private SearchInfo.SearchResult.ProductInfo loadMoreItem;

	public SmallProductAdapter(Context context, List<SearchInfo.SearchResult.ProductInfo> products) {
		this(context, products, R.layout.item_product_small);
	}

	protected SmallProductAdapter(Context context, List<SearchInfo.SearchResult.ProductInfo> products, int layout) {
		super(context, layout, products);
		this.layout = layout;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		final SearchInfo.SearchResult.ProductInfo product = getItem(position);
		ImageLoader.getInstance().displayImage(product.imageUrl, (ImageView) convertView.findViewById(R.id.iv_product));
		((TextView) convertView.findViewById(R.id.tv_subject)).setText(product.subject);
		((TextView) convertView.findViewById(R.id.tv_price)).setText(product.salePrice);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SimpleWebActivity.class);
				intent.putExtra("url", product.detailUrl);
				intent.putExtra("title", product.subject);
				getContext().startActivity(intent);
			}
		});
		if (position == getCount() - 1 && product != loadMoreItem && onLoadMoreListener != null) {
			loadMoreItem = product;
			onLoadMoreListener.onLoadMore();
		}
		return convertView;
	}
}

/*
 * Jackson binding for the product search response, with unknown properties ignored at every level.
 * A result wraps an error code, a total count and a list of products, whose prices, commission
 * figures and promotion volume stay as strings exactly as sent.
 */
package com.shopping.navigation.object;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Search result info
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchInfo {

	public SearchResult result;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SearchResult {

		public int errorCode;

		/**
		 * Filled from the response's own total; it is not derived from the size of items.
		 */
		public int total;

		public List<ProductInfo> items;

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class ProductInfo {
			public String subject;// title

			public String packageType;

			public int lotNum;

			public String commissionRate;

			public String productId;

			public String imageUrl;

			public String salePrice;

			public String commission;

			public String detailUrl;

			public String promotionVolume;

			public String price;
		}

	}

}

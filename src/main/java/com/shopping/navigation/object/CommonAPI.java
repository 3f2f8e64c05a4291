/*
 * Holds fixed endpoint and page URLs as public static fields that any class can read or reassign.
 * The first holds the product search API address and the second the app's own index API; the rest
 * are shopping pages for web screens to open.
 */
package com.shopping.navigation.object;

public class CommonAPI {

	public static String searchUrl = "http://gw.api.alibaba.com/openapi/param2/1/portals.open/api.listPromotionProduct/YOUR_APP_KEY";
	public static String indexUrl = "http://portals.example/shopping/api/";
	public static String bestSellingUrl = "http://m.aliexpress.com/column/bestselling.htm";
	public static String getCouponFreeUrl = "http://coupon.aliexpress.com/";
	public static String superDealsUrl = "http://m.aliexpress.com/column/superdeals.htm";
	public static String weeklyBestSellingUrl = "http://activities.aliexpress.com/bestselling.php";
	public static String hotProductUrl = "http://activities.aliexpress.com/hot-products.php";
	public static String shoppingGuideUrl = "http://www.aliexpress.com/shopping-guide.html";
	public static String itaoUrl = "http://www.itao.com";
}

/*
 * Data classes bound by Jackson from the home-page JSON: a deals link, a list of banners and a
 * list of floors, each floor holding its own list of guide entries. Every class ignores unknown
 * JSON properties, so extra fields in a response do not break binding.
 */
package com.shopping.navigation.object;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeInfo {

    public String superDealsUrl;
    public List<BannerInfo> bannerInfos;
    public List<FloorInfo> floors;


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BannerInfo {
        public String id;
        public String imageUrl;
        public String title;
        public String targetUrl;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FloorInfo {
        public String id;
        public String type;
        /**
         * Despite the name, this list holds the guide entries of one floor, not nested floors.
         */
        public List<GuideInfo> floors;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GuideInfo {
        public String id;
        public String type;
        public String imageUrl;
        public String title;
        public String targetUrl;
    }

}

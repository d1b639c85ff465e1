package com.cyrevo.adsdk.utils;

public class MarketUrlUtils {
    private static final String MARKET_DETAILS = "market://details?";
    private static final String WEB_GP_DETAILS = "://play.google.com/store/apps/details?";

    /**
     * market:// links and Play web details links both lead to the store.
     */
    public static boolean isMarketUrl(String url) {
        return url != null && (url.startsWith("market://") || isWebGpUrl(url));
    }

    private static boolean isWebGpUrl(String url) {
        // Both schemes are accepted; any other host or path, such as play.google.com/store/search,
        // is not treated as a details url.
        return url.startsWith("https" + WEB_GP_DETAILS) || url.startsWith("http" + WEB_GP_DETAILS);
    }

    /**
     * https://play.google.com/store/apps/details?id=x becomes market://details?id=x; any other url
     * is returned as it is.
     */
    public static String replaceWebGpUrlToMarketUrl(String url) {
        if (url == null || !isWebGpUrl(url)) {
            return url;
        }
        return MARKET_DETAILS + url.substring(url.indexOf('?') + 1);
    }

    public static String getMarketUrlByPkg(String pkg) {
        // pkg is joined as it is, with no encoding.
        return MARKET_DETAILS + "id=" + pkg;
    }
}

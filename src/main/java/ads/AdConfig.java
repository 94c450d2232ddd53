package ads;

/**
 * Ad unit ids and switches, set by the application object when it starts.
 */
public class AdConfig {
    public static boolean testAds = false;
    public static boolean adsRemoved = false;
    public static String admobBannerId;
    public static String admobInterstitialId;
    public static String fbInterstitialId;
}

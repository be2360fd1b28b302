package com.evsafen.twotaipeibus;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorAccent = 2131034176;

    public static int colorPrimary = 2131034178;

    public static int colorPrimaryDark = 2131034179;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131623936;
  }

  public static final class string {
    private string() {}

    public static int adAppId = 2131820575;

    public static int appName = 2131820579;

    public static int bannerId = 2131820581;

    public static int configURL = 2131820618;

    public static int defaultBusCity = 2131820620;

    public static int interstitialId = 2131820634;

    public static int nativeId = 2131820748;

    public static int reference = 2131820782;

    public static int reportURL = 2131820784;

    public static int vponBannerId = 2131820804;

    public static int vponInterstitialId = 2131820805;

    public static int vponNativeId = 2131820806;
  }
}

package ru.zendenex.app;

public final class R {
  private R() {
  }

  public static final class string {
    private string() {
    }

    public static int app_name = 2131296256;

    public static int gcm_defaultSenderId = 2131296276;

    public static int google_api_key = 2131296277;

    public static int google_app_id = 2131296278;

    public static int google_crash_reporting_api_key = 2131296279;

    public static int google_storage_bucket = 2131296280;

    public static int project_id = 2131296281;

    public static int push_channel_id = 2131296282;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int ic_launcher = 2130968597;

    public static int ic_launcher_round = 2130968598;
  }

  public static final class style {
    private style() {
    }

    public static int Theme_ZendeNex = 2131361797;
  }

  public static final class color {
    private color() {
    }

    public static int brand_background = 2130837506;

    public static int brand_black = 2130837507;

    public static int brand_orange = 2130837508;
  }
}

package net.dalvaza.showviewer;

public final class R {
  private R() {}

  public static final class array {
    public static int adjust_entries = 0x7f030000;

    public static int adjust_values = 0x7f030001;

    public static int display_entries = 0x7f030002;

    public static int display_values = 0x7f030003;

    public static int size_entries = 0x7f030004;

    public static int split_entries = 0x7f030005;

    public static int split_values = 0x7f030006;

    private array() {}
  }

  public static final class color {
    public static int black = 0x7f060021;

    public static int ic_launcher_background = 0x7f060060;

    public static int purple_200 = 0x7f0602fa;

    public static int purple_500 = 0x7f0602fb;

    public static int purple_700 = 0x7f0602fc;

    public static int teal_200 = 0x7f060309;

    public static int teal_700 = 0x7f06030a;

    public static int white = 0x7f06030d;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f080092;

    public static int ic_launcher_foreground = 0x7f080093;

    private drawable() {}
  }

  public static final class id {
    public static int main = 0x7f0900fa;

    public static int settings = 0x7f090196;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 0x7f0c001c;

    public static int settings_activity = 0x7f0c007d;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_foreground = 0x7f0e0001;

    public static int ic_launcher_round = 0x7f0e0002;

    private mipmap() {}
  }

  public static final class string {
    public static int adjust_title = 0x7f10001b;

    public static int app_name = 0x7f10001d;

    public static int connect_title = 0x7f100030;

    public static int display_title = 0x7f100032;

    public static int german_title = 0x7f100039;

    public static int host_title = 0x7f10003b;

    public static int messages_header = 0x7f100064;

    public static int name_title = 0x7f1000a3;

    public static int sheet_title = 0x7f1000af;

    public static int size = 0x7f1000b2;

    public static int size_title = 0x7f1000b3;

    public static int split_title = 0x7f1000b4;

    public static int title_activity_settings = 0x7f1000b7;

    private string() {}
  }

  public static final class style {
    public static int Theme_ShowViewer = 0x7f110294;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int root_preferences = 0x7f130002;

    private xml() {}
  }
}

package com.bravilor.sonya;

public final class R {
  private R() {}

  public static final class layout {
    private layout() {}

    public static int main = 0x7f0b001d;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0c0000;
    public static int ic_launcher_background = 0x7f0c0001;
    public static int ic_launcher_background_mobowl = 0x7f0c0002;
    public static int ic_launcher_foreground = 0x7f0c0003;
    public static int ic_launcher_foreground_mobowl = 0x7f0c0004;
    public static int ic_launcher_mobowl = 0x7f0c0005;
  }

  public static final class string {
    private string() {}

    public static int app_id = 0x7f0d001c;
    public static int app_name = 0x7f0d001d;
    public static int iab_alert_title = 0x7f0d0037;
    public static int iab_err_already_purchased = 0x7f0d0038;
    public static int iab_err_auth = 0x7f0d0039;
    public static int iab_err_connection = 0x7f0d003a;
    public static int iab_err_login = 0x7f0d003b;
    public static int iab_err_no_records = 0x7f0d003c;
    public static int iab_err_purchase_failed_with_descr = 0x7f0d003d;
    public static int iab_msg_purchase_successfull = 0x7f0d003e;
    public static int iab_progress_title = 0x7f0d003f;
    public static int onestore_iap_alert_login = 0x7f0d0040;
    public static int onestore_iap_alert_title = 0x7f0d0041;
    public static int onestore_iap_err_connection = 0x7f0d0042;
    public static int onestore_iap_err_invalid_payload = 0x7f0d0043;
    public static int onestore_iap_err_invalid_product_id = 0x7f0d0044;
    public static int onestore_iap_err_invalid_product_type = 0x7f0d0045;
    public static int onestore_iap_err_invalid_signature = 0x7f0d0046;
    public static int onestore_iap_err_no_records = 0x7f0d0047;
    public static int onestore_iap_err_purchase_failed_with_descr = 0x7f0d0048;
    public static int onestore_iap_err_security = 0x7f0d0049;
    public static int onestore_iap_msg_purchase_successfull = 0x7f0d004a;
    public static int onestore_iap_msg_restore_successfull = 0x7f0d004b;
    public static int onestore_iap_progress_title = 0x7f0d004c;
    public static int permissions_err_alert_btn_cancel = 0x7f0d004d;
    public static int permissions_err_alert_btn_ok = 0x7f0d004e;
    public static int permissions_err_alert_btn_retry = 0x7f0d004f;
    public static int permissions_err_alert_btn_settings = 0x7f0d0050;
    public static int permissions_err_alert_msg0 = 0x7f0d0051;
    public static int permissions_err_alert_msg1 = 0x7f0d0052;
  }

  public static final class style {
    private style() {}

    public static int AppBaseTheme = 0x7f0e0005;
    public static int AppTheme = 0x7f0e0006;
  }
}

package com.zxing.lib.android;

/**
 * Enumerates all possible ways the barcode scanning application can be
 * launched.
 */
public enum IntentSource {

  /**
   * Each constant except NONE names one identifiable way the scanner was launched.
   */
  NATIVE_APP_INTENT,

  PRODUCT_SEARCH_LINK,

  ZXING_LINK,

  /** The barcode scanner was not initiated in any identifiable way, so we have no information as to how the
   * results should be handled */
  NONE

}

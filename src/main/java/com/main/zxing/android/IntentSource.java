/*
 * Four constants label a scan request's source, with NONE meaning none.
 */
package com.main.zxing.android;

public enum IntentSource {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE
}

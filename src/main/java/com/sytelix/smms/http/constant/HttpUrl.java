/*
 * Declares HttpUrl, an empty public class with no fields or methods.
 */
package com.sytelix.smms.http.constant;

public class HttpUrl {
}

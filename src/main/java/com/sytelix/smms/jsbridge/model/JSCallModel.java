/*
 * String constants naming the keys params, callBackPort, className and methodName; the class keeps
 * no state.
 */
package com.sytelix.smms.jsbridge.model;

public class JSCallModel {
    public static final String PARAMS = "params";
    public static final String CALLBACKPORT = "callBackPort";
    public static final String CLASSNAME = "className";
    public static final String METHODNAME = "methodName";


}

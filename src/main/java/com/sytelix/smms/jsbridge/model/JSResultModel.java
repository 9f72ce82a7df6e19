/*
 * Bridge result with a state, a numeric msg and a result string. It has setters but no getters, so
 * its fields can be read only by reflection, such as GsonUtil.toJson.
 */
package com.sytelix.smms.jsbridge.model;

public class JSResultModel {
    private int state;
    private int msg;
    private String result;

    public void setState(int state) {
        this.state = state;
    }

    public void setMsg(int msg) {
        this.msg = msg;
    }

    public void setResult(String result) {
        this.result = result;
    }
}

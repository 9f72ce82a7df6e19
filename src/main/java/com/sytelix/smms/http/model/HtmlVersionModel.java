/*
 * Holds one HTML update entry: a download address string and an integer version number, exposed
 * through plain getters and setters.
 */
package com.sytelix.smms.http.model;

public class HtmlVersionModel {
    /**
     * 更新的HTML界面地址
     * */
   private String HtmlDown;
    /**
     * 从服务器上获取的版本号
     * */
    private int HtmlVersion;

    public String getHtmlDown() {
        return HtmlDown;
    }

    public void setHtmlDown(String htmlDown) {
        HtmlDown = htmlDown;
    }

    public int getHtmlVersion() {
        return HtmlVersion;
    }

    public void setHtmlVersion(int htmlVersion) {
        HtmlVersion = htmlVersion;
    }
}

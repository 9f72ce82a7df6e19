package com.sytelix.smms.http.model;

/**
 * 配置服务的返回：d 为 VersionListModel 的 JSON 字符串
 */
public class VersionModel {
    private String d;

    public String getD() {
        return d;
    }
}

/*
 * Wraps a list of HtmlVersionModel entries in a field named data.
 */
package com.sytelix.smms.http.model;

import java.util.List;

public class VersionListModel {
    List<HtmlVersionModel> data;

    public List<HtmlVersionModel> getData() {
        return data;
    }

    public void setData(List<HtmlVersionModel> data) {
        this.data = data;
    }
}

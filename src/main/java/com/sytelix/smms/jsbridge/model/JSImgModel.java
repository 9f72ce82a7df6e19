/*
 * Gson target for one image entry; src is filled by reflection and has no setter.
 */
package com.sytelix.smms.jsbridge.model;

/**
 * img_src中的一项：{"src":"本地图片路径"}
 */
public class JSImgModel {
    private String src;

    public String getSrc() {
        return src;
    }
}

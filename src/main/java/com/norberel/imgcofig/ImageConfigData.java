/*
 * Image config response: a version plus page resources, where isEmpty covers a null or empty list.
 */
package com.norberel.imgcofig;

import java.util.List;

public class ImageConfigData {

    public Integer version; // Number 图片版本
    public List<PageResource> pageResource; // List<PageResource> 页面资源

    public boolean isEmpty() {
        return pageResource == null || pageResource.isEmpty();
    }
}

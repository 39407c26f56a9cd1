/*
 * Node of the product category tree, pointing up through parentId and down through list. Since
 * list holds the same Serializable type, serializing one node carries its whole subtree with it.
 */
package com.norberel.eat.store.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 商品分类，list 是下一级分类
 */
public class OutCategoryData implements Serializable {

    private long categoryId;
    private String name;
    private long parentId;
    private List<OutCategoryData> list;

    public long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public long getParentId() {
        return parentId;
    }

    public List<OutCategoryData> getList() {
        return list;
    }
}

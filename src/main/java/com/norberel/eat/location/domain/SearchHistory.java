/*
 * Keeps one searched keyword in a mutable string holder.
 */
package com.norberel.eat.location.domain;

/**
 * 地址搜索记录
 */
public class SearchHistory {

    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}

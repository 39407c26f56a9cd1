/*
 * Recursive node: each level holds a code, a name and a list of children of the same type. A
 * leaf's list stays null when the data leaves it out.
 */
package com.norberel.eat.location.domain;

import java.util.List;

/**
 * 可收货的城市：省 -> 市 -> 区，每级的 list 是下一级
 */
public class OutCitiesInfo {

    private long code;
    private String name;
    private List<OutCitiesInfo> list;

    public long getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<OutCitiesInfo> getList() {
        return list;
    }
}

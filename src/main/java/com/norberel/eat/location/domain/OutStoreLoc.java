/*
 * Pairs a state code with the store and address found for a location. Which of them are filled
 * depends on state.
 */
package com.norberel.eat.location.domain;

/**
 * 按经纬度查询门店的结果
 */
public class OutStoreLoc {

    /**
     * 1：只有门店；2~4：门店和地址；5：需要选择城市
     */
    private int state;
    private OutStoreInfo store;
    private UserAddr addr;

    public int getState() {
        return state;
    }

    public OutStoreInfo getStore() {
        return store;
    }

    public UserAddr getAddr() {
        return addr;
    }
}

/*
 * Carries no data; an instance signals through its type alone.
 */
package com.norberel.eat.global.event;

/**
 * 用于更新order的代币
 *
 */

public final class OrderCoinUpdateEvent {

    public OrderCoinUpdateEvent (){

    }

}

/*
 * Turns per-item checkout messages into CheckoutItem rows for the exception dialog and
 * invalid-item list, reading each row's fields from the message's string map.
 */
package com.norberel.eat.store.orderfill;

import com.norberel.common.network.Message;
import com.norberel.common.util.StringUtils;
import com.norberel.eat.personal.order.OrderStatus;
import com.norberel.eat.store.domain.PaybillData;

import java.util.ArrayList;
import java.util.List;

public final class CheckoutItemMapper {

    public static List<PaybillData.CheckoutItem> toCheckoutItems(List<Message> messages, boolean exceptValidItem){
        List<PaybillData.CheckoutItem> list = new ArrayList<>();
        for(int i=0; i<messages.size(); i++){
            Message message = messages.get(i);
            // With exceptValidItem false every message becomes a row; with true only code 0,
            // price-change and product-unavailable codes pass, so any other error code yields no
            // row.
            if(!exceptValidItem || message.code == 0 || OrderStatus.isCheckoutPriceChange(message.code) || OrderStatus.isCheckoutProductUnavailable(message.code)){
                // convert message to shopcart item
                PaybillData.CheckoutItem item = new PaybillData.CheckoutItem();
                item.itemId = StringUtils.parseLong(message.getMapValue("itemId"));
                item.productId = StringUtils.parseLong(message.getMapValue("productId"));
                item.productName = message.getMapValue("productName");
                item.salePrice = message.getMapValue("price");
                item.count = StringUtils.parseInt(message.getMapValue("count"));
                // The whole message is kept so ExpItemAdapter can render its text for the row.
                item.expMsg = message;
                list.add(item);
            }
        }
        return list;
    }

}

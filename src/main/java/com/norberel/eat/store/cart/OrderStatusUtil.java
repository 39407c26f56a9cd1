/*
 * Static checks that sort an integer order status into fixed groups: 3 or 4, 5 or 6, 7 to 9, and
 * 10. Any other value makes every check return false.
 */
package com.norberel.eat.store.cart;

public final class OrderStatusUtil 
{
    public static boolean isStatus3Or4(int orderStatus) 
    {
    	return (orderStatus == 3 || orderStatus == 4);
    }

    public static boolean isStatus5Or6(int orderStatus) 
    {
    	return (orderStatus == 5 || orderStatus == 6);
    }
    
    public static boolean isStatus7To9(int orderStatus) 
    {
    	return (orderStatus == 7 || orderStatus == 8 || orderStatus == 9);
    }

    public static boolean isStatus10(int orderStatus) 
    {
    	return (orderStatus == 10);
    }
}

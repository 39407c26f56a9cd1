/*
 * Optional login settings: a merge type defaulting to 0 and an app version type.
 */
package com.norberel.eat.personal.domain;

import java.io.Serializable;

public class LoginParams implements Serializable {
    //0:自动合并订单(默认)
    //1:覆盖购物车订单
    public int mergeType = 0;

    public int enterType;// 	(可选)	应用版本类型；单版本则不用传
}

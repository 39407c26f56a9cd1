/*
 * Lists the after-sales reasons with their server codes, which are strings from "0" to "5" rather
 * than ints like ReverseType's.
 */
package com.norberel.eat.personal.reverse.fill.state;

/**
 * 售后原因，type 是服务器的编码
 */
public enum ReasonType {
    /** 无理由退货 */
    NO_REASON("0"),
    /** 包装破损 */
    PACKAGE_DAMAGE("1"),
    /** 发错商品 */
    SEND_WRONG_GOODS("2"),
    /** 与描述不符 */
    NO_REAL_DESC("3"),
    /** 质量问题 */
    QUALITY_GOODS("4"),
    /** 未收到商品 */
    NO_RCV_GOODS("5");

    public final String type;

    ReasonType(String type) {
        this.type = type;
    }
}

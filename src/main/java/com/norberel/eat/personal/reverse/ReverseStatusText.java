/*
 * Turns integer reverse-order status codes into Chinese display labels and gives yes/no checks for
 * five of those codes. The checks test the same values that the switch labels, for example 600 for
 * isDelivering and 1100 for isRefunded. Zero and negative numbers are real codes here.
 */
package com.norberel.eat.personal.reverse;

public final class ReverseStatusText {

    public static boolean isDelivering(int status) {
        return status == 600;
    }

    public static boolean isDelivered(int status) {
        return status == 700;
    }

    public static boolean isApplyDone(int status) {
        return status == 1200;
    }

    public static boolean isRefunded(int status) {
        return status == 1100;
    }

    public static boolean isAuditRejected(int status) {
        return status == -100;
    }

    public static String getStatusText(int status) {
        // A code with no case, such as 900, matches nothing and returns this empty string rather
        // than null.
        String text = "";
        switch (status) {
            case 200:
                text = "取货中";
                break;
            case 100:
                text = "审核通过";
                break;
            case 800:
                text = "确认收货";
                break;
            case -100:
                text = "审核不通过";
                break;
            case -301:
                text = "缺货取消";
                break;
            case 1100:
                text = "已退款";
                break;
            case 1200:
                text = "申请单完成";
                break;
            case 400:
                text = "拣货中";
                break;
            case 500:
                text = "待配送";
                break;
            case 600:
                text = "配送中";
                break;
            case 0:
                text = "待审核";
                break;
            case -300:
                text = "取消";
                break;
            case 700:
                text = "已送达";
                break;
            case 300:
                text = "已取货";
                break;
        }

        return text;
    }
}

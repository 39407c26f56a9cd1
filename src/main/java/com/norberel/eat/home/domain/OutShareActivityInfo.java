package com.norberel.eat.home.domain;

/**
 * 分享活动信息（getShareActivityId 的返回；目前没有调用方读取它的字段）
 */
public class OutShareActivityInfo {

}

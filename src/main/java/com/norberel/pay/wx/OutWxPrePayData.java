package com.norberel.pay.wx;

import java.io.Serializable;

/** 服务器返回的数据结构 */
public class OutWxPrePayData implements Serializable {

	/** 实付金额 */
	public String actualPayAmount;
	/** 预支付交易会话的唯一标识 */
	public String prePayId;
	/** 随机字符串 */
	public String noncestr;
	/** 时间戳 */
	public String timestamp;
	/** 扩展字段 */
	public String packageName;
	/** 签名 */
	public String sign;

}

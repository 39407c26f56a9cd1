package com.norberel.pay.ali;

import java.util.Map;

/**
 * 支付宝支付结果, 由 PayTask.payV2 返回的 Map 构建
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	/**
	 * A null map leaves every field null.
	 */
	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	/** 结果码, "9000" 为成功 */
	public String getResultStatus() {
		return resultStatus;
	}

	/** 同步返回需要验证的信息 */
	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}

package com.norberel.pay;

import com.alipay.sdk.app.EnvUtils;

public class PayEnvConfig {

	/**
	 * ENV 配置, 始终使用线上环境
	 *
	 * @param isOnline 未使用
	 */
	public static void envConfig(boolean isOnline) {
		// This is a process-wide setting for every PayTask created afterwards.
		EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
	}
}

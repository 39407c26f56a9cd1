/*
 * Global callback run after every network request. It first hands the url, result and error to
 * LogManager on a background executor. Then it checks the response status code for an expired
 * session or an invalid token. In either case it drops the stored user and posts
 * TokenExpiredEvent. Session expiry is also reported to analytics, while an invalid token shows a
 * re-login toast instead.
 */
package com.norberel.eat.global;

import android.content.Context;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.log.Logger;
import com.norberel.common.util.ToastUtils;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.Status;
import com.norberel.eat.R;
import com.norberel.eat.global.event.TokenExpiredEvent;
import com.norberel.eat.global.log.LogManager;
import com.norberel.eat.global.net.StatusCode;
import com.norberel.eat.personal.domain.User;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.Executors;

/**
 * 监听请求成功失败
 *
 */
public final class SessionRequestListener implements IRequestListener.IGlobalRequestListener {
    private Context mContext;

    public SessionRequestListener(Context context) {
        mContext = context;
    }

    @Override
    public final <T> void onRequestResult(String url, RequestResult<T> result, Throwable throwable) {
        try {
            final LogManager logManager = LogManager.getInstance();
            // Each call creates its own single-thread executor for the log task, so logging never
            // blocks the caller. Any failure to submit is printed and the status check below still
            // runs.
            Executors.newSingleThreadExecutor().submit(new LogManager.InterfaceHandler(logManager, url, result, throwable));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // 判断返回错误码是否session失效
        if (result != null && result.getStatus() != null) {
            Status status = result.getStatus();
            // The session check comes first, so a code matching both predicates follows this
            // branch and shows no toast.
            if (StatusCode.isSessionIdUnuse(status.code)) {
                Logger.e(getClass().getSimpleName(),
                        " onRequestResult session unuse, code = " + status.code + ", sessionId = " + status.sessionId);
                // 清理session
                clearSession(status.sessionId);
                try {
                    // Analytics errors are swallowed so they cannot stop session clearing from
                    // taking effect.
                    Analytics.onEventWithKeyValue(mContext, "SessionInvalid", "SessionInvalid", "ErrorCode",
                            String.valueOf(status.code));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (StatusCode.isTokenInvalid(status.code)) {
                Logger.e(getClass().getSimpleName(), " onRequestResult token invalid ");
                // 提示用户重新登录
                ToastUtils.showToast(mContext, R.string.loginstate_invalid_tips);
                // 清理session
                clearSession(status.sessionId);
            }
        }
    }

    /**
     * Stored user info is cleared before TokenExpiredEvent is posted; keep this order when adding steps.
     */
    private static void clearSession(String sessionId) {
        User.getInstance().clearUserInfoDiskAndMemory(sessionId);
        EventBus.getDefault().post(new TokenExpiredEvent());
    }
}

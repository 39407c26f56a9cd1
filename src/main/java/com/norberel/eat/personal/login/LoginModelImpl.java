/*
 * Sends the verification-code and login requests through SRetrofit, tagging each call with this
 * class's simple name so destroy can cancel them together. Successful responses update the User
 * singleton and stored preferences and post EventBus events before the listener is told. Failures
 * go straight to the listener; for login it gets a null user.
 */
package com.norberel.eat.personal.login;

import android.content.Context;
import android.text.TextUtils;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.event.LoginEvent;
import com.norberel.eat.global.event.SessionIdUpdatedEvent;
import com.norberel.eat.global.event.UserInfoChangedEvent;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.domain.InLoginReq;
import com.norberel.eat.personal.domain.User;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 登陆页面
 */

public final class LoginModelImpl implements LoginModel {
    Context mContext;

    public LoginModelImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public final void accept(LoginContract.LoginPresenter presenter) {

    }

    @Override
    public final void getVerifyCode(String phone, final VerifyCodeListener listener) {
        executeRequest(SRequestFactory.createPersonal().getVerifyCode(phone), new IRequestListener() {
            @Override
            public void onSuccess(Call call, Object obj, Status status) {
                String sessionId = status.sessionId;
                // The session id is stored only when the request succeeds and the server sent a
                // non-empty id; otherwise nothing is changed.
                if (status.isSuccess()) {
                    if (!TextUtils.isEmpty(sessionId)) {
                        User.getInstance().setSessionId(sessionId);
                        PrefsUtils.setSessionId(mContext, sessionId);
                        // Posted once both the singleton and the preferences hold the new id, so
                        // subscribers read the updated value.
                        EventBus.getDefault().post(new SessionIdUpdatedEvent());
                    }
                }

                if(listener != null){
                    listener.onResult(status);
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable t) {
                if(listener != null){
                    listener.onResult(status);
                }
            }
        });
    }

    @Override
    public final void login(String phone, String code, int loginType, final LoginListener listener) {
        InLoginReq loginReq = new InLoginReq(phone, code, loginType);
        executeRequest(SRequestFactory.createPersonal().login(loginReq), new IRequestListener() {
            @Override
            public void onSuccess(Call call, Object obj, Status status) {
                User result = (User) obj;
                // onSuccess can still carry a failed status or a null body; state is saved only
                // when all three checks pass.
                if (status != null && status.isSuccess() && result != null) {
                    User user = User.getInstance();
                    user.set(result);
                    PrefsUtils.setSessionId(mContext, status.sessionId);
                    String token = result.getToken();
                    // The token, memberId and inviteCode each go into the app_login preferences
                    // file under their own key.
                    PrefsUtils.putValue(PrefsUtils.getPreferences(mContext, "app_login"), "token",token);
                    String memberId = result.getMemberId();
                    PrefsUtils.putValue(PrefsUtils.getPreferences(mContext, "app_login"), "memberId",memberId);
                    String inviteCode = result.getInviteCode();
                    PrefsUtils.putValue(PrefsUtils.getPreferences(mContext, "app_login"), "inviteCode",inviteCode);
                    // Posted after all values are stored, LoginEvent before UserInfoChangedEvent.
                    EventBus.getDefault().post(new LoginEvent());
                    EventBus.getDefault().post(new UserInfoChangedEvent());
                }

                if(listener != null){
                    // The listener gets the cast body even when the status failed, so callers must
                    // check the status themselves.
                    listener.onResult(result,status);
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable t) {
                if(listener != null){
                    listener.onResult(null,status);
                }
            }
        });

    }
    private <T> void executeRequest(Call<RequestResult<T>> call, IRequestListener listener) {
        // The tag is the class's simple name, LoginModelImpl, which must match the literal in
        // destroy for cancellation to reach these calls.
        SRetrofit.get().enqueue(getClass().getSimpleName(), call, listener);
    }

    @Override
    public final void destroy() {
        SRetrofit.get().cancelCalls("LoginModelImpl");
    }
}

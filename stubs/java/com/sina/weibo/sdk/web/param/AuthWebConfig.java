package com.sina.weibo.sdk.web.param;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in for the Weibo SDK: what its sign-in web page is opened with.
 */
public class AuthWebConfig {

    public RequestData requestData;

    public static class RequestData {
        public AuthInfo authInfo;
        /** Key of the AuthListener kept in AuthRegistry for this request. */
        public String callbackKey;
    }
}

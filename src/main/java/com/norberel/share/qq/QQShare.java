/*
 * Sends share requests to QQ chat and to Qzone through the Tencent SDK, each as a Bundle holding a
 * title, summary, target link and image. Both methods need activity and tencent assigned first.
 * Results go to a QQShareListener whose callbacks do nothing.
 */
package com.norberel.share.qq;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.norberel.share.ShareContent;

import java.util.ArrayList;

public final class QQShare {

    public Activity activity;
    public Tencent tencent;

    public final void shareToQQ(ShareContent item){
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", item.title);
        bundle.putString("summary", item.desc);
        bundle.putString("targetUrl", item.actionUrl);
        // The image key is added only when imgUrl is non-empty, so the share can go out with no
        // picture.
        if(!TextUtils.isEmpty(item.imgUrl)){
            bundle.putString("imageUrl", item.imgUrl);
        }
        bundle.putString("appName", "EAT");
        tencent.shareToQQ(activity, bundle, new QQShareListener());
    }

    //分享到QQ空间
    public final void shareToQzone(ShareContent content){
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", content.title);
        params.putString("summary", content.desc);
        params.putString("targetUrl", content.actionUrl);
        // Qzone takes a list of image addresses. Here the list holds the one fixed address below,
        // and content.imgUrl is not read.
        ArrayList<String> imageUrls = new ArrayList<String>();
        String imgUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1496656124680&di=0ac22044c222ef97cb38367a543f9c67&imgtype=0&src=http%3A%2F%2Fmvimg2.meitudata.com%2F56c74ca3907f66153.jpg";
        imageUrls.add(imgUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        IUiListener listener = new QQShareListener();
        tencent.shareToQzone(activity, params, listener);
    }

    public final class QQShareListener implements IUiListener {

        @Override
        public void onComplete(Object object) {
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }

    }

}

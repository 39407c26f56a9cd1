/*
 * Builds a bottom share popup and routes the user's pick to a QQ, WeChat or Weibo share. The
 * constructor fills a map of five ShareItems keyed by type, copies three of them into the list
 * that the popup's grid adapter shows, and creates the popup with panelListener attached. Callers
 * set content and then call show(). When an item is tapped, the listener picks the platform by
 * item type and the payload kind by content.shareType, then dismisses the popup. Nothing is shared
 * while content is null.
 */
package com.norberel.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.TranslateAnimation;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.MD5;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.Tencent;
import com.norberel.share.qq.QQShare;
import com.norberel.share.wechat.WeChatShare;
import com.norberel.share.weibo.WeiboShare;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SharePanel
{
    /**
     * Created by setVisibleItems during construction, so show() can use it without a null check.
     */
    SharePopup panel;
    Activity activity;
    /**
     * Must be set before the user taps an item; while it is null, a tap neither shares nor closes
     * the popup.
     */
    public ShareContent content;
    private Map<Integer, ShareItem> itemMap;
    private List<ShareItem> shareItems;
    /**
     * Parallel to iconIds: index i holds the label and icon for the item whose type is i, so both
     * arrays need five entries for the loop in initItems.
     */
    private int[] textIds = { R.string.qq_txt, R.string.qzone_txt, R.string.wx_txt, R.string.wxc_txt, R.string.sina_txt };
    private int[] iconIds = { R.drawable.qq, R.drawable.qzone, R.drawable.wx_logo, R.drawable.wx_circle, R.drawable.sina_wb };

    public SharePanel(Activity paramActivity)
    {
        activity = paramActivity;
        initItems();
    }

    /**
     * Builds one ShareItem per type 0 to 4 from the parallel tables, then shows types 2, 3 and 0
     * in that order, which also creates the popup.
     */
    private void initItems()
    {
        itemMap = new HashMap();
        int i = 0;
        while (i <= 4)
        {
            ShareItem shareItem = new ShareItem();
            shareItem.type = i;
            shareItem.iconRes = iconIds[i];
            shareItem.text = activity.getString(textIds[i]);
            itemMap.put(i, shareItem);
            i++;
        }
        setVisibleItems(2, 3, 0);
    }

    /**
     * Refills shareItems from the first three type indices given. Fewer than three arguments
     * throws ArrayIndexOutOfBoundsException, and a type that is not in itemMap adds null.
     */
    private void setVisibleItems(int... paramArrayOfInt)
    {
        if (shareItems == null)
            shareItems = new ArrayList();
        // Clearing the list instead of replacing it keeps the same object the adapter was built
        // with, so notifyDataSetChanged shows the new items.
        shareItems.clear();
        int i = 0;
        while (i < 3)
        {
            Integer localInteger = Integer.valueOf(paramArrayOfInt[i]);
            shareItems.add(itemMap.get(localInteger));
            i++;
        }
        // The popup and its adapter are created only on the first call; later calls just repoint
        // targets and refresh the grid.
        if (panel == null)
        {
            panel = new SharePopup(activity);
            // panelListener is a field initializer, so it is already set here even though this
            // code runs from the constructor.
            panel.listener = panelListener;
        }
        if (panel.adapter == null)
        {
            panel.adapter = panel.new ShareAdapter(shareItems);
            panel.gridView.setAdapter(panel.adapter);
        }
        panel.targets = shareItems;
        panel.adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing if the activity is finishing. Otherwise it shows the popup at the bottom of the
     * window, with the window dimmed behind it and a slide-up animation, or refreshes the popup in
     * place if it is already open.
     */
    public final void show() {
        if ((activity != null) && (!activity.isFinishing()))
            if (!panel.isShowing()) {
                if ((panel.activity != null) && (!panel.activity.isFinishing())) {
                    // 80 = Gravity.BOTTOM
                    panel.showAtLocation(panel.activity.getWindow().getDecorView(), 80, 0, 0);
                    panel.setWindowAlpha(0.5F);
                    // slide up from below, relative to the panel itself
                    TranslateAnimation animation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 1.0F, 1, 0.0F);
                    animation.setDuration(panel.animDuration);
                    panel.rootView.startAnimation(animation);
                }
            }else {
                panel.update();
            }
    }

    /**
     * Dispatches on shareItem.type: 0 and 1 go to QQShare, 2 and 3 to WeChatShare, and 4 to Weibo.
     * Within each branch, content.shareType picks the payload, which the Weibo branch shows as 1
     * for text, 2 for webpage and 3 for image.
     */
    SharePopup.ShareListener panelListener = new SharePopup.ShareListener()
    {
        @Override
        public final void onShareSelected(ShareItem shareItem)
        {
            if (content != null)
            {
                if ((shareItem.type == 0) || (shareItem.type == 1)) {
                    // A new QQShare and Tencent instance are made on every tap; nothing is kept
                    // between shares.
                    QQShare qqShare = new QQShare();
                    qqShare.activity = activity;
                    qqShare.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
                    if (shareItem.type == 0) {
                        // Share types 1 and 2 both go through shareToQQ, which reads content
                        // itself. Type 3 builds the image request here from a local image path and
                        // calls the Tencent API directly.
                        if (content.shareType == 2) {
                            qqShare.shareToQQ(content);
                        } else if (content.shareType == 1) {
                            qqShare.shareToQQ(content);
                        } else if (content.shareType == 3) {
                            Bundle bundle = new Bundle();
                            bundle.putString("imageLocalUrl", Uri.parse(content.imgUrl).toString());
                            bundle.putString("appName", "EAT");
                            bundle.putInt("req_type", 5);
                            bundle.putInt("cflag", 1);
                            qqShare.tencent.shareToQQ(qqShare.activity, bundle, qqShare.new QQShareListener());
                        }
                    } else if (content.shareType == 2) {
                        // Item type 1 shares to Qzone for share type 1, 2 or 3; any other value
                        // shares nothing.
                        qqShare.shareToQzone(content);
                    } else if (content.shareType == 1) {
                        qqShare.shareToQzone(content);
                    } else if (content.shareType == 3) {
                        qqShare.shareToQzone(content);
                    }
                }
                if ((shareItem.type == 2) || (shareItem.type == 3)) {
                    WeChatShare.share(activity, content, shareItem);
                }
                if (shareItem.type == 4) {
                    WeiboShare weiboShare = new WeiboShare();
                    weiboShare.activity = activity;
                    weiboShare.shareHandler = new WbShareHandler(activity);
                    WbShareHandler shareHandler = weiboShare.shareHandler;
                    // register the app with the Weibo client
                    Context context = shareHandler.activity;
                    String appKey = WbSdk.getAuthInfo().appKey;
                    Intent intent = new Intent("com.sina.weibo.sdk.Intent.ACTION_WEIBO_REGISTER");
                    String packageName = context.getPackageName();
                    intent.putExtra("_weibo_sdkVersion", "0031405000");
                    intent.putExtra("_weibo_appPackage", packageName);
                    intent.putExtra("_weibo_appKey", appKey);
                    intent.putExtra("_weibo_flag", 538116905);
                    intent.putExtra("_weibo_sign", MD5.hexdigest(Utility.getSign(context, packageName)));
                    if (!TextUtils.isEmpty(null)) {
                        intent.setPackage(null);
                    }
                    context.sendBroadcast(intent, "com.sina.weibo.permission.WEIBO_SDK_PERMISSION");
                    // Set right after sending, without waiting for any reply from the Weibo
                    // client.
                    shareHandler.registered = true;
                    if (content.shareType == 2) {
                        WebpageObject object = new WebpageObject();
                        object.identify = Utility.generateGUID();
                        object.title = content.title;
                        object.description = content.desc;
                        // The thumbnail comes from content.iconRes, not imgUrl, and is compressed
                        // to JPEG at quality 85. If that fails, the error is logged and thumbData
                        // stays unset.
                        Bitmap bitmap = BitmapFactory.decodeResource(weiboShare.activity.getResources(), content.iconRes);
                        ByteArrayOutputStream stream = null;
                        try {
                            stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                            object.thumbData = stream.toByteArray();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtil.e("Weibo.BaseMediaObject", "put thumb failed");
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        object.actionUrl = content.actionUrl;
                        // The default text prefers the short description and falls back to desc
                        // when the short description is null or empty.
                        if (!TextUtils.isEmpty(content.shortDescription)) {
                            object.defaultText = content.shortDescription;
                        } else {
                            object.defaultText = content.desc;
                        }
                        // In each branch, the single true flag matches the kind of object passed:
                        // the first flag for text, the second for image and the third for webpage.
                        weiboShare.share(false, false, true, object);
                    } else if (content.shareType == 1) {
                        TextObject object = new TextObject();
                        object.identify = Utility.generateGUID();
                        object.text = content.desc;
                        object.title = content.title;
                        object.actionUrl = content.actionUrl;
                        weiboShare.share(true, false, false, object);
                    } else if (content.shareType == 3) {
                        ImageObject object = new ImageObject();
                        Bitmap bitmap = null;
                        // Only a positive resource id is decoded. The image bytes are the JPEG
                        // encoding of that resource at quality 85, and a compression failure is
                        // logged with imageData left unset.
                        if (content.iconRes > 0) {
                            bitmap = BitmapFactory.decodeResource(weiboShare.activity.getResources(), content.iconRes);
                        }
                        ByteArrayOutputStream stream = null;
                        try {
                            stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                            object.imageData = stream.toByteArray();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtil.e("Weibo.ImageObject", "put thumb failed");
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        weiboShare.share(false, true, false, object);
                    }
                }
                // Closes the popup after every tap that has content, including an item type that
                // has no branch.
                if (panel != null)
                    panel.dismiss();
            }
        }
    };
}

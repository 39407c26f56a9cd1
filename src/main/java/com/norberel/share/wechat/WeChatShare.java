/*
 * Builds WeChat text, webpage or image messages and sends them to a chat or to the timeline
 * through the WeChat open SDK. share() is the only public entry point. It fetches the shared
 * instance, chooses a builder from content.shareType and a scene from item.type, and the builder
 * fills a WXMediaMessage. sendRequest() then wraps that message in a SendMessageToWX request. The
 * instance's context and API client are replaced on every share() call.
 */
package com.norberel.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.norberel.common.util.BitmapUtils;
import com.norberel.share.ShareContent;
import com.norberel.share.ShareItem;

public final class WeChatShare {

    private IWXAPI api;

    /** Wechat */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static WeChatShare instance;
    private Context mContext;

    /**
     * Synchronized so two threads cannot both create the instance. The context and a newly
     * registered API client are replaced on each call, and keeping only the application context
     * stops the singleton from holding an activity.
     */
    private static synchronized WeChatShare getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShare();
        }
        instance.mContext = context.getApplicationContext();
        instance.api = WXAPIFactory.createWXAPI(instance.mContext, APP_ID);
        instance.api.registerApp(APP_ID);//将该app注册到微信
        return instance;
    }

    private void shareWebpage(ShareContent item ,int type) {
        byte[] imgThumb = null;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = item.actionUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = item.title;
        msg.description = item.desc;

        // The fallback thumbnail is the item's icon resource compressed as JPEG. It is used when
        // imgUrl is empty or its format is not recognised.
        byte[] thumb = BitmapUtils.compressUnderLimit(BitmapFactory.decodeResource(mContext.getResources() , item.iconRes), Bitmap.CompressFormat.JPEG);
        if(!TextUtils.isEmpty(item.imgUrl)) {
            // Decode a down-sampled copy of the image as thumbnail
            String imgUrl = item.imgUrl;
            Bitmap.Config config = Bitmap.Config.RGB_565;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Two-pass decode: the bounds-only pass fills in the size and MIME type,
            // calculateInSampleSize picks a down-sampling factor for a 100 by 100 target, and the
            // second pass decodes the reduced bitmap. imgUrl is read as a local file path.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = config;
            BitmapFactory.decodeFile(imgUrl, options);
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, 100, 100);
            options.inJustDecodeBounds = false;
            Bitmap imgBit = BitmapFactory.decodeFile(imgUrl, options);
            Bitmap.CompressFormat format = BitmapUtils.parseCompressFormat(options.outMimeType);
            // When parseCompressFormat returns null, the icon thumbnail is used instead.
            if (format != null) {
                imgThumb = BitmapUtils.compressUnderLimit(imgBit, format);
            }
        }
        msg.thumbData = imgThumb == null ? thumb : imgThumb;

        sendRequest(msg , type , "webpage");
    }

    private void shareImage(ShareContent item , int type) {
        // The full image is decoded from the local file path for the message body.
        Bitmap imgBit = BitmapFactory.decodeFile(item.imgUrl);
        WXImageObject imgObj = new WXImageObject(imgBit);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;//设置多媒体对象
		// The thumbnail is stretched to exactly 100 by 100, so its aspect ratio is lost. It is
		// recycled once compressed, because only the bytes are sent.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(imgBit, 100, 100, true);
		msg.thumbData = BitmapUtils.compressUnderLimit(thumbBmp, Bitmap.CompressFormat.JPEG);//构造缩略图
		thumbBmp.recycle();

        sendRequest(msg , type , "img");
    }

    private void shareText(ShareContent item , int type) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = item.title;
        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = item.desc;
        sendRequest(msg , type , "text");
    }

    private void sendRequest(WXMediaMessage msg , int type , String transaction){
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
		/*req.scene向哪个位置发送数据，SendMessageToWX.Req.WXSceneSession为聊天界面，SendMessageToWX.Req.WXSceneTimeline为分享界面，。。。*/
        req.scene = type;
        // For example, a text share gets "text" followed by the current time in milliseconds.
        req.transaction = transaction + System.currentTimeMillis();//用于唯一标识一个请求
		/*调用api接口发送数据到微信*/
        api.sendReq(req);
    }

    /**
     * shareType 1 sends text, 2 a webpage and 3 an image, and any other value sends nothing.
     * item.type 2 picks the chat session and every other type the timeline. For example, shareType
     * 2 with item.type 3 sends a webpage to the timeline.
     */
    public static void share(Context context , ShareContent content, ShareItem item){
        WeChatShare instance = getInstance(context);
        if(content.shareType == 2) {
            if(item.type == 2) {
                instance.shareWebpage(content, SendMessageToWX.Req.WXSceneSession);
            }else{
                instance.shareWebpage(content, SendMessageToWX.Req.WXSceneTimeline);
            }
        }else if(content.shareType == 1){
            if(item.type == 2) {
                instance.shareText(content, SendMessageToWX.Req.WXSceneSession);
            }else{
                instance.shareText(content, SendMessageToWX.Req.WXSceneTimeline);
            }
        }else if(content.shareType == 3){
            if(item.type == 2) {
                instance.shareImage(content, SendMessageToWX.Req.WXSceneSession);
            }else{
                instance.shareImage(content, SendMessageToWX.Req.WXSceneTimeline);
            }
        }
    }

}

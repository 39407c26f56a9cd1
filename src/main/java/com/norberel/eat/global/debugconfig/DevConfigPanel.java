/*
 * Debug settings panel. Five host buttons map to the HOST_* positions; a click calls switchHost,
 * which highlights the button and pushes that position's API, web and image hosts and HTTP mode
 * into HostConfig, ImageConfig, Params and SslConfig. When the chosen position differs from the
 * saved one, it logs the user out, resets the address, saves the position and asks for a restart.
 * rootView, the buttons and the text views are public fields that must be assigned before clicks
 * arrive. Other buttons refresh the shown store id or run an RSA round trip.
 */
package com.norberel.eat.global.debugconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.norberel.common.util.RsaUtils;
import com.norberel.common.util.SslConfig;
import com.norberel.common.network.Params;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.event.DevConfigChangedEvent;
import com.norberel.eat.location.state.LocationStore;
import com.norberel.eat.personal.domain.User;
import com.norberel.imgcofig.ImageConfig;

import org.greenrobot.eventbus.EventBus;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**Dev配置面板
 */

public final class DevConfigPanel implements View.OnClickListener {
    /**
     * These values are indexes both into the button array in switchHost and into every config
     * array in applyHostConfig, so all of them must keep the same order.
     */
    public static int HOST_DEV = 0;
    public static int HOST_TEST = 1;
    public static int HOST_ONLINE = 2;
    public static int HOST_ONLINE_PRE = 3;
    public static int HOST_TEST2 = 4;

    /**
     * Position used when nothing has been saved yet.
     */
    public static int defaultHostPos = HOST_TEST;

    public View rootView;
    private Context appContext;

    public View devButton, testButton, onlineButton, onlinePreButton, test2Button;

    public View extraButton;
    public TextView storeIdText, hostText;

    public DevConfigPanel(Context appContext){
        this.appContext = appContext;
    }

    /**
     * Reads the BUILD_TIME manifest meta-data value.
     */
    public final String getBuildTime(){
        String buildTime = "";
        try{
            Context context = rootView.getContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null when the key is absent.
            buildTime = applicationInfo.metaData.getString("BUILD_TIME");
        }catch (Exception e){
            // Any failure, such as no meta-data or rootView not yet set, leaves the empty string
            // as the result.
            e.printStackTrace();
        }
        return buildTime;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()){
            case R.id.config_dev:
                switchHost(HOST_DEV, true);
                break;
            case R.id.config_test:
                switchHost(HOST_TEST, true);
                break;
            case R.id.config_online:
                switchHost(HOST_ONLINE, true);
                break;
            case R.id.config_onlinepre:
                switchHost(HOST_ONLINE_PRE, true);
                break;
            case R.id.config_test2:
                switchHost(HOST_TEST2, true);
                break;
            case R.id.confit_storeId: {
                // Shows the store id currently held by StoreSelection and notifies listeners,
                // without changing any setting.
                storeIdText.setText("StoreId:" + HostConfig.getCurrentStoreId());
                EventBus.getDefault().post(new DevConfigChangedEvent());
            }
                break;
            case R.id.confit_test:
            try {
                // Self-test: makes a fresh key pair and encrypts a fixed 64-character string with
                // the public key through RsaUtils. The ciphertext is Base64 encoded, decoded back
                // and decrypted with the private key using RSA/ECB/NoPadding. Every stage is
                // printed to standard output, and any exception is printed and ends the test.
                KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
                //密钥位数
                int keySize = 512;
                keyPairGen.initialize(keySize);
                //获得密钥对
                KeyPair keyPair = keyPairGen.generateKeyPair();
                //获得公钥
                PublicKey publicKey = keyPair.getPublic();
                // 获得私钥
                PrivateKey privateKey = keyPair.getPrivate();

                // 公钥转成字符串
                String publicKeyStr = new String(org.bouncycastle.util.encoders.Base64.encode(publicKey.getEncoded()));
                // 私钥转成字符串
                String privateKeyStr = new String(org.bouncycastle.util.encoders.Base64.encode(privateKey.getEncoded()));
                System.out.println("publicKeyStr：" + publicKeyStr);
                System.out.println("privateKeyStr：" + privateKeyStr);

                String src = "012345678901234567890123456789012345678901234567890123456789abcd";
                System.out.println("源Len：" + src.length());
                // 公钥加密
                byte[] encryptStr = RsaUtils.rsaEncrypt(src.getBytes(), publicKey);
                // 加密后的字符串
                String enStr = new String(org.bouncycastle.util.encoders.Base64.encode(encryptStr));
                System.out.println("加密后：[bytesLen = " + encryptStr.length+ ", enStr = " + enStr.length() + "], " + enStr);

                // Base64解码得到加密后的字节
                byte[] encryBytes = org.bouncycastle.util.encoders.Base64.decode(enStr);

                // 获取加密对象
                Cipher cipher;
                cipher = Cipher.getInstance("RSA/ECB/NoPadding");
                    // 初始化密码器（解密）
                    cipher.init(Cipher.DECRYPT_MODE, privateKey);
                    // 开始解密
                    byte[] deValue = cipher.doFinal(encryBytes);
                    System.out.println("解密后：" + new String(deValue));
                } catch (Exception e) {
                e.printStackTrace();
            }

                break;
        }
    }

    public final void switchHost(int pos, boolean doSwitch){
        View[] hostButtons = new View[]{devButton, testButton, onlineButton, onlinePreButton, test2Button};
        // Button i is selected only when i equals pos, which works because the array order matches
        // HOST_DEV through HOST_TEST2.
        for(int i = 0; i < hostButtons.length; i++){
            hostButtons[i].setSelected(pos == i);
        }
        // With doSwitch false only the button highlight and the saved-position check run; host
        // values stay as they are.
        if(doSwitch){
            // 重新应用Host
            applyHostConfig(pos);
        }

        // 一旦切换，退出应用重新进入
        if(pos != getSavedHostPos()){
            // 显示SnackBar提示
            Snackbar.make(rootView, "请退出应用重新进入...", Snackbar.LENGTH_LONG).show();
            EventBus.getDefault().post(new DevConfigChangedEvent());
            // 退出登录
            User.getInstance().clearUserInfoDiskAndMemory("");
            // 清空地址选择
            LocationStore.getInstance().addrId = -1;
            SharedPreferences.Editor editor = getDevPrefs().edit();
            editor.putInt("k_host_pos", pos);
            editor.apply();
        }
    }

    /**
     * Column pos of each array gives one environment's API host, web host, image host and HTTP
     * mode; a pos outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static void applyHostConfig(int pos){
        // host配置列表
        String[] normalDevConfig = new String[]{
                "http://app-dev-01.pek1.internal.sampleco.example:8080/",
                "http://app-testgp1-01.pek1.internal.sampleco.example:8080/",
                "https://mapi.sampleco.example/",
                "http://service-mapi-pre.pekdc1.internal.sampleco.example/",
                "http://app-testgp3-01.pek1.internal.sampleco.example:8080/"
        };
        // web配置列表
        String[] webDevConfig = new String[]{
                "http://devm.sampleco.example/",
                "http://m.test.sampleco.example/",
                "https://m.sampleco.example/",
                "http://service-mstation-pre.pekdc1.internal.sampleco.example/",
                "http://app-testgp3-03.pek1.internal.sampleco.example"};
        // 商品图片配置列表
        String[] imgDevConfig = new String[]{
                "http://img-dev.internal.sampleco.example:8080/",
                "https://image.sampleco.example/",
                "https://image.sampleco.example/",
                "https://image.sampleco.example/",
                "https://image.sampleco.example/"
        };
        // 是否采用https, 0:http, 1:https
        int[] httpModeList = new int[]{
                0,
                0,
                1,
                0,
                0
        };
        // These dev values are returned by HostConfig's getters only while HostConfig.DEBUG is
        // true.
        HostConfig.setDevHost(normalDevConfig[pos]);
        HostConfig.setDevWebHost(webDevConfig[pos]);
        HostConfig.setImgHost(imgDevConfig[pos]);
        // Passes the host HostConfig currently resolves, which is the online image host whenever
        // DEBUG is false.
        ImageConfig.setImgHost(HostConfig.getImgHost());
        HostConfig.setHttpModeCurr(httpModeList[pos]);
        ImageConfig.setHttpModeCurr(httpModeList[pos]);
        Params.MODE_HTTP_DEFAULT = httpModeList[pos];

        // 配置SSL证书
        if(HostConfig.isHttps()){
            SslConfig.selectCertificate(pos);
            int idx = normalDevConfig[pos].indexOf(":");
            SslConfig.setApiHost(normalDevConfig[pos].substring(idx + 1).replace("/", ""));
            idx = imgDevConfig[pos].indexOf(":");
            SslConfig.setImageHost(imgDevConfig[pos].substring(idx + 1).replace("/", ""));
        }
    }

    public final int getSavedHostPos(){
        // Falls back to defaultHostPos, HOST_TEST, when "k_host_pos" was never written.
        return getDevPrefs().getInt("k_host_pos", defaultHostPos);
    }

    private SharedPreferences getDevPrefs(){
        // Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this app.
        return appContext.getSharedPreferences("sp_dev_config", 0);
    }
}

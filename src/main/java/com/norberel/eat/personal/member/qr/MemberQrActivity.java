/*
 * Shows the signed-in member's QR code and keeps it current. On layout it checks for a nonzero
 * member id, wires a handler and refresh button, and hands loading to a presenter. The presenter
 * calls back with a timestamp, and showQrCode encodes member id plus time into a bitmap. Each
 * displayed code schedules the next automatic load sixty seconds later, and a manual load or new
 * display first cancels the pending one, so at most one refresh message is queued. While the
 * screen is visible the window is brightened and kept on, and the saved brightness is applied
 * again on pause.
 */
package com.norberel.eat.personal.member.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.norberel.base.BaseActivity;
import com.norberel.common.util.UiUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.status.ContextHandler;
import com.norberel.eat.personal.dialog.UserInfoHelper;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.member.qrcode.QrCodeUtil;
import com.norberel.zxing.encode.QrCodeEncoder;

public class MemberQrActivity extends BaseActivity implements MemberQrContract.MemberQrView {

    MemberQrContract.Presenter presenter;
    ImageView qrImage;
    /**
     * Pixel edge of the square QR bitmap; -1 means not yet computed, and showQrCode fills it once.
     */
    int size = -1;
    private ContextHandler handler;
    private View refreshButton;
    private View refreshProgress;
    //自动刷新二维码的消息类型，同时也是刷新间隔（毫秒）
    private static final int REFRESH_QR = 60 * 1000;
    /**
     * Set by stopRefreshAnimation and read at each spin repeat, so the spinner stops on a whole
     * turn instead of mid-rotation.
     */
    private boolean animationStopRequested;


    @Override
    protected final void initLayout() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_member_qr);
        setTitle(R.string.mmb_qr_title);
        final Long memberId = UserInfoHelper.readLongValue(User.getInstance().getMemberId());
        // Without a usable member id nothing is shown. Returning here leaves handler and presenter
        // null, which is why releaseResources null-checks them.
        if (memberId == null || memberId == 0) {
            finish();
            return;
        }

        qrImage = findViewById(R.id.mq_img);
        refreshButton = findViewById(R.id.mq_refresh);
        refreshProgress = findViewById(R.id.mq_refresh_pgr);
        handler = new ContextHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                final Context context = getContext();
                if (context != null) {
                    // The message's what carries REFRESH_QR, the same constant that is used as the
                    // delay.
                    switch (msg.what) {
                        case REFRESH_QR:
                            presenter.loadQrCode();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the queued automatic load so a manual tap does not cause two loads back to
                // back.
                cancelRefresh();
                presenter.loadQrCode();
            }
        });
        // The first automatic load fires only after sixty seconds, by which time the presenter
        // below exists. The first showQrCode cancels and reposts it anyway.
        scheduleRefresh();
        presenter = new MemberQrPresenterImpl();
        presenter.attachView(this);
        presenter.setMemberId(memberId);
        presenter.create();
    }

    final void scheduleRefresh() {
        handler.sendEmptyMessageDelayed(REFRESH_QR, REFRESH_QR);
    }

    final void cancelRefresh() {
        handler.removeMessages(REFRESH_QR);
    }

    @Override
    public final void startRefreshAnimation() {
        if (refreshProgress != null) {
            // One full turn about the view's center every 300 ms, repeated until the animation is
            // cleared.
            RotateAnimation animation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setRepeatCount(Integer.MAX_VALUE);
            animation.setRepeatMode(Animation.RESTART);
            animation.setInterpolator(new LinearInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    logInfo(" onAnimationRepeat ");
                    // Stops only at a repeat boundary, so a stop request takes effect up to 300 ms
                    // later.
                    if (animationStopRequested) {
                        refreshProgress.clearAnimation();
                    }
                }
            });
            refreshProgress.startAnimation(animation);
            //动画停止请求重置
            animationStopRequested = false;
        }
    }

    @Override
    public final void stopRefreshAnimation() {
        if (refreshProgress != null) {
            animationStopRequested = true;
        }
    }

    @Override
    public final void showQrCode(final long currentTime, final long memberId) {
        // Cancelling here and rescheduling after the bitmap is set restarts the sixty-second
        // countdown from each shown code.
        cancelRefresh();
        if (size == -1) {
            // 200 dp converted once for the screen density, e.g. 600 px at a density of 3.0.
            size = UiUtils.dpToPx(this, 200.0f);
        }
        // The 10 ms delay moves encoding out of the current call; it runs later through the same
        // handler as the refresh messages.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = QrCodeEncoder
                        .createBitmap(QrCodeUtil
                                .genQrCode(memberId, currentTime), size, size,
                                Bitmap.Config.ARGB_4444);
                if (qrImage != null && bitmap != null) {
                    qrImage.setImageBitmap(bitmap);
                }
                // Reached even when encoding returns null, so a failed encode still gets another
                // load after sixty seconds.
                scheduleRefresh();
            }
        }, 10);
    }

    //手机原始的亮度
    private int originalBrightness;

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so the value restored on pause reflects the current system setting.
        originalBrightness = readSystemBrightness();
        //调整屏幕亮度
        setScreenBrightness(200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the saved system value as a window override rather than -1. A failed read saved
        // 0, which becomes the 1/255 minimum.
        setScreenBrightness(originalBrightness);
    }


    /**
     * 设置当前窗口的亮度
     *
     * @param brightness 亮度值（0-255），-1 表示跟随系统亮度
     */
    private void setScreenBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams mParams = window.getAttributes();
        if (brightness == -1) {
            mParams.screenBrightness = -1;
        } else {
            // Maps 0–255 onto the window's 0–1 scale and raises non-positive values to 1. For
            // example, 200 gives about 0.784 and 0 gives about 0.0039.
            mParams.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(mParams);
    }

    /**
     * 读取系统的屏幕亮度
     *
     * @return 系统亮度，读取失败时为 0
     */
    private int readSystemBrightness() {
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    @Override
    protected final void releaseResources() {
        // Clears both the pending refresh message and any queued QR encoding runnable.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (refreshProgress != null) refreshProgress.clearAnimation();
        if (presenter != null) presenter.destroy();
    }

    @Override
    public final void onResult(MemberQrContract.Presenter data) {

    }
}

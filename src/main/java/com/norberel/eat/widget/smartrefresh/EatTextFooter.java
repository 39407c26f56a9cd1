/*
 * A SmartRefresh load-more footer that inflates a 44 dp row holding a tip text and a pulsing
 * loading indicator, both hidden at first. It only reacts to state changes: the pulse starts when
 * the user pulls past the load point, and both views are hidden when loading finishes. Showing
 * them is left to the owner, which reaches the package-visible fields directly, as
 * RecySmartRefreshLayout does from its load-more callback.
 */
package com.norberel.eat.widget.smartrefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.footer.ballpulse.BallPulseView;
import com.norberel.eat.R;

/**
 * 更加易用的 footer View
 */
@SuppressLint("ViewConstructor")
public class EatTextFooter extends RelativeLayout implements RefreshFooter {

    private View footerView;

    /**
     * Package-visible so RecySmartRefreshLayout in the same package can show these views and set
     * the text.
     */
    BallPulseView loadingView;
    TextView tipText;
    public EatTextFooter(Context context) {
        super(context, null, 0);

        setGravity(Gravity.CENTER);

        footerView = View.inflate(context, R.layout.common_footer, null);
        // Full width and 44 dp high, centered, matching the minimum height set below so the row
        // fills the footer.
        RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(44));
        footerLayoutParams.addRule(CENTER_IN_PARENT);
        addView(footerView, footerLayoutParams);

        tipText = footerView.findViewById(R.id.footer_tip_tv);
        loadingView = footerView.findViewById(R.id.footer_loading);

        // INVISIBLE keeps the space laid out while hiding the content, unlike the GONE used at
        // LoadFinish.
        tipText.setVisibility(INVISIBLE);
        loadingView.setVisibility(INVISIBLE);

        setMinimumHeight(DensityUtil.dp2px(44));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public final void onInitialized(@NonNull RefreshKernel refreshKernel, int viewHeight, int extendHeight) {
    }

    @Override
    public final void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public final void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case ReleaseToLoad:
                if (loadingView != null) {
                    // Only the animation starts here; the view stays hidden until the owner makes
                    // it visible.
                    loadingView.startAnim();
                }
                break;

            case Loading:
                break;

            case LoadFinish:
                if (tipText != null) {
                    // Set to GONE after every load, so a tip shown for one load must be shown
                    // again on the next.
                    tipText.setVisibility(GONE);
                }
                if (loadingView != null) {
                    loadingView.stopAnim();
                    loadingView.setVisibility(GONE);
                }
                break;

        }
    }

    @Override
    public final void onStartAnimator(@NonNull RefreshLayout layout, int height, int extendHeight) {
    }

    @Override
    public final int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // 0 means no extra wait before the footer closes.
        return 0;
    }

    @Override
    public final boolean isSupportHorizontalDrag() {
        return false;
    }
}

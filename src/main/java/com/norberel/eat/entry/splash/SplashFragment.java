/*
 * A single splash page that also decides when to leave for the main screen. Its arguments set the
 * mode: startup 1 is a timed splash that sends exit message 1 after one second, and startup 0 is a
 * welcome page showing drawable wlcm_<index> with a go button on the last page only. The last page
 * in either mode starts an upgrade-info request, whose result is stored in upgradeInfo, flagged by
 * upgradeChecked and posted on the EventBus. The handler reads those fields when message 1
 * arrives, so an upgrade found before exit is passed on to main.
 */
package com.norberel.eat.entry.splash;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norberel.base.BaseFragment;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.event.UpgradeInfoHolder;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.global.status.ContextHandler;
import com.norberel.eat.home.domain.OutUpgradeInfo;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class SplashFragment extends BaseFragment {

    ContextHandler handler;
    Call<RequestResult<OutUpgradeInfo>> upgradeCall;
    OutUpgradeInfo upgradeInfo;
    boolean upgradeChecked = false;

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Created in createContentView so it exists before onViewCreated sends messages to it.
        handler = new ContextHandler(getContext()) {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // the handler's own context, gone once its owner is released
                if (getContext() == null) {
                    return;
                }

                if (msg.what == 1) {
                    // If the upgrade check has answered, main gets its result, which may be null;
                    // otherwise main opens without it.
                    if (upgradeChecked) {
                        if (upgradeCall != null) {
                            upgradeCall.cancel();
                        }
                        StartModules.startMain(getActivity(), upgradeInfo);
                    } else {
                        StartModules.startMain(getActivity());
                    }
                    // Zero animations, so the switch to main shows no transition.
                    getActivity().overridePendingTransition(0, 0);
                    popBackStackOrFinish();
                }
            }
        };

        getArguments().getInt("startup", 1);

        View view = inflater.inflate(R.layout.fragment_splash, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        int startup = args.getInt("startup", 1);
        // Example: startup 0 with max 3 is last only at index 2; startup 1 is always last.
        final boolean startup_last = (1 == startup) || (0 == startup && args.getInt("index") == args.getInt("max") - 1);

        if (startup_last) {
            //check upgrade info.
            upgradeCall = SRequestFactory.createGlobal().getUpgradeVersion();
            SRetrofit.get().enqueue(upgradeCall, new IRequestListener<OutUpgradeInfo>() {
                @Override
                public final void onSuccess(Call call, OutUpgradeInfo response, Status status) {
                    OutUpgradeInfo upgradeInfo = response;
                    // Upgrade info is kept only when the call succeeded, getIsNeedUpgrade is 1 and
                    // details are present; otherwise null is stored.
                    if (status.isSuccess()
                            && upgradeInfo != null
                            && upgradeInfo.getIsNeedUpgrade() == 1
                            && upgradeInfo.getAppUpgradeInfo() != null) {
                        SplashFragment.this.upgradeInfo = upgradeInfo;
                    } else {
                        SplashFragment.this.upgradeInfo = null;
                    }

                    // Set after upgradeInfo, so the exit handler never sees the flag without the
                    // result.
                    upgradeChecked = true;
                    EventBus.getDefault().post(new UpgradeInfoHolder(SplashFragment.this.upgradeInfo));
                }

                @Override
                public final void onFailed(Call call, Status error, Throwable e) {
                    // A failed check counts as answered, with no upgrade.
                    upgradeChecked = true;
                    EventBus.getDefault().post(new UpgradeInfoHolder(null));
                }
            });
        }

        EatImageView logoLayout = view.findViewById(R.id.splash_img);
        View goButton = view.findViewById(R.id.splash_go);
        View brandLayout = view.findViewById(R.id.splash_brand);

        if (0 == startup) {
            int index = args.getInt("index");
            int maxsize = args.getInt("max");
            String logoResId = "wlcm_" + index;
            // The drawable is looked up by name at run time; for example, index 2 loads wlcm_2.
            int drawableId = getResources().getIdentifier(logoResId, "drawable", getContext().getPackageName());
            // Decoded as ARGB_8888 bitmaps with no disk caching.
            Glide.with(this)
                    .load(drawableId)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(logoLayout);
            if (index == maxsize - 1) {
                goButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        handler.sendEmptyMessage(1);
                    }
                });
            } else {
                goButton.setVisibility(View.GONE);
            }
        } else {
            brandLayout.setVisibility(View.GONE);
            goButton.setVisibility(View.GONE);
            // Timed splash: leave after 1000 ms.
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    @Override
    protected final void releaseViews() {
        // Drops a pending exit message so it cannot fire after the views are released.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

}

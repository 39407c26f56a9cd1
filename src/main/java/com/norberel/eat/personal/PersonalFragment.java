/*
 * Shows the signed-in user's member card, order-status badges, coupon count and a set of entry
 * points, and sends each tap to another screen. onViewCreated looks up every view, builds a
 * PersonalPresenterImpl, attaches itself and calls create(). After that, onResume and
 * onHiddenChanged go through refreshData(), which asks the presenter for order counts, user info
 * and the coupon count; the answers come back later through the PersonalView show methods. Login
 * state is read from the User singleton each time it is needed. The fragment also takes
 * ShowLoginEvent, CouponDotEvent and TokenExpiredEvent from the EventBus, and releaseViews()
 * undoes both the bus registration and the presenter.
 */
package com.norberel.eat.personal;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.base.BaseFragment;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.config.ConfigProcessor;
import com.norberel.eat.global.event.CouponDotEvent;
import com.norberel.eat.global.event.ShowLoginEvent;
import com.norberel.eat.global.event.TokenExpiredEvent;
import com.norberel.eat.global.gotoo.ModuleGotoHelper;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.coupon.CouponActivity;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.domain.OutUserInfo;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.help.CustomerCenterActivity;
import com.norberel.eat.personal.login.LoginActivity;
import com.norberel.eat.personal.member.card.MemberCardActivity;
import com.norberel.eat.personal.member.points.MemberPointsActivity;
import com.norberel.eat.personal.member.qr.MemberQrActivity;
import com.norberel.eat.personal.settings.SettingsActivity;
import com.norberel.eat.personal.settings.fillui.FillUserInfoNewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PersonalFragment extends BaseFragment implements View.OnClickListener, PersonalContract.PersonalView {
    /**
     * Built in onViewCreated and can also be replaced through onResult; it stays null until one of
     * those runs, which is why refreshData checks it before loading.
     */
    private PersonalContract.Presenter presenter;
    private View settingsEntry;
    private View loginEntry;//nologin
    private View userInfoErrorView;//login, but server error
    private View member0Layout;//member level = 0
    private View memberQrEntry;//member level = 0
    private TextView cardNoText;//member level = 0
    private TextView levelText;//member level = 0
    private View memberGt0Layout;//member level > 0
    private ImageView memberCardImage;//member level > 0
    private TextView cardNoGt0Text;//member level > 0
    private TextView qrHintText;//member level > 0
    private ImageView qrImageGt0;//member level > 0
    private TextView cardDescText;//member level > 0
    private TextView levelGt0ExpiryText;//member level > 0
    private View levelGt0QrEntry;//member level > 0
    private TextView cardNoLevelTagText;//member level > 0
    private TextView levelGt0CardNoText;//member level > 0
    private View orderAllItem;//order all
    private View orderUnpayItem;//order to-be-paid
    private View orderUnsendItem;//order to deliver
    private View orderUnrecvItem;//order to be received
    private View orderReturnsItem;//order to returns
    private TextView willPayCountText;//order status count
    private TextView willSendCountText;//order status count
    private TextView willRecvCountText;//order status count
    private EatImageView inviteImage;
    private View memberGrowLayout;
    private ImageView level1Image;//member grow image entry
    private ImageView level2Image;//member grow image entry
    private ImageView level3Image;//member grow image entry
    private View helpEntry;//help entry
    private View couponEntry;//coupon entry
    private View addressEntry;//address entry
    private View pointsEntry;//my credits entry
    private View invoiceEntry;//invoice entry
    private TextView couponCountText;//member coupon count, gt 0
    private View couponRedDot;//member coupon count, gt 0


    /**
     * Only stores the presenter it is handed; attachView and create are not called here, unlike
     * the presenter built in onViewCreated.
     */
    @Override
    public final void onResult(PersonalContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup root) {
        // Passing false returns the inflated layout without adding it to root, so the caller
        // decides where it is attached.
        return inflater.inflate(R.layout.fragment_personal, root, false);
    }

    @Override
    public void onViewCreated(View root, Bundle st) {
        super.onViewCreated(root, st);
        settingsEntry = root.findViewById(R.id.user_settings);
        loginEntry = root.findViewById(R.id.user_login_fl);
        userInfoErrorView = root.findViewById(R.id.user_member_usefinfo_error);
        member0Layout = root.findViewById(R.id.user_member_0_fl);
        memberQrEntry = root.findViewById(R.id.user_mmb_qr);
        cardNoText = root.findViewById(R.id.user_card_no);
        levelText = root.findViewById(R.id.user_level);
        memberGt0Layout = root.findViewById(R.id.user_member_gt_0_fl);
        memberCardImage = root.findViewById(R.id.user_mcard_img);
        cardNoGt0Text = root.findViewById(R.id.user_card_no_level_gt_0);
        cardDescText = root.findViewById(R.id.user_card_no_level_desc);
        levelGt0ExpiryText = root.findViewById(R.id.user_level_gt_0_expiry);
        levelGt0QrEntry = root.findViewById(R.id.user_level_gt_0_mmb_qr);
        qrHintText = root.findViewById(R.id.user_qr_txt);
        qrImageGt0 = root.findViewById(R.id.user_qr_img_gt_0);
        cardNoLevelTagText = root.findViewById(R.id.user_card_no_level_tag);
        levelGt0CardNoText = root.findViewById(R.id.user_level_gt_0_card_no);
        orderAllItem = root.findViewById(R.id.user_order_all);
        orderUnpayItem = root.findViewById(R.id.user_order_unpay);
        orderUnsendItem = root.findViewById(R.id.user_order_unsend);
        orderUnrecvItem = root.findViewById(R.id.user_order_unrecv);
        orderReturnsItem = root.findViewById(R.id.user_order_returns);
        willPayCountText = root.findViewById(R.id.will_pay_count);
        willSendCountText = root.findViewById(R.id.will_send_count);
        willRecvCountText = root.findViewById(R.id.will_recv_count);
        inviteImage = root.findViewById(R.id.user_invite);
        memberGrowLayout = root.findViewById(R.id.user_mmb_grow_ll);
        level1Image = root.findViewById(R.id.user_level_1);
        level2Image = root.findViewById(R.id.user_level_2);
        level3Image = root.findViewById(R.id.user_level_3);
        helpEntry = root.findViewById(R.id.user_help);
        couponEntry = root.findViewById(R.id.user_coupon);
        addressEntry = root.findViewById(R.id.user_address);
        pointsEntry = root.findViewById(R.id.user_points);
        invoiceEntry= root.findViewById(R.id.user_invoice);
        couponCountText = root.findViewById(R.id.user_coupon_count);
        couponRedDot = root.findViewById(R.id.user_coupon_redot);

        // The presenter is built only after every view field is looked up, because create() at
        // once calls hideLoginEntry() or showLoginUI(), which write to loginEntry, the member
        // layouts and the badge views.
        presenter = new PersonalPresenterImpl(getContext());
        presenter.attachView(this);
        presenter.create();

        /// Click handling
        root.findViewById(R.id.user_msgbox).setOnClickListener(this);
        // Every clickable view shares this fragment as its listener, and onClick tells them apart
        // by view id.
        loginEntry.setOnClickListener(this);
        userInfoErrorView.setOnClickListener(this);
        memberQrEntry.setOnClickListener(this);
        cardNoText.setOnClickListener(this);
        memberGt0Layout.setOnClickListener(this);
        levelGt0QrEntry.setOnClickListener(this);
        orderUnpayItem.setOnClickListener(this);
        orderUnrecvItem.setOnClickListener(this);
        orderAllItem.setOnClickListener(this);
        orderUnsendItem.setOnClickListener(this);
        orderReturnsItem.setOnClickListener(this);
        level1Image.setOnClickListener(this);
        level2Image.setOnClickListener(this);
        level3Image.setOnClickListener(this);
        addressEntry.setOnClickListener(this);
        settingsEntry.setOnClickListener(this);
        helpEntry.setOnClickListener(this);
        couponEntry.setOnClickListener(this);
        pointsEntry.setOnClickListener(this);
        invoiceEntry.setOnClickListener(this);
        inviteImage.setOnClickListener(this);
        // The fragment receives ShowLoginEvent, CouponDotEvent and TokenExpiredEvent. This
        // registration is paired with the unregister in releaseViews(); greenrobot EventBus throws
        // if the same object registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The invite image appears only when a store is selected and the config allows invites. A
        // stored activity id above -1 picks the "with activity" picture; -1 or less picks the
        // other one.
        if (StoreSelection.getInstance().isStoreSelected()
                && ConfigProcessor.getInstance().isShowInvite()) {
            if (PrefsUtils.getActivityId(getContext()) > -1) {
                inviteImage.setImageResource(R.drawable.invite_with_activity);
            } else {
                inviteImage.setImageResource(R.drawable.invite_without_activity);
            }

            inviteImage.setVisibility(View.VISIBLE);
        } else {
            inviteImage.setVisibility(View.GONE);
        }

        // Clearing the flag on resume means coming back from another activity never triggers the
        // fill-info prompt in showUserInfo; only a hidden/shown switch can.
        hiddenChanged = false;
        refreshData();
    }

    /**
     * Set by onHiddenChanged and cleared by onResume and by showUserInfo once it has used it.
     * While true, the next user info with no family day opens FillUserInfoNewActivity.
     */
    private boolean hiddenChanged = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        // This runs on both hide and show. On hide the flag is still set, but refreshData loads
        // nothing because isVisible() is false; on show the flag is true and the loads run, so the
        // arriving user info can open the fill-info prompt.
        super.onHiddenChanged(hidden);
        hiddenChanged = true;
        refreshData();
    }

    /**
     * Data is requested in the order order count, user info, coupon count, but each answer arrives
     * asynchronously and may land in any order. Nothing is requested before the presenter exists
     * or while the fragment is hidden.
     */
    private void refreshData() {
        if (User.getInstance().isLogin()) {
            hideLoginEntry();
        }

        if (presenter != null && isVisible()) {
            presenter.loadOrderCount();
            presenter.loadUserInfo();
            presenter.loadCouponCount();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only settings, help and the member level entries are reachable without login
        if (!User.getInstance().isLogin()
                && id != R.id.user_settings
                && id != R.id.user_help
                && id != R.id.user_level_1
                && id != R.id.user_level_2
                && id != R.id.user_level_3) {
            gotoLogin();
            return;
        }

        switch (id) {
            case R.id.user_order_all:
                // The order entries all pass -1 as the second argument and differ only in the tab
                // index in the third.
                StartModules.startOrderList(getActivity(), -1, 5);//5=all order
                trackEventWithAttrs("ClickMyOrder", null, "OrderEntrance", "All");
                break;
            case R.id.user_order_unpay:
                StartModules.startOrderList(getActivity(), -1, 0);//0=to-be-paid
                trackEventWithAttrs("ClickMyOrder", null, "OrderEntrance", "ToPay");
                break;
            case R.id.user_order_unsend:
                StartModules.startOrderList(getActivity(), -1, 1);//1=wait for deliver
                trackEventWithAttrs("ClickMyOrder", null, "OrderEntrance", "ToDeliver");
                break;
            case R.id.user_order_unrecv:
                StartModules.startOrderList(getActivity(), -1, 2);//2=wait for receive
                trackEventWithAttrs("ClickMyOrder", null, "OrderEntrance", "ToReceive");
                break;
            case R.id.user_order_returns:
                StartModules.startReverseList(getActivity(), StartModules.REQUESTCODE_NORESULT, 0);
                trackEventWithAttrs("ClickMyOrder", null, "OrderEntrance", "Return");
                break;
            case R.id.user_msgbox:
                StartModules.startMsgBox(getActivity(), StartModules.REQUESTCODE_NORESULT);//msg box
                break;
            case R.id.user_mmb_qr:
            case R.id.user_level_gt_0_mmb_qr:
                startActivity(new Intent(getContext(), MemberQrActivity.class));
                trackEvent("ClickMemberCode");
                break;
            case R.id.user_card_no:
            case R.id.user_member_gt_0_fl:
                // The member level is read from User at tap time and passed under "mmb_level", so
                // the card screen sees the level as it is when tapped.
                Intent intent = new Intent(getContext(), MemberCardActivity.class);
                intent.putExtra("mmb_level", User.getInstance().getMemberLevel());
                startActivity(intent);
                break;
            case R.id.user_login_fl:
                gotoLogin();
                break;
            case R.id.user_level_1:
                StartModules.startMemberCenter(getActivity(), StartModules.REQUESTCODE_NORESULT, 1);//1=white
                break;
            case R.id.user_level_2:
                StartModules.startMemberCenter(getActivity(), StartModules.REQUESTCODE_NORESULT, 2);//2=red
                break;
            case R.id.user_level_3:
                StartModules.startMemberCenter(getActivity(), StartModules.REQUESTCODE_NORESULT, 3);//3=black
                break;
            case R.id.user_invite:
                // Both the title and the tracked ActivityID come from the stored activity id. For
                // example, an id of -1 gives the recommend title and tracks "-1", while an id of 4
                // gives the invite title and tracks "4".
                String titleStr = PrefsUtils.getActivityId(getContext()) > -1 ? getString(R.string.invite_title) : getString(R.string.recommend_title);
                ModuleGotoHelper.open(getActivity(), HostConfig.getShareActivityUrl(), titleStr, StartModules.REQUESTCODE_NORESULT);
                trackEventWithAttrs("MyInvitation", null, "ActivityID", PrefsUtils.getActivityId(getContext()) + "");
                break;
            case R.id.user_settings:
                startActivity(new Intent(getContext(), SettingsActivity.class));
                trackEventWithLabel("ClickMyEntrance", "Setting");
                // Returning here has the same effect as break, since nothing follows the switch.
                return;
            case R.id.user_help:
                startActivity(new Intent(getContext(), CustomerCenterActivity.class));
                trackEventWithLabel("ClickMyEntrance", "Service");
                break;
            case R.id.user_coupon:
                startActivity(new Intent(getContext(), CouponActivity.class));
                trackEvent("ClickMyCoupon");
                break;
            case R.id.user_address:
                StartModules.startAddrMgr(getActivity(), StartModules.REQUESTCODE_NORESULT, 2, -1L);
                trackEventWithLabel("ClickMyEntrance", "Address");
                break;
            case R.id.user_points:
                startActivity(new Intent(getContext(), MemberPointsActivity.class));
                trackEventWithLabel("ClickMyEntrance", "Credits");
                break;
            case R.id.user_invoice:
                StartModules.startInvoiceList(getActivity(), 0, StartModules.REQUESTCODE_NORESULT);
                break;
            case R.id.user_member_usefinfo_error:
                // INVISIBLE keeps the error view's space while the reload runs. showUserInfo makes
                // it VISIBLE again if the member level is still below 0.
                userInfoErrorView.setVisibility(View.INVISIBLE);
                presenter.loadUserInfo();
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one gotoLogin() uses. Only the login entry is hidden here; the
        // rest of the screen is reloaded by refreshData when onResume follows.
        if (requestCode == 1) {
            if (User.getInstance().isLogin()) {
                hideLoginEntry();
            }
        }
    }

    @Override
    public final void showUserInfo(OutUserInfo info) {
        if (info != null) {
            int memberLevel = User.getInstance().getMemberLevel();
            User.getInstance().getCouponCount();
            if (memberLevel <= 0) {
                //member level = 0
                cardNoText.setText(info.getUserName());
                cardNoText.setTextColor(getResources().getColor(R.color.color_ffffff));
                levelText.setText(info.getLevelName());
                levelText.setTextColor(getResources().getColor(R.color.color_ffffff));
            } else {
                //member level > 0
                cardDescText.setVisibility(View.GONE);
                if (memberLevel == 1) {
                    memberCardImage.setImageResource(R.drawable.mmb_level_1);
                    cardDescText.setText(getString(R.string.p_mb_eater_ind));
                } else if (memberLevel == 2) {
                    memberCardImage.setImageResource(R.drawable.mmb_level_2);
                    cardDescText.setText(getString(R.string.p_mb_eater_fml));
                } else {
                    memberCardImage.setImageResource(R.drawable.mmb_level_3);
                    cardDescText.setText(getString(R.string.p_mb_eater_biz));
                }

                cardNoGt0Text.setText(info.getUserName());
                levelGt0ExpiryText.setText(info.getExpireRange());
                levelGt0CardNoText.setText(info.getCardNo());

                final int[] enUserLevelResIds = {0, R.string.p_mb_lv1_white_card_en, R.string.p_mb_lv2_red_card_en, R.string.p_mb_lv3_black_card_en};
                cardNoLevelTagText.setText(info.getLevelName());

                final Resources resources = getResources();
                final int textColor, qrRes;
                // Level 1 gets black text and the black-label QR, while levels 2 and up get white
                // text and the white-label QR. For example, level 3 draws every text on the card
                // in white.
                if (memberLevel > 1) {
                    textColor = resources.getColor(R.color.color_ffffff);
                    qrRes = R.drawable.personal_qr_white_label;
                } else {
                    textColor = resources.getColor(R.color.color_000000);
                    qrRes = R.drawable.personal_qr_black_label;
                }

                qrImageGt0.setImageResource(qrRes);
                qrHintText.setTextColor(textColor);
                cardDescText.setTextColor(textColor);
                cardNoGt0Text.setTextColor(textColor);
                cardNoLevelTagText.setTextColor(textColor);
                levelGt0ExpiryText.setTextColor(textColor);
                levelGt0CardNoText.setTextColor(textColor);
            }
        }

        // This block turns views on, and hides the error view and the other member layout;
        // showLoginUI() is where both member layouts are set to GONE.
        if (User.getInstance().getMemberLevel() < 0) {//level < 0
            // A negative level shows the error view. Neither member layout is changed here, so
            // whichever one showLoginUI or an earlier call left in place stays as it was.
            userInfoErrorView.setVisibility(View.VISIBLE);
            memberGrowLayout.setVisibility(View.VISIBLE);
        } else {
            userInfoErrorView.setVisibility(View.GONE);
            //member level = 0
            if (User.getInstance().getMemberLevel() == 0) {
                memberGt0Layout.setVisibility(View.GONE);
                member0Layout.setVisibility(View.VISIBLE);
                memberGrowLayout.setVisibility(View.VISIBLE);
            } else {
                member0Layout.setVisibility(View.GONE);
                memberGt0Layout.setVisibility(View.VISIBLE);
                memberGrowLayout.setVisibility(View.VISIBLE);
            }
        }

        // The flag is cleared before the check, so one hidden/shown switch gives at most one
        // prompt. The prompt opens when the family day count is 0 or less or the family day type
        // is empty; for example, a count of 12 with type "" still opens it, with enter_type 1.
        if (info != null && hiddenChanged){
            hiddenChanged = false;
            long diff = info.getFamilyDay();
            String type = info.getFamilyDayType();
            if (diff <= 0 || TextUtils.isEmpty(type)){
                Intent intent = new Intent(getContext(), FillUserInfoNewActivity.class);
                intent.putExtra("enter_type", 1);
                startActivity(intent);
            }
        }
    }

    @Override
    @Subscribe
    public void showLoginUI(ShowLoginEvent showLoginEvent) {
        cardNoText.setText("");
        levelText.setText("");

        this.showWillPayCount(0);
        this.showWillRecvCount(0);
        this.showWillSendCount(0);
        this.showCouponCount(0);

        loginEntry.setVisibility(View.VISIBLE);
        userInfoErrorView.setVisibility(View.GONE);
        member0Layout.setVisibility(View.GONE);
        memberGt0Layout.setVisibility(View.GONE);
        memberGrowLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideLoginEntry() {
        loginEntry.setVisibility(View.GONE);
    }

    @Subscribe
    public void showUserCouponUI(CouponDotEvent couponDotEvent) {
        // The count is read from the application-wide value that the presenter's loadCouponCount
        // stores, not from the event, so it shows the last value that was fetched successfully.
        int couponCount = EatApplication.getInstance().appGlobal.couponCount;
        this.showCouponCount(couponCount);
    }


    @Override
    public final void showCouponCount(int count) {
        // Both views are hidden first, so 0 or a negative count leaves them hidden. For example, a
        // count of 3 shows the dot and the p_coupon_count text formatted with 3.
        couponRedDot.setVisibility(View.GONE);
        couponCountText.setVisibility(View.GONE);
        if (count > 0) {
            couponRedDot.setVisibility(View.VISIBLE);
            String text = String.format(getString(R.string.p_coupon_count), count);

            couponCountText.setText(text);
            couponCountText.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void eventTokenInvalid(TokenExpiredEvent tokenExpiredEvent) {
        // An expired token only resets the screen to its logged-out look; the login screen opens
        // on the next tap that needs login.
        showLoginUI(null);
    }

    private void gotoLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // The origin page is this class's simple name, "PersonalFragment". Request code 1 is what
        // onActivityResult checks.
        intent.putExtra("k_login_origin_page", this.getClass().getSimpleName());
        startActivityForResult(intent, 1);
    }

    @Override
    public final void showLoading() {
        showLoadingDialog();
    }

    @Override
    public final void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public final void showWillPayCount(int count) {
        setBadgeCount(willPayCountText, count);
    }

    @Override
    public final void showWillSendCount(int count) {
        setBadgeCount(willSendCountText, count);
    }

    @Override
    public final void showWillRecvCount(int count) {
        setBadgeCount(willRecvCountText, count);
    }

    /**
     * Zero or a negative count hides the badge, and counts above 99 are capped. For example, 7
     * shows "7", 150 shows "99+" and 0 hides the view.
     */
    private static void setBadgeCount(TextView tv, int count) {
        if (count <= 0) {
            tv.setVisibility(View.GONE);
        } else {
            StringBuilder sb = new StringBuilder();
            if (count > 99) {
                sb.append(99).append("+");
            } else {
                sb.append(count);
            }
            tv.setText(sb.toString());
            tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void releaseViews() {
        // This undoes the register in onViewCreated. destroy() also unregisters the presenter from
        // the bus and cancels its pending requests, so no response reaches these views afterwards.
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.destroy();
        }
    }
}

/*
 * Contract for the member QR screen: the view runs the refresh spinner and draws a code from a
 * time and member id, and the presenter picks when and which time.
 */
package com.norberel.eat.personal.member.qr;

import com.norberel.common.mvp.ResultCallback;

public interface MemberQrContract {

    interface MemberQrView extends ResultCallback<Presenter> {

        void startRefreshAnimation();

        void stopRefreshAnimation();

        void showQrCode(final long currentTime, final long memberId);
    }

    interface Presenter extends com.norberel.common.mvp.Presenter<MemberQrView> {

        void setMemberId(final long memberId);

        void loadQrCode();

    }
}

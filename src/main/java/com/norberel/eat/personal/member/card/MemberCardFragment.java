/*
 * Renders one membership card in one of two modes, chosen by the "enter_type" argument. Mode 1
 * shows the user's own card from the User singleton. Mode 2 shows a sample card for a given level,
 * with a button that opens a purchase dialog. Both modes read "enter_level" to pick the card image
 * from levelImages, and both switch the text to black on level 1. The arguments bundle must be set
 * before the view is created.
 */
package com.norberel.eat.personal.member.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.base.BaseFragment;
import com.norberel.eat.R;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.dialog.MemberHelper;
import com.norberel.eat.personal.domain.OutUserInfo;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.widget.dialog.BuyCardDialog;

public class MemberCardFragment extends BaseFragment {
    //没有会员卡
    int[] levelImages = new int[]{R.drawable.mmb_level_0, R.drawable.mmb_level_1, R.drawable.mmb_level_2_sd, R.drawable.mmb_level_3_sd};

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_mmb_card, null);
    }

    @Override
    protected void releaseViews() {

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // getInt returns 0 for a missing key, so a bundle without "enter_type" matches neither
        // branch and leaves the layout as inflated.
        int type = bundle.getInt("enter_type");
        int level = bundle.getInt("enter_level");
        if (type == 1) {
            View mView = getView();
            ImageView mcImg = mView.findViewById(R.id.mc_img);
            TextView mcUserNo = mView.findViewById(R.id.mc_user_no);
            TextView mcType = mView.findViewById(R.id.mc_type);
            TextView mcCardNo = mView.findViewById(R.id.mc_card_no);
            TextView mcExpiry = mView.findViewById(R.id.mc_expiry);

            // For level 0 the expiry and card number keep the visibility the layout gives them;
            // they are made visible only for paid levels.
            if (level > 0) {
                mcExpiry.setVisibility(View.VISIBLE);
                mcCardNo.setVisibility(View.VISIBLE);
            }

            if (level == 1) {
                applyTextColor(mcUserNo, mcType, mcCardNo, mcExpiry);
            }
            int[] levels = new int[]{R.string.p_mb_lv0_no_card_en,//没有会员卡
                    R.string.p_mb_lv1_white_card_en,
                    R.string.p_mb_lv2_red_card_en,
                    R.string.p_mb_lv3_black_card_en};

            OutUserInfo user = User.getInstance().getUserInfo();
            // Requires the User singleton to hold user info in this mode, and level must be within
            // 0 to 3.
            mcImg.setImageResource(levelImages[level]);
            mcUserNo.setText(user.getUserName());
            mcType.setText(user.getLevelName());
            mcCardNo.setText(user.getCardNo());
            mcExpiry.setText(user.getExpireRange());
        } else if (type == 2) {
            View mView = getView();

            ImageView mcImg = mView.findViewById(R.id.mc_img);
            TextView mcUserNo = mView.findViewById(R.id.mc_user_no);
            TextView mcType = mView.findViewById(R.id.mc_type);
            TextView mcBuyCard = mView.findViewById(R.id.mc_buy_card);

            // The sample card has no owner, so the user-number slot is hidden but still takes its
            // space.
            mcUserNo.setVisibility(View.INVISIBLE);

            mcBuyCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyCardDialog dialog = new BuyCardDialog(getContext());
                    String format = getString(R.string.p_mb_online_buy_ft);

                    // The store line in the dialog appears only when a store has been chosen; the
                    // format string receives the store name.
                    if (StoreSelection.getInstance().isStoreSelected()) {
                        String fm = String.format(format, StoreSelection.getInstance().storeName);
                        dialog.addressText.setText(fm);
                        dialog.addressText.setVisibility(View.VISIBLE);
                    }

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    };
                    dialog.buyButton.setOnClickListener(listener);
                    dialog.show();
                    // The event carries the user's mobile number, so it is sent only when user
                    // info exists.
                    if(User.getInstance().getUserInfo()!=null){
                        trackEventWithAttrs("ClickHowToBe", MemberHelper.getLevelName(level), "User",
                                User.getInstance().getUserInfo().getMobile());
                    }
                }
            });

            if (level == 1) {
                applyTextColor(mcUserNo, mcBuyCard, mcType);
            }

            //会员卡级别
            int[] levels = new int[]{R.string.p_mb_lv1_white_card_en,
                    R.string.p_mb_lv2_red_card_en,
                    R.string.p_mb_lv3_black_card_en};
            int[] levels_text = new int[]{R.string.p_mb_lv1_white_card,
                    R.string.p_mb_lv2_red_card,
                    R.string.p_mb_lv3_black_card};
            // Levels are 1-based here: level 1 reads index 0 and level 3 reads index 2, while
            // level 0 would fall outside the array. The user-number and type views both get the
            // English level name.
            mcUserNo.setText(getString(levels[level - 1]));
            mcType.setText(getString(levels[level - 1]));
            mcImg.setImageResource(levelImages[level]);
            mcBuyCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets each given view's text colour to the colour resource used on level-1 cards.
     */
    private void applyTextColor(TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setTextColor(getResources().getColor(R.color.color_000000));
        }
    }
}

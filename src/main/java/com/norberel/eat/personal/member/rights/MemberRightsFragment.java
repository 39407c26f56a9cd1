/*
 * One page of the member rights pager, which fills in the section for the level in its "mmb_level"
 * argument (default 0). The inflated layout holds one section per level, and only the chosen
 * section is bound through a holder and made visible. What that section shows depends on whether a
 * user is logged in and on their member level. On the level 1 and 2 pages the action opens a
 * purchase dialog naming the selected store. It becomes a renew button near expiry and is hidden
 * for certain user levels, as traced below.
 */
package com.norberel.eat.personal.member.rights;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.base.BaseFragment;
import com.norberel.eat.R;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.domain.OutUserInfo;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.widget.dialog.SingleButtonDialog;

public class MemberRightsFragment
        extends
        BaseFragment
{

    /**
     * Set by the owning activity right after construction. The level 0 action checks it for null
     * before use.
     */
    ViewPager pager;
    /**
     * Must end up 0, 1 or 2, since it indexes the section array at the end of onViewCreated.
     */
    private int memberLevel = 0;
    private View levelZeroView;
    private View levelOneView;
    private View levelTwoView;

    @Override
    protected final void releaseViews()
    {

    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container)
    {
        // Inflated with no parent, so the root's layout parameters from the XML are not resolved
        // against the container.
        return inflater.inflate(R.layout.view_mmb_rights_pager_item,
                null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            memberLevel = bundle.getInt("mmb_level", 0);
        }
        if (memberLevel == 0)
        {
            levelZeroView = v.findViewById(R.id.mmb_item_level_0);
            LevelZeroHolder levelZeroHolder = new LevelZeroHolder(levelZeroView);
            // On the level 0 page the action moves the pager to the level 1 page instead of
            // opening a dialog.
            levelZeroHolder.actionView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (pager != null)
                    {
                        pager.setCurrentItem(1);
                    }
                }
            });

            // Logged-out users keep the layout's default texts and a visible action.
            if (User.getInstance().isLogin())
            {
                OutUserInfo userInfo = User.getInstance().getUserInfo();
                if (userInfo != null)
                {
                    levelZeroHolder.userNameView.setText(userInfo.getUserName());
                    levelZeroHolder.levelView.setText(getString(R.string.eater_mmb));
                }
                else
                {
                    //默认值
                    levelZeroHolder.userNameView.setText(":)");
                    levelZeroHolder.levelView.setText("(๑*◡*๑)");
                }
                // Covers any level above 0, so both level 1 and level 2 members lose the upgrade
                // button.
                if (User.getInstance().getMemberLevel() > 0)
                {
                    //会员等级高于 0 时不显示升级按钮
                    levelZeroHolder.actionView.setVisibility(View.GONE);
                }
            }

        }
        else if (memberLevel == 1)
        {
            levelOneView = v.findViewById(R.id.mmb_item_level_1);
            LevelOneHolder levelOneHolder = new LevelOneHolder(levelOneView);
            // Hidden by default; only a user at exactly level 1 gets an expiry shown below.
            levelOneHolder.expiryView.setVisibility(View.GONE);
            levelOneHolder.actionView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final SingleButtonDialog dialog = new SingleButtonDialog(getActivity());
                    final String name = StoreSelection.getInstance().storeName;
                    final String noName = getString(R.string.p_mb_buy_nostorename_tip);
                    // An empty or null store name picks the fixed no-store tip. Otherwise the
                    // store name is inserted into the p_mb_buy_tip format string.
                    final String tip = TextUtils.isEmpty(name) ? noName : String.format(
                            getString(R.string.p_mb_buy_tip), name);
                    dialog.setButtonText(R.string.i_know);
                    dialog.setContent(tip);
                    dialog.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            //知道了
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            if (User.getInstance().isLogin())
            {
                int userLevel = User.getInstance().getMemberLevel();
                // Levels other than 1 and 2, such as 0, leave the buy button visible with its
                // original label.
                if (userLevel == 1)
                {
                    //显示有效期，即将到期时可续费
                    OutUserInfo userInfo = User.getInstance().getUserInfo();
                    levelOneHolder.expiryView.setText(userInfo.getExpireRange());
                    levelOneHolder.expiryView.setVisibility(View.VISIBLE);
                    // Near expiry the button stays and is relabelled to renew. Otherwise a current
                    // level 1 member has nothing to buy, and the button is hidden.
                    if (userInfo.isSoonExpire())
                    {
                        levelOneHolder.actionView.setText(getString(R.string.p_mb_right_renew));
                    }
                    else
                    {
                        levelOneHolder.actionView.setVisibility(View.GONE);
                    }
                }
                else if (userLevel == 2)
                {
                    levelOneHolder.actionView.setVisibility(View.GONE);
                }
            }
        }
        else if (memberLevel == 2)
        {
            levelTwoView = v.findViewById(R.id.mmb_item_levle_2);
            LevelTwoHolder levelTwoHolder = new LevelTwoHolder(levelTwoView);
            levelTwoHolder.expiryView.setVisibility(View.GONE);
            // Same purchase dialog as on the level 1 page.
            levelTwoHolder.actionView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final SingleButtonDialog dialog = new SingleButtonDialog(getActivity());
                    final String name = StoreSelection.getInstance().storeName;
                    final String noName = getString(R.string.p_mb_buy_nostorename_tip);
                    final String tip = TextUtils.isEmpty(name) ? noName : String.format(
                            getString(R.string.p_mb_buy_tip), name);
                    dialog.setButtonText(R.string.i_know);
                    dialog.setContent(tip);
                    dialog.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            //知道了
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            if (User.getInstance().isLogin())
            {
                final int userLevel = User.getInstance().getMemberLevel();
                switch (userLevel)
                {
                    // A level 0 user keeps the buy button, while a level 1 user has it hidden on
                    // this page.
                    case 0:
                        break;
                    case 1:
                        levelTwoHolder.actionView.setVisibility(View.GONE);
                        break;
                    case 2:
                        OutUserInfo userInfo = User.getInstance().getUserInfo();
                        levelTwoHolder.expiryView.setText(userInfo.getExpireRange());
                        levelTwoHolder.expiryView.setVisibility(View.VISIBLE);
                        // Same renew-or-hide rule as on the level 1 page, applied to level 2
                        // members.
                        if (userInfo.isSoonExpire())
                        {
                            levelTwoHolder.actionView.setText(getString(R.string.p_mb_right_renew));
                        }
                        else
                        {
                            levelTwoHolder.actionView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }

        // Built after the branches, so it holds only the section bound above; the other two
        // entries stay null.
        View[] levels = new View[]{levelZeroView, levelOneView, levelTwoView};
        // Makes only the bound section visible; the other sections keep whatever visibility the
        // layout gives them.
        levels[memberLevel].setVisibility(View.VISIBLE);
    }

    /**
     * Looks up views inside one section, because every section reuses the same ids, such as
     * mr_action.
     */
    final class LevelZeroHolder
    {
        TextView userNameView;
        TextView levelView;
        View actionView;

        public LevelZeroHolder(View v)
        {
            actionView = v.findViewById(R.id.mr_action);
            userNameView = v.findViewById(R.id.mr_user_name);
            levelView = v.findViewById(R.id.mr_user_level);
        }
    }

    /**
     * Casts the action to TextView so its label can be changed to renew.
     */
    final class LevelOneHolder
    {
        TextView expiryView;
        TextView actionView;

        public LevelOneHolder(View v)
        {
            actionView = (TextView) v.findViewById(R.id.mr_action);
            expiryView = v.findViewById(R.id.mr_mcard_expiry);
        }
    }

    /**
     * Same lookups as the level 1 holder, scoped to the level 2 section.
     */
    final class LevelTwoHolder
    {
        TextView expiryView;
        TextView actionView;

        public LevelTwoHolder(View v)
        {
            actionView = (TextView) v.findViewById(R.id.mr_action);
            expiryView = v.findViewById(R.id.mr_mcard_expiry);
        }
    }

}

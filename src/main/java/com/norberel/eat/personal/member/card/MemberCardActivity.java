/*
 * Shows the signed-in user's membership card screen, with a grid of benefits and a card fragment.
 * The benefits list comes from the level passed in the intent. The card fragment, the adapter's
 * level and the analytics attribute all use the member level held by the User singleton, so the
 * two levels can differ.
 */
package com.norberel.eat.personal.member.card;

import android.view.View;
import android.widget.GridView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.personal.dialog.MemberHelper;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.member.center.MemberRightsAdapter;

public class MemberCardActivity extends BaseActivity implements View.OnClickListener {
    private int level = 0;

    @Override
    protected void releaseResources() {
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_mmb_card);
        if (getIntent() != null) {
            // Defaults to 0 when the extra is absent, so the grid then lists level-0 benefits.
            level = getIntent().getIntExtra("mmb_level", 0);
        }
        setTitle(R.string.rights_title);

        GridView gridView = findViewById(R.id.mmb_grid);
        int cardLevel = User.getInstance().getMemberLevel();
        MemberRightsAdapter adapter = new MemberRightsAdapter(MemberHelper.getMemberBenefits(level));
        adapter.level = cardLevel;
        gridView.setAdapter(adapter);
        replaceFragment(MemberHelper.newMemberCardFragment(1, cardLevel), R.id.mc_card_fl);
        trackEventWithAttrs("ClickMyMembership", null, "CardType",
                MemberHelper.getLevelName(cardLevel));

    }

    @Override
    public void onClick(View v) {

    }
}

/*
 * One page of the member center, showing a benefits grid and a sample card for the level in its
 * "mmb_level" argument. MemberCenterActivity sets that argument to 1, 2 or 3. The card comes from
 * MemberHelper.newMemberCardFragment with type 2 and is placed through replaceChildFragment into
 * this page's mc_card_fl container.
 */
package com.norberel.eat.personal.member.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.norberel.base.BaseFragment;
import com.norberel.eat.R;
import com.norberel.eat.personal.dialog.MemberHelper;

public class MemberCenterFragment extends BaseFragment {


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_mmb_center, null);
    }

    @Override
    protected void releaseViews() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int level = getArguments().getInt("mmb_level");
        GridView gridView = view.findViewById(R.id.mmb_grid);
        MemberRightsAdapter adapter = new MemberRightsAdapter(MemberHelper.getMemberBenefits(level));
        adapter.level = level;
        gridView.setAdapter(adapter);

        replaceChildFragment(MemberHelper.newMemberCardFragment(2, level), R.id.mc_card_fl);
    }
}

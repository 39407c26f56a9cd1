/*
 * Member center with one ViewPager page for each paid level (1 to 3) and three level icons above
 * the pager. The pager, the icons and taps on the icons are kept in step through selectLevel,
 * which takes a zero-based page index. Both the page listener and the icon clicks call it. The
 * starting page comes from the "mmb_level" intent extra.
 */
package com.norberel.eat.personal.member.center;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.personal.dialog.MemberHelper;
import com.norberel.eat.widget.tab.FragmentTabAdapter;

public class MemberCenterActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private ImageView levelIcon1, levelIcon2, levelIcon3;

    /**
     * One-based level from the intent, defaulting to 1. It keeps the opening level and is not
     * updated when pages change.
     */
    private int level = 1;

    @Override
    protected void releaseResources() {
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_mmb_center);
        setTitle(R.string.p_mb_title);

        level = getIntent().getIntExtra("mmb_level", 1);
        viewPager = findViewById(R.id.mc_pager);
        levelIcon1 = findViewById(R.id.mmb_level_1);
        levelIcon2 = findViewById(R.id.mmb_level_2);
        levelIcon3 = findViewById(R.id.mmb_level_3);

        SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
        // Page i carries level i + 1, so page 0 is level 1 and page 2 is level 3.
        for (int i = 0; i <= 2; i++) {
            MemberCenterFragment f = new MemberCenterFragment();
            Bundle b = new Bundle();
            b.putInt("mmb_level", i + 1);
            f.setArguments(b);
            mFragments.put(i, f);
        }
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                selectLevel(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        bindViewPager(viewPager);
        // Converts the one-based intent level to a page index; for example, level 3 opens page 2.
        selectLevel(level - 1);
        levelIcon1.setOnClickListener(this);
        levelIcon2.setOnClickListener(this);
        levelIcon3.setOnClickListener(this);
    }

    /**
     * Marks the icon at the given index as owned and the others as unowned, then moves the pager.
     * When the page changes, ViewPager calls onPageSelected, which calls this method again. That
     * second setCurrentItem targets the page already shown, so no further callback follows.
     */
    final void selectLevel(int level) {
        ImageView[] imageViews = new ImageView[]{levelIcon1, levelIcon2, levelIcon3};
        for (int i = 0; i < imageViews.length; i++) {
            if (level == i) {
                imageViews[i].setImageResource(R.drawable.mmb_rights_own);
            } else {
                imageViews[i].setImageResource(R.drawable.mmb_rights_unown);
            }
        }

        viewPager.setCurrentItem(level);
        // Both event attributes report the opening level from the field, not the index passed in.
        trackEventWithAttrs("ClickPaidMembership", MemberHelper.getLevelName(this.level), "CardType",
                MemberHelper.getLevelName(this.level));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // selectLevel takes the zero-based page index
        switch (id) {
            case R.id.mmb_level_1:
                selectLevel(0);
                break;
            case R.id.mmb_level_2:
                selectLevel(1);
                break;
            case R.id.mmb_level_3:
                selectLevel(2);
                break;
            default:
                break;
        }
    }
}

/*
 * Member rights screen with one pager page for each of levels 0, 1 and 2, plus a row of three
 * level icons. The level from the "mmb_level" extra, which defaults to 0, picks the first page.
 * Swiping, tapping an icon and the initial call all go through selectLevel. It gives the icon of
 * that page the owned drawable and the rest the unowned one, then moves the pager, so icons and
 * page stay in step.
 */
package com.norberel.eat.personal.member.rights;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.widget.tab.FragmentTabAdapter;

public class MemberRightsActivity
        extends
        BaseActivity
        implements
        View.OnClickListener
{

    private int memberLevel = 0;
    private ViewPager pager;
    private ImageView levelZeroIcon;
    private ImageView levelOneIcon;
    private ImageView levelTwoIcon;

    @Override
    protected final void releaseResources()
    {

    }

    @Override
    protected final void initLayout()
    {
        this.setContentView(R.layout.activity_mmb_rights);
        if (getIntent() != null)
        {
            memberLevel = getIntent().getIntExtra("mmb_level", 0);
        }
        setTitle(R.string.rights_title);
        pager = findViewById(R.id.mr_pager);
        levelZeroIcon = findViewById(R.id.mmb_level_0);
        levelOneIcon = findViewById(R.id.mmb_level_1);
        levelTwoIcon = findViewById(R.id.mmb_level_2);
        SparseArray<Fragment> sparseArray = new SparseArray<>();
        // The page index equals the level put in the arguments, and the fragment reads it back to
        // decide which section to show.
        for (int i = 0; i <= 2; i++)
        {
            MemberRightsFragment fragment = new MemberRightsFragment();
            // Given to each page so the level 0 page's action can jump to page 1.
            fragment.pager = pager;
            Bundle bundle = new Bundle();
            bundle.putInt("mmb_level", i);
            fragment.setArguments(bundle);
            sparseArray.put(i, fragment);
        }
        FragmentTabAdapter adapter =
                new FragmentTabAdapter(getSupportFragmentManager(), sparseArray);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public final void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public final void onPageSelected(int i)
            {
                // A swipe updates the icons; the setCurrentItem inside selectLevel then targets
                // the page already shown.
                selectLevel(i);
            }

            @Override
            public final void onPageScrollStateChanged(int i)
            {

            }
        });
        selectLevel(memberLevel);
        levelZeroIcon.setOnClickListener(this);
        levelOneIcon.setOnClickListener(this);
        levelTwoIcon.setOnClickListener(this);
    }

    final void selectLevel(int level)
    {
        // Index order 0, 1, 2 must match the page order. A level outside that range marks no icon
        // as owned.
        ImageView[] views = new ImageView[]{levelZeroIcon, levelOneIcon, levelTwoIcon};
        for (int i = 0; i < 3; i++)
        {
            if (level == i)
            {
                ImageView zeroIcon = views[i];
                zeroIcon.setImageResource(R.drawable.mmb_rights_own);
            }
            else
            {
                ImageView otherIcon = views[i];
                otherIcon.setImageResource(R.drawable.mmb_rights_unown);
            }
        }
        pager.setCurrentItem(level);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.mmb_level_1:
                selectLevel(1);
                break;
            case R.id.mmb_level_2:
                selectLevel(2);
                break;
            case R.id.mmb_level_0:
                selectLevel(0);
                break;
        }
    }
}

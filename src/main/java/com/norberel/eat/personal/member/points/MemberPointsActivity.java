/*
 * Hosts a member points screen with a head fragment showing the total and a pager holding two list
 * fragments: earn at page 0 and pay at page 1. The two buttons and swiping both switch pages, and
 * selectTab keeps button selection and pager page in step. The activity registers with EventBus in
 * initLayout and unregisters in releaseResources. While registered, posted ErrorEvents show or
 * hide an error view that is inflated lazily, and its retry action reloads all three fragments.
 */
package com.norberel.eat.personal.member.points;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.norberel.base.BaseActivity;
import com.norberel.common.network.Status;
import com.norberel.eat.R;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.widget.dialog.InstructionDialog;
import com.norberel.eat.widget.tab.FragmentTabAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MemberPointsActivity extends BaseActivity {

	private View inButton;
	private View outButton;
	private ImageView ruleButton;

	private MemberPointHeadFragment headFragment;
	private MemberPointListFragment earnListFragment;
	private MemberPointListFragment payListFragment;
	private ViewPager viewPager;
	private EmptyView errorView;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_mmb_points);

		setTitle(R.string.points_title);

		inButton = findViewById(R.id.mmb_points_in);
		outButton = findViewById(R.id.mmb_points_out);
		ruleButton = findViewById(R.id.header_right_btn);

		ruleButton.setImageResource(R.drawable.what_use_guide);
		ruleButton.setVisibility(View.VISIBLE);

		viewPager = findViewById(R.id.mmb_points_pager);

		// Each list fragment gets a points_list_type argument, 0 for earn and 1 for pay, matching
		// the pager keys they are stored under.
		headFragment = new MemberPointHeadFragment();
		SparseArray<Fragment> fragmentList = new SparseArray<Fragment>();
		earnListFragment = new MemberPointListFragment();
		payListFragment = new MemberPointListFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putInt("points_list_type", 0);
		earnListFragment.setArguments(bundle1);
		Bundle bundle2 = new Bundle();
		bundle2.putInt("points_list_type", 1);
		payListFragment.setArguments(bundle2);
		fragmentList.put(0, earnListFragment);
		fragmentList.put(1, payListFragment);
		viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragmentList));

		replaceFragment(headFragment, R.id.mmb_points_head_fl);

		inButton.setOnClickListener(clickListener);
		outButton.setOnClickListener(clickListener);
		ruleButton.setOnClickListener(clickListener);

		// Registration comes after the views exist, and releaseResources holds the matching
		// unregister, so the ErrorEvent handlers only run during that span.
		EventBus.getDefault().register(this);

		// 关联 ViewPager 的 onPageSelected 事件, 以解决在滑动 ViewPager 时, Tab 改变状态问题
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int currentPage, float percent, int offset) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int currentPage) {
				selectTab(currentPage);
			}
		});
		// Sets the initial earn selection; the page listener only reports later page changes.
		selectTab(0);
	};

	/**
	 * Shared by the two tab buttons and the rule button. Tab clicks go through selectTab so pager
	 * and buttons change together, and every click is tracked under ClickCreditsButton with its
	 * own label.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.mmb_points_in) {
				selectTab(0);
				trackEventWithLabel("ClickCreditsButton", "Earning");

			} else if (id == R.id.mmb_points_out) {
				selectTab(1);
				trackEventWithLabel("ClickCreditsButton", "Pay");

			} else if (id == R.id.header_right_btn) {
				InstructionDialog instructionDialog = new InstructionDialog(MemberPointsActivity.this);

				instructionDialog.setTitle(R.string.mmb_points_rule_title);
				instructionDialog.setContent(R.string.mmb_points_rule_content);
				instructionDialog.contentView.setGravity(Gravity.LEFT);

				instructionDialog.show();
				trackEventWithLabel("ClickCreditsButton", "Explain");

			}
		}
	};

	/**
	 * Marks only the button at position as selected and moves the pager there. Position must be 0
	 * or 1, since views has two entries. This also runs from onPageSelected, so the pager is set
	 * to the page it already shows.
	 */
	void selectTab(int position) {
		int[] index = { 0, 1 };
		View[] views = { inButton, outButton };

		for (int i : index) {
			views[i].setSelected(i == position);
		}
		viewPager.setCurrentItem(position);

	}

	/**
	 * Both subscribers take ErrorEvent, so every post reaches both. This one only hides an error
	 * view that already exists, and only when isError is false.
	 */
	@Subscribe
	public void setErrorHide(ErrorEvent event) {
		if (!event.isError && errorView != null) {
			errorView.hide();
		}
	}

	/**
	 * The stub is inflated on the first event of either kind, because a ViewStub inflates once and
	 * errorView then stays non-null. Only events with isError true show a status.
	 */
	@Subscribe
	public void setErrorShow(ErrorEvent event) {
		if (errorView == null) {
			ViewStub stubError = findViewById(R.id.mmb_stub);
			View viewError = stubError.inflate();
			errorView = new EmptyView(this, viewError);
		}
		if (event.isError) {
			Status status = null;
			if (event != null) {
				status = event.status;
			}
			errorView.showStatus(status, new EmptyView.ActionListener() {

				@Override
				public void onAction() {
					errorView.hide();

					if (earnListFragment != null) {
						earnListFragment.reloadList();
					}
					if (payListFragment != null) {
						payListFragment.reloadList();
					}
					if (headFragment != null) {
						if (headFragment.presenter != null) {
							headFragment.presenter.loadTotalPoints();
						}
					}
				}

			});
		}
	}

	@Override
	protected void releaseResources() {
		// The error view's receivers exist only if the stub was inflated.
		if (errorView != null) {
			errorView.unregisterReceivers();
		}
		// 取消 EventBus 事件发送器对当前类的注册
		EventBus.getDefault().unregister(this);
	}

}

/*
 * A form for picking a family day: a month wheel, a day wheel that is rebuilt for the chosen
 * month, and a radio group for the day type. Pressing save stores the picked month and day in
 * selectedDate and, once a type is chosen, shows a FamilyDayDialog. Submitting that dialog sends
 * the values to FillUserInfoPresenterImpl, whose callbacks open DisplayUserInfoActivity on success
 * and close this screen when the request ends either way. Wheel scroll and change events rebuild
 * the day wheel whenever the month moves.
 */
package com.norberel.eat.personal.settings.fillui;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norberel.base.BaseActivity;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.personal.dialog.DateLists;
import com.norberel.eat.personal.settings.displayui.DisplayUserInfoActivity;
import com.norberel.eat.widget.dialog.FamilyDayDialog;
import com.norberel.eat.widget.wheel.OnWheelChangedListener;
import com.norberel.eat.widget.wheel.OnWheelScrollListener;
import com.norberel.eat.widget.wheel.WheelView;

import java.util.Calendar;
import java.util.Locale;

/***
 * 填写个人信息
 */
public class FillUserInfoNewActivity extends BaseActivity implements FillUserInfoContract.FillUserInfoView, OnWheelChangedListener, OnWheelScrollListener {

    WheelView monthWheel;
    WheelView dayWheel;
    private RadioButton familyDayRadio;
    private RadioButton mmbDayRadio;
    private RadioButton specialDayRadio;

    RadioGroup familyDayGroup;
    private View saveOkButton;
    private View saveLaterButton;

    /**
     * Stays -1 until a radio button is checked. The save button won't open the dialog while it is
     * -1, and reset sets it back to -1.
     */
    int selectedType = -1; //1:mmbDay 2:fd 0:specialDay
    /**
     * Only MONTH and DAY_OF_MONTH are picked by the user. Save fixes the year to 2000, a leap
     * year, so a 29 February pick keeps its day instead of rolling over into March. The time of
     * day stays whatever getInstance gave.
     */
    Calendar selectedDate = Calendar.getInstance(Locale.getDefault());
    FillUserInfoContract.Presenter presenter;

    /**
     * These flags are true between a wheel's scroll start and its scroll finish. onChanged skips
     * updates while the month wheel scrolls, so the day wheel is rebuilt once, at the end of the
     * scroll.
     */
    private boolean monthScrolling;
    private boolean dayScrolling;
    /**
     * Read from the "enter_type" extra, default 1. A value of 1 hides the header and any other
     * value hides the save-later row; onSaveSuccess tracks 1 as "My" and 2 as "Setting".
     */
    private int mType = 1; //1:我的 2:设置

    @Override
    public final void onResult(FillUserInfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_fu_new);
        setTitle(R.string.userinfo_title);
        mType = getIntent().getIntExtra("enter_type", 1);
        monthWheel = findViewById(R.id.fu_month);
        dayWheel = findViewById(R.id.fu_date);
        familyDayGroup = findViewById(R.id.fu_rg);
        specialDayRadio = findViewById(R.id.fu_day_special);
        mmbDayRadio = findViewById(R.id.fu_day_mmb);
        familyDayRadio = findViewById(R.id.fu_day_family);
        saveOkButton = findViewById(R.id.fu_save_ok);
        saveLaterButton = findViewById(R.id.fu_save_no);
        View fuHeader = findViewById(R.id.fu_header);
        View fuNoSaveLl = findViewById(R.id.fu_save_no_ll);
        if (mType == 1) {
            fuHeader.setVisibility(View.GONE);
        } else {
            fuNoSaveLl.setVisibility(View.GONE);
        }
        final int background = R.drawable.familyday_wheel_bg;
        monthWheel.setWheelBackground(background);
        dayWheel.setWheelBackground(background);
        monthWheel.setDrawShadows(false);
        dayWheel.setDrawShadows(false);
        //月份
        FamilyDayWheelAdapter monthAdapter = new FamilyDayWheelAdapter(this, monthWheel, DateLists.getMonths());
        monthAdapter.dayFormat = "%d月";
        monthWheel.setViewAdapter(monthAdapter);
        // Wheel items are 0-based indexes. Save uses the month index directly as Calendar.MONTH
        // and the day index plus one as the day, so item 4 is May and day item 19 (set in
        // updateDayWheel) is the 20th.
        monthWheel.setCurrentItem(4);
        //日期
        updateDayWheel();

        // The listeners are added after the initial positions are set, so those setCurrentItem
        // calls can't reach onChanged.
        monthWheel.addScrollingListener(this);
        monthWheel.addChangingListener(this);
        dayWheel.addScrollingListener(this);
        dayWheel.addChangingListener(this);
        familyDayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.fu_day_family) {
                    selectedType = 2;
                } else if (checkedId == R.id.fu_day_mmb) {
                    selectedType = 1;
                } else if (checkedId == R.id.fu_day_special) {
                    selectedType = 0;
                }
            }
        });
        saveOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: month item 1 and day item 28 give Calendar.MONTH 1 and day 29, which is
                // 29 February 2000.
                final int month = monthWheel.getCurrentItem();
                final int date = dayWheel.getCurrentItem() + 1;
                //记录所选的日期
                selectedDate.set(Calendar.YEAR, 2000);
                selectedDate.set(Calendar.MONTH, month);
                selectedDate.set(Calendar.DAY_OF_MONTH, date);

                if (selectedType == -1) {
                    ToastUtils.showToast(FillUserInfoNewActivity.this, R.string.fu_no_fd_type);
                } else {
                    //触发弹出
                    final FamilyDayDialog dialog = new FamilyDayDialog(FillUserInfoNewActivity.this);
                    // The month is shown one-based; for example, item 4 shows 5月.
                    dialog.dateText.setText(String.format("日期：%d月%d日", month + 1, date));
                    int type = selectedType;
                    if (type >= 0 || type < dialog.typeNameIds.length) {
                        // typeNameIds is indexed directly by the type value 0, 1 or 2.
                        dialog.typeText.setText(String.format("类型：%s", dialog.getContext().getString(dialog.typeNameIds[type])));
                    }
                    dialog.resetButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // clearCheck calls the radio listener with an id that none of its
                            // branches match, so selectedType is set to -1 explicitly below.
                            familyDayGroup.clearCheck();
                            monthWheel.setCurrentItem(4);
                            selectedType = -1;
                            updateDayWheel();
                            dialog.dismiss();
                        }
                    });
                    dialog.submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // Sends the date captured when save was pressed, not the wheels'
                            // current positions. This listener does not dismiss the dialog; the
                            // screen closes later in onRequestFinished.
                            presenter.saveUserInfo(selectedDate.getTimeInMillis(), selectedType);
                        }
                    });
                    dialog.show();
                }
            }
        });
        saveLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Save later only records an analytics event and then leaves the screen.
                trackEventWithLabel("SetFamilyDay","NextTime");
                popBackStackOrFinish();
            }
        });
        // create is not called here, because this presenter's work starts only in saveUserInfo.
        FillUserInfoContract.Presenter p = new FillUserInfoPresenterImpl();
        p.attachView(this);
        presenter = p;
    }

    /***
     * 更新日期的wheel
     */
    final void updateDayWheel() {
        // Each call builds a fresh adapter for the current month and selects index 19 (the 20th),
        // so the user's day choice is reset whenever the month changes.
        final int currentItem = monthWheel.getCurrentItem();
        FamilyDayWheelAdapter adapter = new FamilyDayWheelAdapter(this, dayWheel, DateLists.getDaysInMonth(currentItem));
        adapter.dayFormat = "%d日";
        dayWheel.setViewAdapter(adapter);
        dayWheel.setCurrentItem(19);
    }

    @Override
    public final void showToast(int msgId) {
        ToastUtils.showToast(this, msgId);
    }

    @Override
    public final void showToast(String msg) {
        ToastUtils.showToast(this, msg);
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
    public final void onRequestFinished() {
        // Called after both success and failure, so the form closes whatever the outcome. On
        // success it follows onSaveSuccess, which has already started the display screen.
        popBackStackOrFinish();
    }

    @Override
    protected final void releaseResources() {
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /***
     * 当用户个人信息填写成功的时候
     */
    @Override
    public final void onSaveSuccess() {
        // Opens the display screen; this form closes afterwards through onRequestFinished.
        Intent intent = new Intent(this, DisplayUserInfoActivity.class);
        startActivity(intent);
        String fromValue = "";
        if (mType == 1) {
            fromValue = "My";
        } else if (mType == 2) {
            fromValue = "Setting";
        }
        // An mType other than 1 or 2 is tracked with an empty string.
        trackEventWithAttrs("SetMyFamilyDay", null, "From", fromValue);
    }

    /***
     * 开始滚动
     * @param wheel wheel
     */
    @Override
    public final void onScrollingStarted(WheelView wheel) {
        if (wheel == monthWheel) {
            monthScrolling = true;
        } else if (wheel == dayWheel) {
            dayScrolling = true;
        }
    }

    @Override
    public final void onScrollingFinished(WheelView wheel) {
        // At the end of a scroll, the month wheel rebuilds the day wheel and then both kinds of
        // wheel refresh their adapter.
        if (wheel == monthWheel) {
            monthScrolling = false;
            updateWheel(wheel);
        } else if (wheel == dayWheel) {
            dayScrolling = false;
            updateWheel(wheel);
        }
    }

    @Override
    public final void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only the month flag is checked. A change to the day wheel during its own scroll still
        // refreshes it, while month changes during a scroll wait for onScrollingFinished.
        if (!monthScrolling) {
            updateWheel(wheel);
        }
    }

    /***
     * 更新一般的wheel
     */
    private void updateWheel(WheelView wheel) {
        // A month change replaces the day adapter before the month wheel's own adapter is
        // refreshed.
        if (wheel == monthWheel) {
            updateDayWheel();
        }

        // The cast relies on both wheels getting a FamilyDayWheelAdapter in initLayout and
        // updateDayWheel.
        final FamilyDayWheelAdapter viewAdapter = (FamilyDayWheelAdapter) wheel.getViewAdapter();
        if (viewAdapter != null) {
            viewAdapter.notifyDataChanged();
        }
    }
}

/*
 * Shows a wheel picker over a list of reverse types and reports the chosen one to a listener when
 * the user confirms. setReverseTypes builds a new adapter for each list. mPos follows the wheel:
 * it is updated by change events outside a drag and again when a scroll finishes. Confirm hands
 * reverseTypes.get(mPos) to the listener, then slides the popup out. Cancel only slides it out.
 */
package com.norberel.eat.personal.reverse.fill.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.personal.domain.OutReverseFill.ReverseTypeModel;
import com.norberel.eat.widget.BasePopupWindow;
import com.norberel.eat.widget.wheel.OnWheelChangedListener;
import com.norberel.eat.widget.wheel.OnWheelScrollListener;
import com.norberel.eat.widget.wheel.WheelView;
import com.norberel.eat.widget.wheel.adapter.AbstractWheelAdapter;

import java.util.List;

public final class ReverseTypePopup extends BasePopupWindow {

    private List<ReverseTypeModel> reverseTypes;
    private View cancelView;
    private View confirmView;
    public WheelView wheelView;
    /**
     * The index confirm will use. It starts at 0 and is updated only by the two wheel listeners.
     */
    private int mPos;
    private ReverseTypeWheelAdapter typeAdapter;

    /**
     * True while the wheel is being dragged. The change listener ignores events while it is set,
     * so mPos is taken from the final position when the scroll ends.
     */
    private boolean scrolling = false;

    /**
     * Public and optional. Confirm still closes the popup when it is null, but then nothing is
     * reported.
     */
    public ReverseTypeListener listener;

    public ReverseTypePopup(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected View createContentView(BaseActivity activity) {
        return View.inflate(activity, R.layout.view_reserve_fill_reserve_type, null);
    }

    @Override
    protected void initViews() {
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected void bindContentView(View contentView) {
        cancelView = contentView.findViewById(R.id.rf_reverse_cancel);
        confirmView = contentView.findViewById(R.id.rf_reverse_confirm);
        wheelView = contentView.findViewById(R.id.rf_reverse_wheel);

        wheelView.setDrawShadows(false);
        wheelView.setWheelBackground(R.drawable.pca_wheel_bg);
    }

    @Override
    protected void initListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slideOut();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no types, or an index beyond the list, confirm does nothing and the popup
                // stays open.
                if (reverseTypes == null || reverseTypes.isEmpty()
                        || mPos >= reverseTypes.size()) {
                    return;
                }
                if (listener != null) {
                    listener.onTypeSelected(reverseTypes.get(mPos));
                }
                slideOut();
            }
        });

        // 滚动刷新界面
        wheelView.addChangingListener(new OnWheelChangedListener() {

            // Only changes outside a drag, such as a programmatic move, update mPos and redraw.
            // The adapter and list must both be set.
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                if (!scrolling) {
                    final ReverseTypeWheelAdapter ad = typeAdapter;
                    final List<ReverseTypeModel> d = reverseTypes;
                    if (ad == null || d == null) {
                        return;
                    }
                    mPos = newValue;

                    ad.notifyDataChanged();
                }
            }
        });

        wheelView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                final ReverseTypeWheelAdapter ad = typeAdapter;
                final List<ReverseTypeModel> d = reverseTypes;
                if (ad == null || d == null) {
                    return;
                }
                // The resting item is read from the wheel, not from the last change event.
                mPos = wheel.getCurrentItem();

                // Redraws the items so getItemView recolours the current row.
                ad.notifyDataChanged();
            }
        });
    }

    /**
     * This uses wheelView, so bindContentView must already have run. Each call replaces the
     * adapter, and the wheel draws from the new list.
     */
    public void setReverseTypes(List<ReverseTypeModel> reverseTypes) {
        this.reverseTypes = reverseTypes;

        typeAdapter = new ReverseTypeWheelAdapter(activity, wheelView,
                this.reverseTypes);
        wheelView.setViewAdapter(typeAdapter);
    }

    final class ReverseTypeWheelAdapter extends AbstractWheelAdapter {

        private WheelView wheelView;
        private List<ReverseTypeModel> reverseTypes;

        private ReverseTypeWheelAdapter(Context context, WheelView wheelView) {
            super(context);
            this.wheelView = wheelView;
        }

        public ReverseTypeWheelAdapter(Context context, WheelView wheelView,
                List<ReverseTypeModel> reverseTypes) {
            this(context, wheelView);
            this.reverseTypes = reverseTypes;
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            TextView textView;
            if (cachedView == null) {
                textView = (TextView) View.inflate(parent.getContext(),
                        R.layout.view_reverse_fill_reserve_list_item, null);
            } else {
                textView = (TextView) cachedView;
            }
            // Each row is coloured by comparing its index with the wheel's current item:
            // color_333333 for the current row and color_999999 for the others. That is why the
            // listeners call notifyDataChanged.
            int currentIndex = wheelView.getCurrentItem();
            if (index == currentIndex) {
                textView.setTextColor(context.getResources().getColor(R.color.color_333333));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.color_999999));
            }
            textView.setText(reverseTypes.get(index).getDesc());
            return textView;
        }

        @Override
        public int getItemsCount() {
            // A null list gives zero items, so getItemView and getItemText are not asked for rows.
            return reverseTypes == null ? 0 : reverseTypes.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return reverseTypes.get(index).getDesc();
        }
    }

    /**
     * Called only from the confirm button, with the model at mPos.
     */
    public interface ReverseTypeListener {

        public void onTypeSelected(ReverseTypeModel type);
    }
}

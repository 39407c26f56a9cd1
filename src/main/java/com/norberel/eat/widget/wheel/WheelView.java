/*
 * Shows a vertical strip of adapter-made rows with the current item in the middle, shifted by
 * scrollingOffset while the user drags. Each drag move goes through doScroll, which clamps the
 * position to the item range and calls changeItem when the nearest item changes; changeItem
 * rebuilds the children around the new item and then tells the changing listeners. On release, a
 * fast swipe starts a Scroller fling and a slow one a short settle. animationStep drives both on
 * the main looper, a fling always ends in a settle, and finishScrolling zeroes the offset and
 * tells the scrolling listeners.
 */
package com.norberel.eat.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.norberel.eat.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：当前项居中，上下各显示几项；跟随拖动和快速滑动，停下时对齐到某一项，
 * 当前项变化时通知 OnWheelChangedListener，滚动开始和结束时通知 OnWheelScrollListener。
 */
public class WheelView extends ViewGroup {

	/**
	 * Milliseconds the settle animation takes to close whatever offset is left.
	 */
	private static final int SETTLE_DURATION = 200;
	private static final int FRAME_DELAY = 16;
	/**
	 * Start and end colours of each edge gradient; the top one runs TOP_BOTTOM and the bottom one
	 * BOTTOM_TOP, so both start at the outer edge.
	 */
	private static final int[] SHADOW_COLORS = {0xEEFFFFFF, 0x00FFFFFF};

	private WheelViewAdapter viewAdapter;
	/**
	 * setCurrentItem and doScroll only ever set it within 0..count-1; changing the adapter leaves
	 * it as it is.
	 */
	private int currentItem = 0;
	/**
	 * Besides fixing the height share, this decides how many children rebuildItems creates.
	 */
	private int visibleItems = 5;
	/**
	 * Pixel height of one row, set by onMeasure; while it is zero, doScroll moves nothing and no
	 * shadows are drawn.
	 */
	private int itemHeight = 0;
	/**
	 * How far the items are moved down from their resting place, at most half an item.
	 */
	private int scrollingOffset = 0;
	/**
	 * True from the first drag move until finishScrolling, so started and finished are each
	 * reported once per gesture.
	 */
	private boolean scrollingPerformed = false;
	/**
	 * Tells animationStep whether the running Scroller animation is a settle, which ends the
	 * scroll, or a fling, which is followed by a settle.
	 */
	private boolean settling = false;
	private boolean drawShadows = true;

	/**
	 * Both lists are walked over copies, so a listener may add listeners during its callback.
	 */
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

	/**
	 * Item index of the first child; the children stand for consecutive items around the current
	 * one. Views made by the adapter are handed back to it as convertView.
	 */
	private int firstItem;
	/**
	 * Only adapter-made views are kept here; empty-view placeholders are never recycled.
	 */
	private final List<View> itemViews = new ArrayList<>();
	/**
	 * Views taken off the wheel and offered back to getItemView as convertView, taken from the
	 * end.
	 */
	private final List<View> recycledViews = new ArrayList<>();

	private final Scroller scroller;
	/**
	 * Posts animationStep to the main thread, where the children may be moved.
	 */
	private final Handler animationHandler = new Handler(Looper.getMainLooper());
	/**
	 * Scroller Y at the previous step, so each step applies only the change; reset to 0 before
	 * every animation because each Scroller run starts at 0.
	 */
	private int lastScrollY;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	/**
	 * Any adapter change rebuilds the children around the same current item.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}

		@Override
		public void onInvalidated() {
			rebuildItems();
		}
	};

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset moves the Scroller to the present time and returns false once it
			// has finished.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			// A zero step skips doScroll; hitting the first or last item during a fling ends it
			// early, so the wheel settles there.
			boolean atEnd = delta != 0 && doScroll(delta);
			if (more && !atEnd) {
				animationHandler.postDelayed(this, FRAME_DELAY);
			} else if (settling) {
				scroller.forceFinished(true);
				finishScrolling();
			} else {
				scroller.forceFinished(true);
				settle();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Fling thresholds come from ViewConfiguration, so they scale with screen density.
	 */
	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * The current item stays as it is; callers set it after the adapter.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Views from the old adapter must not reach the new one as convertView.
		itemViews.clear();
		recycledViews.clear();
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item at once and tells the changing listeners. An index outside the items is
	 * ignored.
	 */
	public void setCurrentItem(int index) {
		// With no adapter the count is 0, so every index is ignored.
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		// Any drag offset is dropped, so the item lands exactly in the middle.
		scrollingOffset = 0;
		if (index != currentItem) {
			changeItem(index);
		} else {
			positionItems();
			invalidate();
		}
	}

	public void setVisibleItems(int count) {
		// The number of children follows from the count, so they are rebuilt at once.
		visibleItems = count;
		rebuildItems();
	}

	/**
	 * Listeners are not deduplicated; adding one twice gets it called twice.
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	/**
	 * Takes a drawable or a colour resource.
	 */
	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void changeItem(int item) {
		int old = currentItem;
		currentItem = item;
		// Children are rebuilt before listeners run, so the listeners see the wheel already at the
		// new item.
		rebuildItems();
		for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
			listener.onChanged(this, old, item);
		}
	}

	/**
	 * Builds the children for the visible items around the current one, plus one more on each side
	 * for scrolling. Places before the first or after the last item get the adapter's empty view.
	 */
	private void rebuildItems() {
		// Current adapter views go to the recycle list first, so they can be reused in the new
		// order.
		recycledViews.addAll(itemViews);
		itemViews.clear();
		removeAllViews();
		if (viewAdapter != null) {
			int count = viewAdapter.getItemsCount();
			// For visibleItems 5, half is 3, so currentItem 10 builds items 7 to 13: seven
			// children, one beyond each visible edge.
			int half = visibleItems / 2 + 1;
			firstItem = currentItem - half;
			for (int index = firstItem; index <= currentItem + half; index++) {
				View item;
				if (index >= 0 && index < count) {
					View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
					item = viewAdapter.getItemView(index, convertView, this);
					itemViews.add(item);
				} else {
					// Slots before item 0 or past the last item get the adapter's empty view and
					// keep the row count fixed.
					item = viewAdapter.getView(null, this);
				}
				// A null view becomes a blank View, so every slot still takes a row and child i
				// stays item firstItem + i.
				if (item == null) {
					item = new View(getContext());
				}
				// Every row spans the full width; onMeasure fixes its height later.
				addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		positionItems();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int paddingX = getPaddingLeft() + getPaddingRight();
		int paddingY = getPaddingTop() + getPaddingBottom();
		// Children are offered the wheel's width less padding, in the same mode, and any height
		// they want.
		int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - paddingX), widthMode);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The natural height is the tallest child times visibleItems, e.g. 40 px rows and 5 items
		// ask for 200 px plus padding.
		int width = resolveSize(maxWidth + paddingX, widthMeasureSpec);
		int height = resolveSize(maxHeight * visibleItems + paddingY, heightMeasureSpec);
		// A fixed height is shared out among the visible items.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY || maxHeight == 0) {
			// For an exact 250 px with no padding and 5 items, each row gets 50 px; the same share
			// is used when no child reported a height.
			itemHeight = visibleItems > 0 ? (height - paddingY) / visibleItems : 0;
		} else {
			itemHeight = maxHeight;
		}
		setMeasuredDimension(width, height);
		int exactWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - paddingX), MeasureSpec.EXACTLY);
		int exactHeight = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
		// A second pass forces every child to exactly one row, so all rows match itemHeight.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(exactWidth, exactHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed from the wheel's own size and offset, not from the bounds passed in.
		positionItems();
	}

	/**
	 * The current item sits in the middle, moved by scrollingOffset; the others stack above and
	 * below it.
	 */
	private void positionItems() {
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		// centerTop is the top of the middle row, e.g. a 250 px wheel with no padding and 50 px
		// rows gives 100.
		int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
		for (int i = 0; i < getChildCount(); i++) {
			// With firstItem 7 and currentItem 10, child 0 sits three rows above the middle row,
			// and every row moves by the same offset.
			int top = centerTop + (firstItem + i - currentItem) * itemHeight + scrollingOffset;
			getChildAt(i).layout(left, top, right, top + itemHeight);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Shadows are drawn after the children, so they fade the rows above and below the middle
		// one.
		super.dispatchDraw(canvas);
		if (drawShadows && itemHeight > 0) {
			if (topShadow == null) {
				topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
				bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);
			}
			// Each shadow fills the space between an edge and the middle row, e.g. 100 px for a
			// 250 px wheel with 50 px rows.
			int shadowHeight = (getHeight() - itemHeight) / 2;
			topShadow.setBounds(0, 0, getWidth(), shadowHeight);
			topShadow.draw(canvas);
			bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
			bottomShadow.draw(canvas);
		}
	}

	/**
	 * The rows only show the items; every touch goes to the wheel.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets a disabled or empty wheel pass on the gesture.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch halts any fling or settle mid-way; the offset left behind is
				// finished by the next release.
				lastTouchY = event.getY();
				stopAnimation();
				if (getParent() != null) {
					// Keeps scrolling parents from taking over the gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Only whole pixels are applied and added to lastTouchY, so the fractions carry
				// over to the next move.
				int delta = (int) (event.getY() - lastTouchY);
				if (delta != 0) {
					startScrolling();
					lastTouchY += delta;
					doScroll(delta);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Pixels per second, capped at the platform maximum; a positive value means a
				// downward swipe.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				// A tap with no movement neither flings nor settles.
				if (scrollingPerformed) {
					if (Math.abs(velocity) > minFlingVelocity) {
						fling(velocity);
					} else {
						settle();
					}
				}
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Moves the items down by delta pixels (up when negative), passing to the nearest item as the
	 * middle is crossed. Returns true when the first or last item stopped the move.
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		// With nothing to move, it reports an end so that a running animation stops.
		if (count == 0 || itemHeight == 0) {
			return true;
		}
		// position is the scroll distance from item 0 in pixels; a downward drag (positive delta)
		// lowers it, toward earlier items.
		int position = currentItem * itemHeight - scrollingOffset - delta;
		int maxPosition = (count - 1) * itemHeight;
		// Judged before clamping, so it is true only when the move tried to pass item 0 or the
		// last item.
		boolean atEnd = position < 0 || position > maxPosition;
		position = Math.max(0, Math.min(position, maxPosition));
		// Rounds to the nearest item: with 50 px rows, position 520 gives item 10 and offset -20,
		// so rows are drawn 20 px higher.
		int item = (position + itemHeight / 2) / itemHeight;
		scrollingOffset = item * itemHeight - position;
		if (item != currentItem) {
			changeItem(item);
		} else {
			positionItems();
			invalidate();
		}
		return atEnd;
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void fling(int velocity) {
		settling = false;
		lastScrollY = 0;
		// The fling starts at 0 with wide room both ways; only the change per step is used.
		scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		animationHandler.post(animationStep);
	}

	/**
	 * Brings the nearest item to the middle, then tells the scrolling listeners.
	 */
	private void settle() {
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		settling = true;
		lastScrollY = 0;
		// Scrolling by -scrollingOffset brings the offset to zero, e.g. an offset of -20 is closed
		// by a 20 px downward move.
		scroller.startScroll(0, 0, 0, -scrollingOffset, SETTLE_DURATION);
		animationHandler.post(animationStep);
	}

	private void finishScrolling() {
		settling = false;
		// Any offset still left is snapped to zero before listeners hear that the wheel has
		// stopped.
		if (scrollingOffset != 0) {
			scrollingOffset = 0;
			positionItems();
			invalidate();
		}
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * scrollingPerformed stays set, so the release that follows the touch still settles and
	 * reports the finish.
	 */
	private void stopAnimation() {
		animationHandler.removeCallbacks(animationStep);
		scroller.forceFinished(true);
		settling = false;
	}
}

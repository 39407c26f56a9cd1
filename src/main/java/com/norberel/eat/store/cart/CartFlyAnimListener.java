/*
 * Plays the same fly-to-cart animation as the factory version, but as a BitmapListener object that
 * holds the activity and target view in fields. Each onBitmapReady call creates its own 60dp
 * ImageView on the decor view, moves it along a quadratic path from the center of the given parent
 * toward the target while shrinking and rotating it, then scales it to zero. When that last step
 * ends or is cancelled, the view is removed and Counter(0) is posted to the default EventBus. One
 * instance can serve many callbacks, because only per-call locals change.
 */
package com.norberel.eat.store.cart;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.norberel.common.log.Logger;
import com.norberel.common.util.UiUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.event.Counter;
import com.norberel.eat.home.natives.BitmapListener;

import org.greenrobot.eventbus.EventBus;

/**
 * 购物车加入动画效果
 */
public final class CartFlyAnimListener implements BitmapListener {
	
	/**
	 * Checked for null and finishing on every callback; it supplies the window and the dp
	 * conversions.
	 */
	final Activity activity;
	/**
	 * Measured again at each callback, so its position and width at that moment decide where the
	 * flight ends.
	 */
	final View targetView;
	final int defaultImageRes;
	public CartFlyAnimListener(Activity context, View imgView) {
		this.activity = context;
		this.targetView = imgView;
		// Used only when the delivered bitmap is null.
		defaultImageRes = R.drawable.icon_default_scart;
	}

	@Override
	public void onBitmapReady(View parent, Bitmap loadedBitmap) 
	{
		// If the activity is missing or finishing, the callback does nothing and adds no view.
		if (null != activity && !activity.isFinishing()) {
			// 加入购物车动画
			int[] start_location = new int[2];
			parent.getLocationOnScreen(start_location);// 获得按钮的location
			int[] location = new int[2];
			targetView.getLocationOnScreen(location);
			int buy_add_car_end_y = UiUtils.getScreenHeight()
					- UiUtils.dpToPx(activity, 40);
			int buy_add_car_end_x = UiUtils.getScreenWidth()
					- UiUtils.dpToPx(activity, 15);

			int cartWidth = targetView.getWidth();
			int cartHeight = targetView.getHeight();

			Logger.verbose("CartUtil", "end x" + location[0] + ", end y"
					+ location[1] + ", c Y " + buy_add_car_end_y + ", c X"
					+ buy_add_car_end_x + ", cw" + cartWidth + ", ch" + cartHeight);

			// Fresh per call, so overlapping calls animate separate views.
			final ImageView buy_image = new ImageView(activity);

			buy_image.setBackgroundResource(R.drawable.circle_addcart_bg);

			final int flyWidth = UiUtils.dpToPx(activity, 60);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					flyWidth, flyWidth);
			buy_image.setLayoutParams(params);
			if(null == loadedBitmap) {
				buy_image.setImageResource(defaultImageRes);
				// MATRIX keeps the fallback drawable at its own size, anchored top-left.
				buy_image.setScaleType(ImageView.ScaleType.MATRIX);
			} else {
				buy_image.setImageBitmap(loadedBitmap);
			}

			// The overlay lives in the decor view, and the screen-space path values are used
			// directly as its translations.
			final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			decorView.addView(buy_image);
			int endx = location[0] - cartWidth / 8;
			// Both offsets use cartWidth, so a target 80 pixels wide pulls the end point 10 pixels
			// up and 10 left.
			int endy = location[1] - cartWidth / 8;
			int startx = start_location[0] + parent.getWidth() / 2;
			int starty = start_location[1] + parent.getHeight() / 2;

			Path path = new Path();

			path.moveTo(startx, starty);
			// The control x is the horizontal gap between tapped view and target, and the control
			// y is the tapped view's top edge.
			path.quadTo(location[0] - start_location[0], start_location[1], endx, endy);

			final PathMeasure measure = new PathMeasure(path, false);
			final float[] hintPosition = new float[2];

			//做旋转动画，对这个图片做了三个动作1、异形移动 2、缩小 3、旋转
			final AnimatorSet set = new AnimatorSet();
			ValueAnimator pathAnimator = ValueAnimator
					.ofFloat(0.0f, measure.getLength());
			pathAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (float) animation.getAnimatedValue();
					// Maps the distance travelled to a point on the curve; the view's top-left
					// corner follows that point.
					measure.getPosTan(value, hintPosition, null);
					buy_image.setTranslationX(hintPosition[0]);
					buy_image.setTranslationY(hintPosition[1]);
				}
			});

			android.animation.ObjectAnimator scaleIn1 = android.animation.ObjectAnimator.ofFloat(buy_image, "scaleX", 1.0F, 0.5f);
			android.animation.ObjectAnimator scaleIn2 = android.animation.ObjectAnimator.ofFloat(buy_image, "scaleY", 1.0F, 0.5f);
			android.animation.ObjectAnimator rotate = android.animation.ObjectAnimator.ofFloat(buy_image, "rotation", 0, 360);
			ObjectAnimator scaleOut1 = ObjectAnimator.ofFloat(buy_image, "scaleX", 0.5f, 0.0f);
			ObjectAnimator scaleOut2 = ObjectAnimator.ofFloat(buy_image, "scaleY", 0.5f, 0.0f);

			scaleOut1.setDuration(300);
			scaleOut2.setDuration(300);
			// Cleanup runs on both end and cancel of scaleOut1, so the view is removed whichever
			// way this animator stops.
			scaleOut1.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					decorView.removeView(buy_image);
					EventBus.getDefault().post(new Counter(0));
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					decorView.removeView(buy_image);
					EventBus.getDefault().post(new Counter(0));
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			scaleIn1.setDuration(800);
			scaleIn2.setDuration(800);
			rotate.setDuration(800);
			pathAnimator.setDuration(800);

			// pathAnimator, both scale animators and the rotation play together for 800ms, and
			// both scale-out animators follow once pathAnimator finishes.
			set.play(pathAnimator).with(scaleIn1).with(scaleIn2).with(rotate)
			.before(scaleOut1).before(scaleOut2);
			set.setInterpolator(new DecelerateInterpolator());
			set.start();
		}
	}
}

/*
 * Makes an image-load callback that, once a product image is ready, flies a copy of it from the
 * tapped view to a target view such as a cart icon. Each call builds a 60dp ImageView, adds it to
 * the activity's decor view and moves it along a quadratic curve for 800ms while it shrinks to
 * half size and turns one full rotation. After that, it shrinks to zero over 300ms. When that
 * final shrink ends or is cancelled, the view is removed and a Counter(0) event is posted on the
 * default EventBus. The activity and target view are captured by the returned listener and read
 * again on every callback.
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
import com.norberel.eat.store.search.display.ProductListAdapter;

import org.greenrobot.eventbus.EventBus;

public final class CartFlyAnimFactory
{
    public static ProductListAdapter.ImageLoadListener createFlyAnimation(final Activity activity, final View targetView)
    {
    	// Shown instead of the product image when the loader delivers a null bitmap.
    	final int defaultImageRes = R.drawable.icon_default_scart;
        return new ProductListAdapter.ImageLoadListener()
        {
            @Override
            public void onImageLoaded(View parent, Bitmap loadedBitmap)
            {
                // Nothing is added when the activity is gone or finishing, so no view is attached
                // to a window that is closing.
                if (null != activity && !activity.isFinishing())
                {
                    // 加入购物车动画
                    int[] start_location = new int[2];
                    // Screen coordinates of the tapped view's top-left corner; the flight starts
                    // from its center.
                    parent.getLocationOnScreen(start_location);// 获得按钮的location
                    int[] location = new int[2];
                    // The target's screen position decides where the flight ends.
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

                    // A new view is made for each callback, so quick repeated taps run separate
                    // flights, and each one removes only its own view.
                    final ImageView buy_image = new ImageView(activity);

                    buy_image.setBackgroundResource(R.drawable.circle_addcart_bg);

                    final int flyWidth = UiUtils.dpToPx(activity, 60);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            flyWidth, flyWidth);
                    buy_image.setLayoutParams(params);
                    // With MATRIX scaling, the default drawable is drawn at its own size from the
                    // top-left corner instead of being fitted to the 60dp box.
                    if(null == loadedBitmap) {
                        buy_image.setImageResource(defaultImageRes);
                        buy_image.setScaleType(ImageView.ScaleType.MATRIX);
                    } else {
                        buy_image.setImageBitmap(loadedBitmap);
                    }

                    // The view is added to the decor view so that it can pass over the whole
                    // window, and screen coordinates serve directly as its translations from the
                    // decor view's top-left corner.
                    final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                    decorView.addView(buy_image);
                    // The end point is moved up and to the left by an eighth of the target's width
                    // on both axes, for example target at (900,1700) with width 80 gives
                    // (890,1690).
                    int endx = location[0] - cartWidth / 8;
                    int endy = location[1] - cartWidth / 8;
                    // The start point is the center of the tapped view, for example a view at
                    // (100,500) that is 200x100 gives (200,550).
                    int startx = start_location[0] + parent.getWidth() / 2;
                    int starty = start_location[1] + parent.getHeight() / 2;

                    Path path = new Path();

                    path.moveTo(startx, starty);
                    // The control point's x is the horizontal distance from the tapped view to the
                    // target, and its y is the tapped view's top row, for example (900-100, 500) =
                    // (800,500), which bends the curve.
                    path.quadTo(location[0] - start_location[0], start_location[1], endx, endy);

                    // Arc length lets the animator step by distance along the curve; the path
                    // stays open (forceClosed false), so the length does not include a return
                    // segment.
                    final PathMeasure measure = new PathMeasure(path, false);
                    // Buffer reused on every frame for the point that getPosTan returns.
                    final float[] hintPosition = new float[2];

                    //做旋转动画，对这个图片做了三个动作1、异形移动 2、缩小 3、旋转
                    final AnimatorSet set = new AnimatorSet();
                    ValueAnimator pathAnimator = ValueAnimator
                            .ofFloat(0.0f, measure.getLength());
                    pathAnimator.addListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation)
                        {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation)
                        {

                        }
                    });

                    pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                    {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation)
                        {
                            // The animated value is a distance from 0 to the path length;
                            // getPosTan turns it into an x,y point, which becomes the view's
                            // top-left translation.
                            float value = (float) animation.getAnimatedValue();
                            measure.getPosTan(value, hintPosition, null);
                            buy_image.setTranslationX(hintPosition[0]);
                            buy_image.setTranslationY(hintPosition[1]);
                        }
                    });

                    // Halving the scale and turning 0 to 360 degrees both run alongside the path
                    // movement.
                    android.animation.ObjectAnimator scaleIn1 = android.animation.ObjectAnimator.ofFloat(buy_image, "scaleX", 1.0F, 0.5f);
                    android.animation.ObjectAnimator scaleIn2 = android.animation.ObjectAnimator.ofFloat(buy_image, "scaleY", 1.0F, 0.5f);
                    android.animation.ObjectAnimator rotate = android.animation.ObjectAnimator.ofFloat(buy_image, "rotation", 0, 360);
                    ObjectAnimator scaleOut1 = ObjectAnimator.ofFloat(buy_image, "scaleX", 0.5f, 0.0f);
                    ObjectAnimator scaleOut2 = ObjectAnimator.ofFloat(buy_image, "scaleY", 0.5f, 0.0f);

                    // The final shrink from half size to nothing is shorter, at 300ms, and starts
                    // only after the flight.
                    scaleOut1.setDuration(300);
                    scaleOut2.setDuration(300);
                    // Only scaleOut1 has this listener; it ends at the same time as scaleOut2, so
                    // its end or cancel removes the overlay and sends the counter event.
                    scaleOut1.addListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            decorView.removeView(buy_image);
                            EventBus.getDefault().post(new Counter(0));
                        }

                        @Override
                        public void onAnimationCancel(Animator animation)
                        {
                            decorView.removeView(buy_image);
                            EventBus.getDefault().post(new Counter(0));
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation)
                        {
                        }
                    });
                    scaleIn1.setDuration(800);
                    scaleIn2.setDuration(800);
                    rotate.setDuration(800);
                    pathAnimator.setDuration(800);

                    // The builder is anchored on pathAnimator: the two scale animators and the
                    // rotation start with it, and both scaleOut animators start when it ends, for
                    // a total of 1100ms.
                    set.play(pathAnimator).with(scaleIn1).with(scaleIn2).with(rotate)
                            .before(scaleOut1).before(scaleOut2);
                    // An interpolator set on an AnimatorSet applies to every child, so the flight,
                    // scaling and rotation all slow down toward their ends.
                    set.setInterpolator(new DecelerateInterpolator());
                    set.start();
                }
            }
        };
    }
}

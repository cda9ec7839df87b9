package com.zc.molihealth.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Static builders and players for view animations. All durations are milliseconds, and translate
 * offsets are pixels relative to the view's laid-out position.
 */
public class AnimationHelper {

	/**
	 * Create a new RotateAnimation with the given parameters, pivoting around
	 * the center of the view
	 * 
	 * @param from
	 *            start angle
	 * @param to
	 *            end angle
	 * @param durationMillis
	 *            duration of animation
	 * @return the new animation
	 */
	public static Animation createRotateAnimation(float from, float to, long durationMillis) {
		// The pivot is half the view's own width and height, so the view turns about its center.
		RotateAnimation rotate = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		// fillAfter keeps the final angle after the animation ends. Without it the view snaps back
		// to where it started.
		rotate.setFillAfter(true);
		return rotate;
	}

	/**
	 * Creates an Alpha animation with the given parameters
	 * 
	 * @param startAlpha
	 *            starting alpha value for the animation, where 1.0 means fully
	 *            opaque and 0.0 means fully transparent.
	 * @param endAlpha
	 *            ending alpha value for the animation, where 1.0 means fully
	 *            opaque and 0.0 means fully transparent.
	 * @param durationMillis
	 *            duration of animation
	 * @return the new animation
	 */
	public static Animation createAlphaAnimation(float startAlpha, float endAlpha, long durationMillis) {
		AlphaAnimation aplha = new AlphaAnimation(startAlpha, endAlpha);
		aplha.setDuration(durationMillis);
		aplha.setFillAfter(true);
		return aplha;
	}

	/**
	 * Creates a scale animation making the item 1.5 times bigger
	 * 
	 * @param durationMillis
	 *            duration of animation
	 * @return the new animation
	 */
	public static Animation createEnlargeAnimation(long durationMillis) {
		// This scales from 1 to 1.5 about the center. fillAfter is not set, so the view returns to
		// normal size when the animation ends.
		ScaleAnimation animation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(durationMillis);
		return animation;
	}

	/**
	 * Creates a scale animation with the given scale
	 * 
	 * @param scale
	 *            the amount to scale in X and Y
	 * @param durationMillis
	 *            duration of animation
	 * @return the new animation
	 */
	public static Animation createScaleAnimation(float scale, long durationMillis) {
		// Scaling starts at the view's normal size (1), so a scale below 1 shrinks it and a scale
		// above 1 grows it.
		ScaleAnimation animation = new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(durationMillis);
		return animation;
	}

	/**
	 * Creates a translate animation.
	 * 
	 * @param fromXDelta
	 *            the X delta offset when the animation starts
	 * @param toXDelta
	 *            the X delta offset when the animation ends
	 * @param fromYDelta
	 *            the Y delta offset when the animation starts
	 * @param toYDelta
	 *            the Y delta offset when the animation ends
	 * @param durationMillis
	 *            duration of animation
	 * @return the new animation
	 */
	public static Animation createTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long durationMillis) {
		TranslateAnimation translate = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		translate.setDuration(durationMillis);
		translate.setFillAfter(true);
		return translate;
	}

	/**
	 * Plays the entrance animation on the given view
	 * 
	 * @param layout
	 */
	public static void playEntranceAnimation(View layout) {
		// true makes every child use the set's interpolator.
		AnimationSet animationSet = new AnimationSet(true);
		// 测量控件以获取其高度
		layout.measure(0, 0);
		// measure(0, 0) passes UNSPECIFIED specs, so this is the view's natural height without any
		// parent limit.
		int hight = layout.getMeasuredHeight();
		// The view slides up from one full height below its place while fading from 0.8 to 1, both
		// over 600 ms.
		animationSet.addAnimation(createTranslateAnimation(0, 0, hight, 0, 600));
		animationSet.addAnimation(createAlphaAnimation(0.8f, 1f, 600));
		// setAnimation only attaches the set, and it starts on the view's next draw.
		// startAnimation is what plays it at once.
		layout.setAnimation(animationSet);
	}

	public static Animation createScaleSetAnimation(float scale, long durationMillis) {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(createScaleAnimation(scale, durationMillis));
		// A duration set on an AnimationSet overrides the durations of its children.
		animationSet.setDuration(durationMillis);
		return animationSet;
	}

	/**
	 * Plays the shake animation on the given view
	 */
	public static void playShakeAnimation(View layout) {
		// false lets each child keep its own timing, and the start offsets below place the steps
		// one after another.
		AnimationSet animationSet = new AnimationSet(false);

		Animation tran1 = createTranslateAnimation(0, 0, 0, -200, 110);
		Animation tran2 = createTranslateAnimation(0, 0, -200, 0, 80);
		Animation tran3 = createTranslateAnimation(0, 0, 0, -50, 25);
		Animation tran4 = createTranslateAnimation(0, 0, -50, 0, 25);

		// The timeline is: up 200 px over 20–130 ms, down over 230–310, up 50 px over 360–385,
		// down over 400–425. Change any duration and the later offsets must move with it.
		tran1.setStartOffset(20);
		tran2.setStartOffset(110 + 20 + 100);
		tran3.setStartOffset(110 + 20 + 80 + 150);
		tran4.setStartOffset(110 + 20 + 80 + 150 + 25 + 15);

		animationSet.addAnimation(tran1);
		animationSet.addAnimation(tran2);
		animationSet.addAnimation(tran3);
		animationSet.addAnimation(tran4);

		layout.startAnimation(animationSet);
	}

	/**
	 * This uses the same timeline as playShakeAnimation, but the heights are 50 px and then 25 px.
	 */
	public static void playSmallShakeAnimation(View layout) {
		AnimationSet animationSet = new AnimationSet(false);

		Animation tran1 = createTranslateAnimation(0, 0, 0, -50, 110);
		Animation tran2 = createTranslateAnimation(0, 0, -50, 0, 80);
		Animation tran3 = createTranslateAnimation(0, 0, 0, -25, 25);
		Animation tran4 = createTranslateAnimation(0, 0, -25, 0, 25);

		tran1.setStartOffset(20);
		tran2.setStartOffset(110 + 20 + 100);
		tran3.setStartOffset(110 + 20 + 80 + 150);
		tran4.setStartOffset(110 + 20 + 80 + 150 + 25 + 15);

		animationSet.addAnimation(tran1);
		animationSet.addAnimation(tran2);
		animationSet.addAnimation(tran3);
		animationSet.addAnimation(tran4);

		layout.startAnimation(animationSet);
	}

	public static void playIconsFlyIn(RelativeLayout parent, ImageView imgMore, long animDuration) {
		parent.setVisibility(View.VISIBLE);
		// Index 0 is skipped, so only ImageView children from index 1 on move. With one child or
		// none, the loop never runs, which also avoids dividing by zero below.
		for (int i = 1; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) instanceof ImageView) {
				ImageView tempImg = (ImageView) parent.getChildAt(i);

				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(createRotateAnimation(-360, 0, animDuration));
				animationSet.addAnimation(createAlphaAnimation(0.5f, 1, animDuration));
				// Each icon starts at imgMore's position and ends at its own. getLeft and getTop
				// are zero until layout has run.
				animationSet.addAnimation(createTranslateAnimation(imgMore.getLeft() - tempImg.getLeft(), 0, imgMore.getTop() - tempImg.getTop(), 0, animDuration));
				animationSet.setFillAfter(true);
				animationSet.setDuration(animDuration);
				// The start is staggered across 100 ms. For example, with 5 children the offsets
				// are 25, 50, 75 and 100 ms.
				animationSet.setStartOffset(i * 100 / (parent.getChildCount() - 1));
				// An overshoot tension of 1 carries each icon slightly past its spot before it
				// settles.
				animationSet.setInterpolator(new OvershootInterpolator(1));

				tempImg.startAnimation(animationSet);
			}
		}
	}

	public static void playIconsFlyOut(final RelativeLayout parent, ImageView imgMore, long animDuration) {
		final int[] remaining = { 0 };
		for (int i = 1; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) instanceof ImageView) {
				final ImageView tempImg = (ImageView) parent.getChildAt(i);
				remaining[0]++;
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(createRotateAnimation(0, -360, animDuration));
				animationSet.addAnimation(createAlphaAnimation(1, 0.5f, animDuration));
				animationSet.addAnimation(createTranslateAnimation(0, imgMore.getLeft() - tempImg.getLeft(), 0, imgMore.getTop() - tempImg.getTop(), animDuration));
				animationSet.setFillAfter(true);
				animationSet.setDuration(animDuration);
				// This is the reverse stagger, so the last child starts first. With 5 children the
				// offsets are 100, 75, 50 and 25 ms.
				animationSet.setStartOffset((parent.getChildCount() - i) * 100 / (parent.getChildCount() - 1));
				// The anticipate interpolator pulls each icon back slightly before it flies toward
				// imgMore.
				animationSet.setInterpolator(new AnticipateInterpolator(1));
				animationSet.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The parent is hidden only once every icon's set has ended.
						if (--remaining[0] == 0) {
							parent.setVisibility(View.GONE);
						}
					}
				});
				tempImg.startAnimation(animationSet);
			}
		}
	}

	/**
	 * The view fades from 1 to 0.3 while growing 1.5 times. The set's duration overrides both
	 * children's durations.
	 */
	public static Animation createFadeScaleAnimation(long animDuration) {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(createAlphaAnimation(1, 0.3f, animDuration));
		animationSet.addAnimation(createEnlargeAnimation(animDuration));
		animationSet.setDuration(animDuration);
		return animationSet;
	}
}

/*
 * Plays a frame animation set as a target view's background and shows or hides that view around
 * it. start records the onStop callback, makes the view visible, starts the animation and runs
 * onStart. stop halts the animation, optionally hides the view and runs the recorded callback
 * once. Most other public methods are aliases of these two or of isRunning.
 */
package com.zc.molihealth.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

/**
 * 加载动画：在目标 View 上播放帧动画
 */
public class LoadingAnimator {

	private final View target;
	private final AnimationDrawable animation;
	private Runnable onStop;

	public LoadingAnimator(Context context, int animationRes, View target) {
		this.target = target;
		target.setBackgroundResource(animationRes);
		// If the resource is not an AnimationDrawable, animation stays null. start and stop then
		// only change visibility and run callbacks, and isRunning is always false.
		animation = target.getBackground() instanceof AnimationDrawable ? (AnimationDrawable) target.getBackground() : null;
	}

	/**
	 * 开始播放；onStart 随即执行，onStop 在 stop 时执行
	 */
	public void start(Runnable onStart, Runnable onStop) {
		this.onStop = onStop;
		target.setVisibility(View.VISIBLE);
		if (animation != null) {
			animation.start();
		}
		if (onStart != null) {
			onStart.run();
		}
	}

	public void show(Runnable onStart, Runnable onStop) {
		start(onStart, onStop);
	}

	public void startAnimation(Runnable onStart, Runnable onStop) {
		start(onStart, onStop);
	}

	/**
	 * 停止播放；hide 为 true 时同时隐藏目标 View
	 */
	public void stop(boolean hide) {
		if (animation != null) {
			animation.stop();
		}
		if (hide) {
			target.setVisibility(View.GONE);
		}
		if (onStop != null) {
			// The field is cleared before the call, so a second stop, or a stop made from inside
			// the callback, does not run it again.
			Runnable r = onStop;
			onStop = null;
			r.run();
		}
	}

	public void dismiss(boolean hide) {
		stop(hide);
	}

	public boolean isRunning() {
		return animation != null && animation.isRunning();
	}

	public boolean isAnimating() {
		return isRunning();
	}

	public boolean isShowing() {
		return isRunning();
	}

	/**
	 * Starting this way passes a null onStop, which replaces any callback recorded by an earlier
	 * start.
	 */
	public void setRunning(boolean running) {
		if (running) {
			start(null, null);
		} else {
			stop(false);
		}
	}

	public void setAnimating(boolean running) {
		setRunning(running);
	}
}

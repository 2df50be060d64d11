/*
 * Plays a 300 ms horizontal scale animation on a screen's root view: from full width to zero to
 * close, or from zero to full width to open. Both public entry points go through swing. Only the
 * closing one can pass a listener, which runs when the animation ends, and keepState decides
 * whether the final scale stays after the end.
 */
package com.alvodex.BW4002.common;

import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 画面のルートビューを回転するように閉じる・開くアニメーション
 */
public class ActivitySwitcher {

	private static final int DURATION = 300;

	public interface AnimationFinishedListener {
		void onAnimationFinished();
	}

	/**
	 * 画面を開くアニメーション
	 *
	 * @param container 画面のルートビュー
	 * @param windowManager 画面サイズの取得に使う
	 * @param keepState trueならアニメーション後の状態を保つ
	 */
	public static void animationIn(View container, WindowManager windowManager, boolean keepState) {
		swing(container, windowManager, 0f, 1f, null, keepState);
	}

	/**
	 * 画面を閉じるアニメーション。終了後にlistenerを呼ぶ
	 */
	public static void animationOut(View container, WindowManager windowManager,
			AnimationFinishedListener listener, boolean keepState) {
		swing(container, windowManager, 1f, 0f, listener, keepState);
	}

	private static void swing(View container, WindowManager windowManager, float fromX, float toX,
			final AnimationFinishedListener listener, boolean keepState) {
		// 画面中央を軸に横方向へ縮める・広げる
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
		// The pivot comes from the display size, not the view size, so the view shrinks toward the
		// screen's center point; the vertical scale stays at 1.
		ScaleAnimation animation = new ScaleAnimation(fromX, toX, 1f, 1f, size.x / 2f, size.y / 2f);
		animation.setDuration(DURATION);
		// With fillAfter false the view snaps back to its normal drawing when the animation ends,
		// even after a closing animation.
		animation.setFillAfter(keepState);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// animationIn always passes null, so only closing animations call back.
				if (listener != null) {
					listener.onAnimationFinished();
				}
			}
		});
		container.startAnimation(animation);
	}
}

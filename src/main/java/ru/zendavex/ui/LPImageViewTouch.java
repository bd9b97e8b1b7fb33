/*
 * Zoomable image view where a confirmed single tap toggles a set of companion views between shown
 * and faded out, and tells the application to hide or show the status bar to match. setViews must
 * run first: it registers the views and builds the fade animation that hide() starts. hide() and
 * restore() flip the shared isFullScreenMode flag, and onSingleTapConfirmed passes the new value
 * on.
 */
package ru.zendavex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.Arrays;

import ru.zendavex.app.LPApplication;

public class LPImageViewTouch extends ImageViewTouch {
	/** Тэг для логирования */
	public static final String TAG = "LPImageViewTouch";
	/** Список элементов, которые скрываются/отображаются по нажатию на экран */
	private ArrayList<View> views;
	/** Флаг для скрытия окна
	 * true — элементы скрыты
	 * false — элементы показаны */
	private boolean isFullScreenMode = false;
	/** {@link android.view.animation.Animation} для затухания {@link #views} */
	private AlphaAnimation fadeOutAnimation;

	private static final int FADE_ANIMATION_DURATION = 250;


	public LPImageViewTouch(Context context) {
		super(context);
	}

	public LPImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LPImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setMinScale(float value) {
		super.setMinScale(value);
	}

	@Override
	public void setMaxScale(float value) {
		super.setMaxScale(value);
	}

	/**
	 * Задать элементы, которые скрываются/отображаются по нажатию на экран
	 */
	public void setViews(View... v) {
		// Copies the varargs into a new list and resets to shown mode, so a new set of views
		// starts visible.
		views = new ArrayList<View>(Arrays.asList(v));
		isFullScreenMode = false;

		// Анимация для скрытия миниатюр

		fadeOutAnimation = new AlphaAnimation(1, 0);
		// 250 ms fade from full to zero alpha, shared by every hidden view.
		fadeOutAnimation.setDuration(FADE_ANIMATION_DURATION);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the fade ends the views are also set to alpha 0 and GONE, so they stay
				// hidden and free their layout space; restore() undoes each of these steps.
				try {
					if (views == null) return;
					for (View view : views) {
						if (view != null) {
							view.setAlpha(0f);
							view.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) { Log.e(TAG, "", e); }
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }
		});
	}

	public ArrayList<View> getViews() {
		return views;
	}

	/**
	 * Скрыть элементы
	 */
	private void hide() {
		// No effect until setViews has been called.
		if (views == null) return;
		isFullScreenMode = true;
		for (View view : this.views) {
			// Only currently visible views are faded; they are disabled first so they ignore
			// touches while fading.
			if ((view != null) && (view.getVisibility() == View.VISIBLE)) {
				view.setEnabled(false);
				view.startAnimation(fadeOutAnimation);
			}
		}
	} // hide

	/**
	 * Показать элементы
	 */
	private void restore() {
		if (views == null) return;
		isFullScreenMode = false;
		for (View view : views) {
			if (view != null) {
				view.setEnabled(true);
				// Cancels a running fade before forcing full alpha and visibility.
				view.clearAnimation();
				view.setAlpha(1);
				view.setVisibility(View.VISIBLE);
			}
		}
	} // restore

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		try {
			// Each tap flips the mode, so taps alternate hide, restore, hide.
			if (isFullScreenMode) // Пора показаться
				restore();
			else // Пора скрыть все к чертовой бабушке
				hide();

            // Скрывает или показывает статус-бар активити
            LPApplication.getInstance().switchStatusBarVisibility(UserHomeActivity.getInstance(), isFullScreenMode);
        } catch (Exception ex) {
			Log.e(TAG, "", ex);
		}
		// Always reports the tap as handled, even when toggling throws.
		return true;
	} // onSingleTapConfirmed
}

/*
 * Shows a short full-screen shower of the selected reaction icon. onCreate scatters twenty
 * ImageViews at random spots and starts a Timer; each tick hops to the UI thread, decrements
 * rainNmax and nudges every icon 0 to 4 pixels right and down. When rainNmax drops below 1 the
 * timer is cancelled, the icons hidden and the activity finished; onDestroy cancels the timer too.
 */
package com.velbebex.likescounts;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.velbebex.styleyourtalentnew.LifelineActivity;
import com.velbebex.styleyourtalentnew.R;

import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RainActivity extends Activity {

	private final static int[] rainImageIds = { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5, R.id.iv6,
			R.id.iv7, R.id.iv8, R.id.iv9, R.id.iv10, R.id.iv11, R.id.iv12, R.id.iv13, R.id.iv14, R.id.iv15,
			R.id.iv16, R.id.iv17, R.id.iv18, R.id.iv19, R.id.iv20 };

	/**
	 * Indexed by LifelineActivity.selectedImage; positions 1 to 6 hold the reaction images.
	 */
	private final static int[] reactionDrawables = { -1,R.drawable.like1,R.drawable.dislike,R.drawable.praying_hands,
	R.drawable.crying,R.drawable.love,R.drawable.middle_finger };
	
	private int ticksPerSecond = 70;
	/**
	 * Must not exceed the length of rainImageIds, since the loops in onCreate index that array up
	 * to this count.
	 */
	private int NumOfRain = 20;

	private ImageView[] iv = new ImageView[NumOfRain];
	private int rainNmax;
	public static int screenHeight;
	public static int screenWidth;
	private Timer rainTimer;
	private RainTimerTask rainTimerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custom_rain1);

		int christmas=Calendar.getInstance().get(Calendar.YEAR);
		// The animation runs only in the years listed; in any other year the activity finishes
		// without showing it.
		if(christmas==2016||christmas==2017||christmas==2018) {

			for (int i = 0; i < NumOfRain; i++) {
				iv[i] = (ImageView) findViewById(rainImageIds[i]);
			}

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;

			Random r = new Random();

			for (int i = 0; i < NumOfRain; i++) {
				iv[i].setBackgroundDrawable(getResources().getDrawable(reactionDrawables[LifelineActivity.selectedImage]));
				iv[i].setVisibility(View.VISIBLE);
				// nextInt needs a positive bound, so this relies on a display size above zero.
				int x = r.nextInt(screenWidth);
				int y = r.nextInt(screenHeight);

				iv[i].setX(x);
				iv[i].setY(y);

			}

			// At 70 ticks per second this gives 210 ticks; with the 14 ms period below that is
			// about 2.9 seconds of animation.
			rainNmax = ticksPerSecond * 3;
			startRainTimer();

		} else {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		resetRainTimer();
		super.onDestroy();
	}

	private void displayRainState() {

		Random r = new Random();

		if (rainNmax < 1) {
			resetRainTimer();
			for (int i = 0; i < NumOfRain; i++) {
				iv[i].setVisibility(View.GONE);
			}
			finish();

		}

		else {
			for (int i = 0; i < NumOfRain; i++) {
				float x = r.nextInt(5) + iv[i].getX();
				float y = r.nextInt(5) + iv[i].getY();

				// An icon that drifts past the right or bottom edge restarts at a random spot in
				// the first half of that axis, e.g. with width 1080 it jumps to x 0 to 539.
				if (x > screenWidth) {
					x = r.nextInt(screenWidth / 2);
				}
				if (y > screenHeight) {
					y = r.nextInt(screenHeight / 2);
				}

				iv[i].setX(x);
				iv[i].setY(y);
			}
		}

	}

	private void startRainTimer() {
		resetRainTimer();

		rainTimer = new Timer();
		rainTimerTask = new RainTimerTask();

		// Integer division makes both the first delay and the period 1000 / 70 = 14 ms.
		rainTimer.schedule(rainTimerTask, 1000 / ticksPerSecond, 1000 / ticksPerSecond);
	}

	private void resetRainTimer() {
		// Does nothing when no timer exists, so it can run both before scheduling and from
		// onDestroy.
		if (rainTimerTask != null) {
			rainTimerTask.cancel();
			rainTimerTask = null;
		}
		if (rainTimer != null) {
			rainTimer.cancel();
			rainTimer = null;
		}
	}

	class RainTimerTask extends TimerTask {
		public void run() {

			// Timer runs on its own thread; the counter update and view moves are posted to the UI
			// thread, so they happen in order there.
			runOnUiThread(new Runnable() {// UI thread

				@Override
				public void run() {

					rainNmax--;

					displayRainState();

				}
			});
		}
	}

}

/*
 * Gives each screen test a seeded WebServiceStub on a free port, with the app's base URL pointed
 * at it, plus helpers for signed-in state, started activities and background work. Before each
 * test the static values and the base URL are reset, so a test that appends a path to the URL, or
 * leaves push or comment state behind, does not affect the next one. The service is stopped after
 * each test.
 */
package com.velbebex.styleyourtalentnew;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.velbebex.webservices.Store;
import com.velbebex.webservices.WebServiceStub;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the stand-in web service with its seed data on a free port and points the app at it;
 * the shared values a push or a comments screen leaves behind start empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {

	protected WebServiceStub service;
	protected Store store;

	@Before
	public void startService() throws Exception {
		// These are static fields, so whatever an earlier test left in them is cleared here.
		GlobalArraylists.CHECK_NOTF = "";
		GlobalArraylists.commentType = "";
		store = Store.seeded();
		service = new WebServiceStub(store);
		// Port 0 lets the service pick a free port. The URL it returns replaces the app's base
		// URL, so every request the app builds reaches this store.
		Webservices.BASE_URL = service.start(0);
	}

	@After
	public void stopService() {
		service.stop();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("USER", 0);
	}

	/** Stores the member as signed in, as Login does. */
	protected static void signIn(String memberId) {
		// commit writes synchronously, so a screen built right after this call reads these keys.
		// They are the same four keys the sign-in test checks after a real sign-in.
		prefs().edit().putString("USERID", memberId).putString("USERIDNEW", memberId)
				.putString("groupname", "Home").putString("HOME", "home").commit();
	}

	/** The class of the activity the screen started last, or null when it started none. */
	protected static String next(Activity screen) {
		// The shadow hands out started intents one at a time and removes each one, so a second
		// call returns the next start, or null.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls rather than blocks. Each round runs what is posted to the main looper, then sleeps
		// 10 ms to give background threads time. fail throws, which ends the loop after about 10
		// s.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/**
	 * Waits, without running the main looper, until the background tasks started so far have run and
	 * posted their results: tasks run one after another, so this one runs after them.
	 */
	protected static void backgroundDone() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time in order, so this countdown runs only after
		// every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** Activities are looked up as on a device that has a browser and no YouTube app. */
	protected static void onlyABrowser() {
		// With checking on, starting an activity that nothing resolves throws instead of being
		// recorded. Only the browser registered below can take a view intent, and only for http
		// links.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
	}
}

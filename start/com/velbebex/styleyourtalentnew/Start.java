/*
 * Runs the app headless under Robolectric against the local web service stub and prints its first
 * screen. The test seeds a stub service, points the app's base URL at it, builds the launcher
 * activity from the manifest, then walks the window's view tree. main runs that single test
 * through JUnitCore, so the class can be started as a plain program that exits 0 on success and 1
 * on failure.
 */
package com.velbebex.styleyourtalentnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.utility.Webservices;
import com.velbebex.webservices.Store;
import com.velbebex.webservices.WebServiceStub;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host would: the stand-in web service on 127.0.0.1 with its seed data,
 * then the manifest's launcher activity under Robolectric; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		WebServiceStub service = new WebServiceStub(Store.seeded());
		// BASE_URL must be set before the activity is built, because the screen may call the
		// service while it is being created.
		Webservices.BASE_URL = service.start(0);
		Context context = RuntimeEnvironment.getApplication();
		// The manifest's launcher intent decides which screen opens; a package with no launcher
		// activity gives a null intent, and the next line then fails.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() drives the activity through create, start and resume, so the printed views are
		// those of a fully shown screen.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("web service: " + Webservices.BASE_URL);
		System.out.println("application: " + activity.getApplication().getClass().getName());
		System.out.println("screen: " + launcher.getName());
		print(activity.getWindow().getDecorView());
		// The stub stops only after printing; an exception thrown earlier skips this line.
		service.stop();
	}

	private static void print(View view) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids in the app's own resource package (0x7f) are printed, which leaves out the
		// framework's decor views; getResourceEntryName also needs a real resource id.
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			String hint = view instanceof TextView && ((TextView) view).getHint() != null
					? " hint \"" + ((TextView) view).getHint() + "\"" : "";
			System.out.println("  " + view.getResources().getResourceEntryName(view.getId())
					+ " (" + view.getClass().getSimpleName() + ")" + text + hint);
		}
		// Children are visited depth first in child order, so lines print in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

/*
 * Drives the sign-in, register, terms and forgot-password screens against the seeded service and
 * checks what they store, show and start next. Each form is filled by typing into its fields and
 * clicking its button. Checks the screen makes itself are asserted at once. Answers from the
 * service are awaited with waitUntil, because requests run in the background and post back to the
 * main looper. Results are read from the shared preferences, the toasts, the started intents, and
 * the service's store and request log.
 */
package com.velbebex.styleyourtalentnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velbebex.styleyourtalentnew.utility.GlobalArraylists;
import com.velbebex.styleyourtalentnew.utility.ServiceHandler;
import com.velbebex.styleyourtalentnew.utility.Webservices;

import java.net.ServerSocket;
import java.util.ArrayList;

import ly.img.android.sdk.configuration.AbstractConfig;
import ly.img.android.sdk.configuration.PhotoEditorSdkConfig;

import org.acra.ACRA;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends ServiceTestBase {

	@Before
	public void newInstall() {
		// This is static, so it would otherwise keep a push id registered by an earlier test. The
		// push test relies on it starting empty.
		GlobalArraylists.GCM_ID = "";
	}

	private Login startLogin() {
		// setup runs the activity through create, start and resume, so anything Login does on
		// opening has already happened when this returns.
		return Robolectric.buildActivity(Login.class).setup().get();
	}

	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void startInitialisesTheAppAndShowsTheForm() {
		Login login = startLogin();
		assertTrue(ACRA.isInitialised());
		ArrayList<AbstractConfig.StickerConfigInterface> stickers = PhotoEditorSdkConfig.getStickerConfig();
		// Clearing the list and then running the application's onCreate again shows that onCreate
		// refills the same list object that getStickerConfig returned.
		stickers.clear();
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(30, stickers.size());
		assertNotNull(login.findViewById(R.id.btnLogin));
		assertFalse(login.isFinishing());
	}

	@Test
	public void offlineLoginSaysSoAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, Login toasts and finishes during setup, before the form is ever
		// used.
		shadowOf(cm).setActiveNetworkInfo(null);
		Login login = startLogin();
		assertEquals("No Internet connect found", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
	}

	@Test
	public void signInStoresTheMemberAndOpensMainScreen() throws Exception {
		Login login = startLogin();
		type(login, R.id.editUsernameLogin, "anna@example.com");
		type(login, R.id.editPaswdLogin, "anna123");
		login.findViewById(R.id.btnLogin).performClick();
		// The sign-in runs in the background, so the test waits for Login to finish before reading
		// what it stored.
		waitUntil(() -> login.isFinishing());
		assertEquals("1", prefs().getString("USERID", ""));
		assertEquals("1", prefs().getString("USERIDNEW", ""));
		assertEquals("Home", prefs().getString("groupname", ""));
		assertEquals("home", prefs().getString("HOME", ""));
		assertEquals(MainScreen.class.getName(), next(login));
		// the password goes in the request's body
		assertFalse(service.requests.toString().contains("anna123"));
	}

	@Test
	public void signInRefusalsAndChecks() throws Exception {
		Login login = startLogin();
		type(login, R.id.editUsernameLogin, "anna@example.com");
		login.findViewById(R.id.btnLogin).performClick();
		// Asserted right after the click with no wait, because an empty password is refused on the
		// screen without any request.
		assertEquals("Complete your all field first", ShadowToast.getTextOfLatestToast());

		type(login, R.id.editPaswdLogin, "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		// A wrong password does reach the service, so the test waits for its refusal. Login stays
		// open and stores no member.
		waitUntil(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("USERID", ""));
	}

	@Test
	public void storedMemberSkipsTheForm() {
		// A member id already in the preferences makes Login skip the form and open MainScreen
		// during setup.
		signIn("2");
		Login login = startLogin();
		assertTrue(login.isFinishing());
		assertEquals(MainScreen.class.getName(), next(login));
	}

	@Test
	public void pushRegistrationIsStoredAndSentWithTheNextSignIn() throws Exception {
		Login login = startLogin();
		// Push registration runs when Login opens. The id lands both in the preferences and in
		// GlobalArraylists.GCM_ID.
		waitUntil(() -> !prefs().getString("gcmid", "").equals(""));
		String gcmId = prefs().getString("gcmid", "");
		assertEquals(gcmId, GlobalArraylists.GCM_ID);
		type(login, R.id.editUsernameLogin, "ben@example.com");
		type(login, R.id.editPaswdLogin, "ben123");
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil(() -> login.isFinishing());
		// The next sign-in carries that id, and the service writes it to member 2's row.
		assertEquals(gcmId, store.find("members", "id", "2").getString("gcm_id"));
	}

	private Registered fillRegisterForm(String email, String password, String confirm) {
		Registered form = Robolectric.buildActivity(Registered.class).setup().get();
		type(form, R.id.editFullname, "Eva Lind");
		type(form, R.id.editUsername, "eva");
		type(form, R.id.editEmailId, email);
		type(form, R.id.editPwd, password);
		type(form, R.id.editCPwd, confirm);
		return form;
	}

	@Test
	public void registerCreatesTheMemberAndOpensLogin() throws Exception {
		Registered form = fillRegisterForm("eva@example.com", "eva123", "eva123");
		((RadioButton) form.findViewById(R.id.radioFemale)).setChecked(true);
		form.findViewById(R.id.btnRegistered).performClick();
		waitUntil(() -> form.isFinishing());
		JSONObject eva = store.find("members", "email", "eva@example.com");
		assertEquals("eva", eva.getString("username"));
		// The first name is the first word of the two-word full name that fillRegisterForm types.
		assertEquals("Eva", eva.getString("firstname"));
		assertEquals("female", eva.getString("gender"));
		assertEquals(Login.class.getName(), next(form));
		// The password is stored as typed, yet the request log never shows it.
		assertEquals("eva123", eva.getString("password"));
		assertFalse(service.requests.toString().contains("eva123"));
	}

	@Test
	public void registerChecksTheFormAndTheServiceRefusesAKnownEmail() throws Exception {
		int members = store.table("members").size();
		Registered form = fillRegisterForm("eva@example.com", "eva123", "eva124");
		form.findViewById(R.id.btnRegistered).performClick();
		// Mismatched passwords are caught on the screen. Clearing the username afterwards triggers
		// the empty-field check instead. Neither check sends a request.
		assertEquals("Password and Confirm password  not match", ShadowToast.getTextOfLatestToast());

		type(form, R.id.editUsername, "");
		form.findViewById(R.id.btnRegistered).performClick();
		assertEquals("Complete you all fields first", ShadowToast.getTextOfLatestToast());
		assertEquals(members, store.table("members").size());

		// An email already in the seeded store passes the form checks but is refused by the
		// service. The form stays open and no member is added.
		Registered again = fillRegisterForm("anna@example.com", "x", "x");
		again.findViewById(R.id.btnRegistered).performClick();
		waitUntil(() -> "Email already registered".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertEquals(members, store.table("members").size());
	}

	@Test
	public void registerSurvivesAServiceThatDoesNotAnswer() throws Exception {
		// The base class resets BASE_URL before each test, so the changed path lasts only for this
		// test.
		Webservices.BASE_URL += "gone/";
		Registered form = fillRegisterForm("eva@example.com", "eva123", "eva123");
		form.findViewById(R.id.btnRegistered).performClick();
		// The progress bar going away marks that the failed request has been handled. The form
		// must then still be open.
		waitUntil(() -> form.findViewById(R.id.progressRegister).getVisibility() == View.GONE);
		assertFalse(form.isFinishing());
	}

	@Test
	public void termsLinkOpensTheTerms() {
		Registered form = Robolectric.buildActivity(Registered.class).setup().get();
		form.findViewById(R.id.textTermCndtn).performClick();
		Intent terms = shadowOf(form).getNextStartedActivity();
		assertEquals(TermAndCondition.class.getName(), terms.getComponent().getClassName());
		TermAndCondition screen = Robolectric.buildActivity(TermAndCondition.class, terms).setup().get();
		// The terms text is the first child of the scroll view that forms the screen's content.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(screen.getString(R.string.terms), ((TextView) scroll.getChildAt(0)).getText().toString());
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		Login login = startLogin();
		login.findViewById(R.id.textForgotPassword).performClick();
		Intent forgot = shadowOf(login).getNextStartedActivity();
		ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
		type(screen, R.id.editEmailForgot, "chloe@example.com");
		screen.findViewById(R.id.btnForgotPassword).performClick();
		waitUntil(() -> screen.isFinishing());
		assertEquals("A new password has been sent to your email", ShadowToast.getTextOfLatestToast());
		// Once the reset succeeds, member 3's password no longer matches the seeded one.
		assertFalse(store.find("members", "id", "3").getString("password").equals("chloe123"));
	}

	@Test
	public void forgotPasswordRefusesAnUnknownEmailAndSendsNoEmptyOne() throws Exception {
		ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		// An empty email is refused at once with no request. An unknown email waits for the
		// service's answer.
		screen.findViewById(R.id.btnForgotPassword).performClick();
		assertEquals("Enter your email first", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.editEmailForgot, "nobody@example.com");
		screen.findViewById(R.id.btnForgotPassword).performClick();
		waitUntil(() -> "No account with this email".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void serviceHandlerAnswersEmptyWhenTheServiceIsDown() throws Exception {
		// Binding port 0 and then closing the socket gives a port nothing listens on, so the
		// connection is refused. makeServiceCall must then return an empty string instead of
		// throwing.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		assertEquals("", new ServiceHandler().makeServiceCall("http://127.0.0.1:" + closedPort + "/webservices/login_service.php", 1));
	}
}

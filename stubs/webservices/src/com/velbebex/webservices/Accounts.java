/*
 * Part of the stand-in for the app's PHP web service: sign-in, registration and a new password.
 */
package com.velbebex.webservices;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Handlers read and write the members table of the shared store.
 */
class Accounts {

	private final Store store;

	/**
	 * Registers each handler under the script name the app requests, so the service routes those
	 * calls here.
	 */
	Accounts(WebServiceStub service) {
		store = service.store;
		service.on("login_service.php", this::login);
		service.on("register_service.php", this::register);
		service.on("forgot_password.php", this::forgotPassword);
	}

	private Object login(WebServiceStub.Request r) throws Exception {
		JSONObject member = store.find("members", "email", r.param("email"));
		// An unknown email and a wrong password get the same answer, with member_id "".
		if (member == null || !member.getString("password").equals(r.param("password"))) {
			return answer("0", "Invalid email or password", "");
		}
		// Records the device's gcm_id and the login time on the member row that was found.
		member.put("gcm_id", r.param("gcm_id")).put("last_login", WebServiceStub.now());
		return answer("1", "Login successful", member.getString("id"));
	}

	private Object register(WebServiceStub.Request r) throws Exception {
		if (store.find("members", "email", r.param("email")) != null) {
			return answer("0", "Email already registered", "");
		}
		// Splits at the first space after trimming: "Ana Maria Lopez" gives firstname "Ana" and
		// lastname "Maria Lopez", and "Ana" gives lastname "".
		String fullname = r.param("fullname").trim();
		int space = fullname.indexOf(' ');
		JSONObject member = new JSONObject()
				.put("username", r.param("username"))
				.put("email", r.param("email"))
				.put("password", r.param("password"))
				.put("firstname", space < 0 ? fullname : fullname.substring(0, space))
				.put("lastname", space < 0 ? "" : fullname.substring(space + 1))
				.put("gender", r.param("gender"))
				.put("profile_img", "")
				.put("gcm_id", "");
		store.insert("members", member);
		// The id is read back after insert, so insert must give the row its id.
		return answer("1", "Registration successful", member.getString("id"));
	}

	/** Sets a new password and logs it, standing in for the mail the service would send. */
	private Object forgotPassword(WebServiceStub.Request r) throws Exception {
		JSONObject member = store.find("members", "email", r.param("email"));
		if (member == null) {
			return WebServiceStub.answer("0", "No account with this email");
		}
		// The first 8 characters of a random UUID string are its first group of hex digits, so the
		// password has no dash.
		String password = UUID.randomUUID().toString().substring(0, 8);
		member.put("password", password);
		System.out.println("mail to " + member.getString("email") + ": your new password is " + password);
		return WebServiceStub.answer("1", "A new password has been sent to your email");
	}

	/**
	 * Adds member_id to the shared answer; failures send "".
	 */
	private static JSONObject answer(String typeId, String msg, String memberId) throws Exception {
		return WebServiceStub.answer(typeId, msg).put("member_id", memberId);
	}
}

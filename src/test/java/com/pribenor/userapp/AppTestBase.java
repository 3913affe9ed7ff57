/*
 * Shared base for the Robolectric tests here: a static block starts one StubServer on a free port
 * and points the webservice.host system property at it before any test runs. Tests drive the app
 * by running the paused main looper through idle and waitFor, run queued services with
 * runStartedServices and reach the server directly with call. logIn registers and logs in an
 * account on the server and stores its uid and token in AppPreferences. launcher then opens
 * LauncherActivity with a bound OpenVpnService, so a test usually calls logIn before launcher.
 */
package com.pribenor.userapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.pribenor.userapp.entity.BaseResponse;
import com.pribenor.userapp.util.AppPreferences;
import com.pribenor.userapp.util.Util;

import de.blinkt.openvpn.core.OpenVpnService;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub server once, points the app at it and drives the main looper, services and the server for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static, so it is started once per JVM and shared by every subclass and test.
	 */
	protected static final StubServer server;

	static {
		try {
			// Port 0 asks for any free port; server.port() gives the one chosen, and every URL
			// here is built from it.
			server = StubServer.start(0);
		} catch (Exception e) {
			// A static initializer cannot throw a checked exception, so a failed start is wrapped
			// and the class fails to load.
			throw new ExceptionInInitializerError(e);
		}
		// Tests that point this property elsewhere must restore exactly this value afterwards.
		System.setProperty("webservice.host", "http://127.0.0.1:" + server.port());
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected AppPreferences prefs() {
		return new AppPreferences(app());
	}

	protected static void idle() {
		// Runs the tasks queued on the paused main looper; work that background threads post later
		// waits for the next call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as the app's requests and timers come back. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 15 seconds of wall-clock time; each pass runs the looper, checks, then
		// sleeps 20 ms so background threads such as HTTP calls can post their results.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The message names what was awaited, which is the only clue when a wait fails.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure rather than letting it continue.
				throw new AssertionError(e);
			}
		}
	}

	/** Runs each service the app started, as the host would. */
	@SuppressWarnings("unchecked")
	protected void runStartedServices() throws Exception {
		Intent intent;
		// Robolectric only records startService calls; this loop takes each queued intent and runs
		// create and startCommand itself until none are left, so services started by these
		// services run too.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			// The class is resolved by name from the intent's component, so each queued intent
			// must carry an explicit component.
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
	}

	/** Registers the device for push messages through the app's own registration. */
	protected void registerDevice() throws Exception {
		// Any service the registration starts runs only in runStartedServices, so that call comes
		// before waiting on isGCMregistered.
		Util.registerGCM(app());
		runStartedServices();
		waitFor("push registration", () -> Util.isGCMregistered(app()));
	}

	/** Calls the stub server (ride service, Wikipedia, directions or the driver's /stub/ paths) and returns the body. */
	protected static String call(String pathAndQuery) throws Exception {
		// A plain HTTP GET; the caller passes a path starting with a slash and query values that
		// are already URL-safe.
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + pathAndQuery).openStream()) {
			// Reads the whole body as UTF-8; try-with-resources closes the stream even when
			// reading throws.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown, which lets waitFor conditions compare it with equals
		// on the expected text.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Registers an account on the server, logs it in there and stores the login as the app does; returns the uid. */
	protected String logIn(String email, String password) throws Exception {
		// The mobile is built from the email's hash, so different emails get different numbers.
		call("/Operator/index.php/webservice/userRegSuccess?firstname=Al&lastname=Ng&mobile=852-" + Math.abs(email.hashCode())
				+ "&email=" + email + "&password=" + password + "&country_id=93&device_token=t&device_id=d&device_type=A");
		BaseResponse login = new Gson().fromJson(call("/Operator/index.php/webservice/UserloginChk?email=" + email
				+ "&password=" + password + "&device_token=t&device_id=d"), BaseResponse.class);
		// Storing uid, token and call-centre number and setting the login flag lets
		// LauncherActivity open logged in without going through LoginActivity.
		prefs().saveUidAndToken(login.getUid(), login.getToken(), login.getCall_center_number());
		prefs().setUserLoginStatus(true);
		return login.getUid();
	}

	/**
	 * Null until launcher runs; kept so tests can reach the bound service.
	 */
	protected ServiceController<OpenVpnService> vpn;

	/** Opens LauncherActivity with OpenVpnService answering its binding, as the host would bind it. */
	protected LauncherActivity launcher(Intent intent) {
		// The binding is answered with the IBinder from an OpenVpnService built here, as
		// Robolectric has no service of its own to bind.
		Intent bind = new Intent(app(), OpenVpnService.class).setAction(OpenVpnService.START_SERVICE);
		vpn = Robolectric.buildService(OpenVpnService.class, bind).create();
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), vpn.get().onBind(bind));
		// setup runs create, start, resume and visible; idle then lets posted work and the binding
		// callback run.
		LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
		idle();
		return home;
	}
}

/*
 * Runs the category and calculation screens under Robolectric against an in-process HTTP server
 * whose reply each test can change. Each test launches CategoryScreen and waits for its rate fetch
 * to finish by pumping the main looper. It then taps buttons and reads the views. The server keeps
 * the last request line, so a test can check what the app asked for, or that it asked for nothing.
 */
package com.galvitor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calcplm.plm.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the two screens as the app joins them, against a web service on a loopback port that the
 * JVM's proxy setting points the app's fixed URL at.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/**
	 * The canned success reply, in which pipe_info holds the rows as a JSON string rather than an
	 * array, so the app has to parse it a second time.
	 */
	static final String RATES = "{\"status\":\"Success\",\"pipe_info\":\"[{\\\"gp_cover\\\":\\\"60\\\","
			+ "\\\"gp_lad\\\":\\\"50\\\",\\\"hd_lad\\\":\\\"55\\\",\\\"hd_per\\\":\\\"70\\\",\\\"gp_per\\\":\\\"65\\\"}]\"}";

	HttpServer server;
	/**
	 * The handler reads these on each request, so a test can change the reply between launches.
	 */
	int replyCode = 200;
	String replyBody = RATES;
	/**
	 * Stays null until a request arrives, which is how the no-network test shows that nothing was
	 * fetched.
	 */
	String requested;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back when the proxy port is set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The app goes through a proxy, so the request line carries the absolute URL, and this
			// records the scheme and host as well.
			requested = exchange.getRequestMethod() + " " + exchange.getRequestURI();
			byte[] body = replyBody.getBytes("UTF-8");
			exchange.sendResponseHeaders(replyCode, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The app's URL is fixed, so pointing the JVM proxy at this server is what routes its
		// requests here.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Launches CategoryScreen and waits until its fetch has finished and the dialog is gone. */
	CategoryScreen launch() throws InterruptedException {
		CategoryScreen screen = Robolectric.buildActivity(CategoryScreen.class).setup().get();
		// Waits at most 200 rounds of 50 ms, about ten seconds; idling the main looper runs
		// whatever the background fetch posted back, including the dismissal of the dialog.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	/** Taps a category button and opens the screen that the tap started. */
	CalculationScreen open(CategoryScreen screen, int buttonId) {
		screen.findViewById(buttonId).performClick();
		// Taking the next started intent consumes it, so each tap in a loop sees only its own
		// intent.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(CalculationScreen.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(CalculationScreen.class, next).setup().get();
	}

	String calculate(CalculationScreen screen, String... values) {
		// Values fill these fields in this order; fields beyond the values given keep what the
		// screen put there.
		int[] ids = { R.id.etwidth, R.id.etheight, R.id.etthickness, R.id.etsidebend };
		for (int i = 0; i < values.length; i++) {
			((EditText) screen.findViewById(ids[i])).setText(values[i]);
		}
		screen.findViewById(R.id.btnCalculate).performClick();
		return text(screen, R.id.tvresult);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void loadsTheFiveRatesFromTheWebService() throws Exception {
		CategoryScreen screen = launch();

		assertEquals("POST http://calc-materials.example/webservice.php?action=SelectData", requested);
		assertEquals("60", screen.gpcoverrate);
		assertEquals("50", screen.gpladderrate);
		assertEquals("55", screen.hpladderrate);
		assertEquals("70", screen.hpperrate);
		assertEquals("65", screen.gpperrate);
	}

	@Test
	public void withoutNetworkToastsAndFetchesNothing() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, Constants.isNetworkAvailable returns false.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		Robolectric.buildActivity(CategoryScreen.class).setup();

		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(requested);
	}

	@Test
	public void eachButtonStoresItsCategoryAndRateAndOpensItsScreen() throws Exception {
		CategoryScreen screen = launch();
		SharedPreferences prefs = screen.getSharedPreferences("myprefs", Context.MODE_PRIVATE);
		// Each row holds the button, then the stored category, the stored rate and the screen
		// title; the HD buttons use hp ids and take the hd_ rates.
		Object[][] buttons = { { R.id.btngpcover, "gpcover", "60", "GP COVER" },
				{ R.id.btngpladder, "gpladder", "50", "GP LADDER" },
				{ R.id.btnhpladder, "hpladder", "55", "HD LADDER" },
				{ R.id.btngpper, "gpper", "65", "GP PERFORATED" },
				{ R.id.btnhpper, "hpper", "70", "HD PERFORATED" } };
		for (Object[] button : buttons) {
			CalculationScreen calculation = open(screen, (Integer) button[0]);

			assertEquals(button[1], prefs.getString("category", null));
			assertEquals(button[2], prefs.getString("rate", null));
			assertEquals(button[3], text(calculation, R.id.logoname));
		}
	}

	@Test
	public void coverPriceFromWidthHeightAndThickness() throws Exception {
		CalculationScreen screen = open(launch(), R.id.btngpcover);

		assertEquals("15", text(screen, R.id.etheight));
		assertEquals(View.GONE, screen.findViewById(R.id.etsidebend).getVisibility());
		// An empty width gives an empty result and a toast instead of a price.
		assertEquals("", calculate(screen, "", "150", "2"));
		assertEquals("Please enter valid values", ShadowToast.getTextOfLatestToast());
		assertEquals("480 Rs.", calculate(screen, "200", "150", "2"));
	}

	@Test
	public void perforatedPriceAddsTwoSideBends() throws Exception {
		// The price drops its fraction instead of rounding it, so 540.8 shows as 540.
		CalculationScreen screen = open(launch(), R.id.btngpper);

		assertEquals("0", text(screen, R.id.etsidebend));
		assertEquals(View.GONE, screen.findViewById(R.id.etruns).getVisibility());
		// (200 + 2 * 150 + 2 * 10) / 1000 * 2 * 8 * 65 = 540.8
		assertEquals("540 Rs.", calculate(screen, "200", "150", "2", "10"));
	}

	@Test
	public void ladderPriceFromAllSixFields() throws Exception {
		// Only four values are typed, so runs and bands keep their defaults of 35 and 15.
		CalculationScreen screen = open(launch(), R.id.btnhpladder);

		assertEquals("Bands", text(screen, R.id.tvsidebend));
		assertEquals("Runs/Bands", text(screen, R.id.tvbands));
		assertEquals("35", text(screen, R.id.etruns));
		assertEquals("15", text(screen, R.id.etbands));
		// Bands field 5, Runs/Bands field 15: (15 + 2 * 5) * 2 / 1000 * 8 = 0.4 plus
		// (35 + 2 * 15) * 4 / 1000 * 8 * 500 / 1000 = 1.04, times rate 55 is 79.2.
		assertEquals("79 Rs.", calculate(screen, "500", "15", "1", "5"));
	}

	@Test
	public void failedFetchStillDismissesTheDialog() throws Exception {
		// A status other than Success leaves every rate unset, while the dialog still goes away.
		replyBody = "{\"status\":\"Error\",\"pipe_info\":\"[]\"}";
		assertNull(launch().gpcoverrate);

		// For a 500 reply, getInputStream of HttpURLConnection throws, so JsonParser never parses
		// the body even though it is valid.
		replyCode = 500;
		replyBody = RATES;
		assertNull(launch().gpcoverrate);

		// With the server gone the connection fails outright and JsonParser reports status 0.
		server.stop(0);
		assertNull(launch().gpcoverrate);
	}
}

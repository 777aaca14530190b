/*
 * Checks AppLogger against a StubServer whose address is handed over in the logger.collector
 * system property: init lines with app id, channel and device facts, events that reach the log
 * callback only while the debug log is on but still reach the collector, sync transfers, crash
 * reports, DeviceInfo answers and online config. setUp and tearDown set and clear the property and
 * callback so no test sees another's.
 */
package com.torsavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.torsavik.util.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {
	@Rule
	public TemporaryFolder answers = new TemporaryFolder();
	private StubServer server;
	private String collector;
	private final List<String> logged = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Not a proxy here: the logger is given the server's own address.
		server = new StubServer(0, answers.getRoot());
		collector = "http://127.0.0.1:" + server.port();
		System.setProperty("logger.collector", collector);
		AppLogger.logCallback = logged::add;
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("logger.collector");
		AppLogger.logCallback = null;
	}

	private String lastBody() {
		return server.requests.get(server.requests.size() - 1).body;
	}

	private List<String> syncLog() {
		List<String> lines = new ArrayList<>();
		// sync's reports are read from logcat lines under the logger tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("logger")) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void initRecordsAppIdChannelAndDeviceFacts() {
		Bundle metaData = new Bundle();
		metaData.putString("TT_APPID", "meta-app");
		metaData.putString("TT_CHANNEL", "meta-channel");
		// TT_APPID and TT_CHANNEL are the meta-data keys the one-argument init reads.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected wifi network gives the last device field.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AppLogger.setDebugLog(AppLogger.DEBUG_LEVEL_INFO, AppLogger.DEBUG_MODE_LOGCAT);
		AppLogger.init(app, "app-1", "store");
		// This init takes app id and channel from the meta-data set above.
		AppLogger.init(app);
		String device = " robolectric robolectric 15 en 320*470 wifi";
		assertEquals(Arrays.asList("init app-1 store" + device, "init meta-app meta-channel" + device), logged);
		// Only the second init's line is the last the collector received.
		assertEquals("init meta-app meta-channel" + device, lastBody());
	}

	@Test
	public void eventsReachTheCallbackWhileTheDebugLogIsOnAndAlwaysTheCollector() {
		AppLogger.init(app, "app-1", "store");
		AppLogger.onEvent("level", "win");
		// The debug log has not been switched on in this test, so the event reaches the collector
		// but not the callback.
		assertTrue(logged.isEmpty());
		AppLogger.setDebugLog(AppLogger.DEBUG_LEVEL_VERBOSE, AppLogger.DEBUG_MODE_LOGALL);
		AppLogger.onBuy("sword", "Sword", 2, 1.5f, "USD");
		assertEquals(Arrays.asList("onBuy sword Sword 2 1.5 USD"), logged);
		// The init body is cut to its first 16 characters because device facts follow them.
		assertEquals(Arrays.asList("init app-1 store", "onEvent level win", "onBuy sword Sword 2 1.5 USD"),
				Arrays.asList(server.requests.get(0).body.substring(0, 16), server.requests.get(1).body, lastBody()));
		// Each line goes to the collector as a POST to /log.
		assertEquals("POST " + collector + "/log", server.requests.get(2).method + " " + server.requests.get(2).url);
		assertEquals(0, AppLogger.onSubStart("quest"));
	}

	@Test
	public void syncTransfersGetAndPostAndReportsTheCode() throws Exception {
		Files.write(new File(answers.getRoot(), "hello").toPath(), "hi".getBytes());
		// Arguments are task id, URL, method, body and timeout; each call logs its task id, status
		// code and body.
		AppLogger.sync(5, collector + "/hello", "GET", null, 1000);
		AppLogger.sync(6, collector + "/form", "POST", "a=1".getBytes(), 1000);
		server.stop();
		// With the server stopped the transfer fails and reports code 0 with an empty body.
		AppLogger.sync(7, collector + "/hello", "GET", null, 1000);
		assertEquals(Arrays.asList("task 5 code 200 hi", "task 6 code 404 no /form", "task 7 code 0 "), syncLog());
		StubServer.Request post = server.requests.get(1);
		assertEquals(Arrays.asList("GET", "POST", "a=1", "application/x-www-form-urlencoded; charset=UTF-8"),
				Arrays.asList(server.requests.get(0).method, post.method, post.body, post.contentType));
	}

	@Test
	public void anUncaughtExceptionReachesTheCollectorAndIsHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		// This handler is installed before enableCrashReport so it is the one the crash report
		// hands on to; finally restores the earlier one.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		try {
			AppLogger.init(app, "app-1", "store");
			AppLogger.enableCrashReport();
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			thread.start();
			thread.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		assertEquals("boom", handedOn.get(0).getMessage());
		// The crash body begins with crash java, the exception line, then a stack trace starting
		// in this test class.
		assertTrue(lastBody(), lastBody().startsWith("crash java java.lang.IllegalStateException: boom\n\tat com.torsavik.AppLoggerTest"));
	}

	@Test
	public void deviceInfoAnswersAfterInit() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5";
		System.setProperty("http.proxyHost", "proxy.example");
		// Proxy host and port come back joined by a colon.
		System.setProperty("http.proxyPort", "3128");
		AppLogger.init(app, "app-1", "store");
		File file = answers.newFile();
		Files.write(file.toPath(), "abc".getBytes());
		// The last value is fileMD5 of the file holding abc.
		assertEquals(Arrays.asList("2.5", "en", "320*470", "proxy.example:3128", app.getFilesDir().getAbsolutePath(),
						"900150983cd24fb0d6963f7d28e17f72"),
				Arrays.asList(DeviceInfo.getVersionName(), DeviceInfo.getLanguage(), DeviceInfo.getResolution(),
						DeviceInfo.getProxyHostAndPort(), DeviceInfo.getFilesPath(), DeviceInfo.fileMD5(file.getPath())));
	}

	@Test
	public void onlineConfigAnswersFetchedValuesElseTheDefault() throws Exception {
		// Spaces around the equals sign are trimmed, as mode = hard reads back as hard.
		Files.write(new File(answers.getRoot(), "config").toPath(), "volume=7\nmode = hard\n".getBytes());
		AppLogger.init(app, "app-1", "store");
		// Before enableOnlineConfig only the default comes back.
		assertEquals("1", AppLogger.getOnlineConfig("volume", "1"));
		AppLogger.enableOnlineConfig();
		assertEquals(Arrays.asList("7", "hard", "none"), Arrays.asList(AppLogger.getOnlineConfig("volume", "1"),
				AppLogger.getOnlineConfig("mode", "easy"), AppLogger.getOnlineConfig("missing", "none")));
		// Request 0 is init's line; the config fetch is a GET of /config.
		assertEquals("GET " + collector + "/config", server.requests.get(1).method + " " + server.requests.get(1).url);
	}
}

/*
 * Base for the library tests: each test gets a fresh StubServer answering from a temporary folder,
 * an AppActivity that records adNotify calls, and the static fields of ADCtrl, NewAdCtrl and both
 * list adapters put back to their starting values. Tests write answers with answer, start work,
 * call settle, then read requests or urls.
 */
package com.lansalix.adstatistics;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** An app's activity, the server stand-in on answers the test writes, and the library's shared state reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
	@Rule
	public TemporaryFolder answers = new TemporaryFolder();
	protected StubServer server;
	protected AppActivity act;
	private final PausedExecutorService executor = new PausedExecutorService();

	public static class AppActivity extends NotifyActivity {
		public final List<Boolean> notified = new ArrayList<>();

		@Override
		public void adNotify(boolean bShow) {
			notified.add(bShow);
		}
	}

	@Before
	public void setUpServer() throws Exception {
		server = new StubServer(0, answers.getRoot()).asProxy();
		// AsyncTask background work queues on this paused executor and runs only inside settle.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		act = Robolectric.setupActivity(AppActivity.class);
		// These statics outlive a test, so they are reset here; isShowAd and isShowOurAppGame
		// start on, which the failure test relies on.
		ADCtrl.hasResult = NewAdCtrl.hasResult = false;
		ADCtrl.isShowAd = NewAdCtrl.isShowAd = ADCtrl.isShowOurAppGame = true;
		ADCtrl.selfAdSize = NewAdCtrl.selfAdSize = 0;
		ADCtrl.adModId = ADCtrl.adModInId = NewAdCtrl.adModId = NewAdCtrl.adModInId = "";
		ADCtrl.mAct = NewAdCtrl.mAct = null;
		MoreAdapter.appList.clear();
		MoreAppListAdapter.appList.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void answer(String path, String text) throws Exception {
		File file = new File(answers.getRoot(), path);
		// The path under the folder is the URL path, so ad/get_ad.php answers the request for
		// /ad/get_ad.php.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	/** Runs the background work of the AsyncTasks started so far, and what they post back. */
	protected void settle() {
		// The loop repeats while tasks ran, because their results post to the main looper and can
		// start more tasks.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}

	protected List<String> urls() {
		List<String> urls = new ArrayList<>();
		for (StubServer.Request request : server.requests) {
			urls.add(request.url);
		}
		return urls;
	}
}

/*
 * Starts ExampleActivity under Robolectric with its HTTP requests answered by a StubServer from an
 * answers folder, then prints the more-apps rows, the exit dialog's ads and buttons, and each
 * request the server saw. AsyncTask work is held on a paused executor and runs only inside settle,
 * so output follows the order of the calls below.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lansalix.adstatistics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import stubs.StubServer;

/**
 * Runs ExampleActivity under Robolectric against the server stand-in serving stubs/ads/ (or -Dads=DIR)
 * and prints what the screen shows: mvn test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	private final PausedExecutorService executor = new PausedExecutorService();

	/**
	 * Idles the main looper, runs the queued background tasks, and repeats while any ran, since
	 * their results post back to the looper and may start more tasks.
	 */
	private void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String icon(View parent, int id) {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) parent.findViewById(id)).getDrawable();
		// A view with no drawable, as after a failed icon download, prints no icon.
		return drawable == null ? "no icon" : drawable.getBitmap().getWidth() + "x" + drawable.getBitmap().getHeight() + " icon";
	}

	@Test
	public void run() throws Exception {
		String ads = System.getProperty("ads", "stubs/ads");
		// Port 0 asks for any free port; with asProxy the library's requests to its own hosts are
		// answered from the folder.
		StubServer server = new StubServer(0, new File(ads)).asProxy();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		System.out.println("== ExampleActivity, answers from " + ads);
		ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
		settle();
		ListAdapter adapter = activity.list.getAdapter();
		// Row 0 is the play row with no app fields, so the app count is one less than the adapter
		// count and the loop starts at 1.
		System.out.println("list: " + (adapter.getCount() - 1) + " apps");
		for (int i = 1; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, activity.list);
			// getView can start an icon download, so settle runs before the icon is read.
			settle();
			System.out.println("  row " + i + ": " + text(row, R.id.lv_item_appname) + " - "
					+ text(row, R.id.lv_item_packagename) + " (" + icon(row, R.id.lv_icon) + ")");
		}

		activity.onBackPressed();
		settle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		System.out.println("back: dialog \"" + shadowOf(dialog).getTitle() + "\"");
		View body = shadowOf(dialog).getView();
		// The dialog can lack the ad body, as it does with fewer than two self-ads.
		if (body != null) {
			System.out.println("  ad 1: " + text(body, R.id.nvnv_name1) + " - " + text(body, R.id.nvnv_des1)
					+ " (" + icon(body, R.id.nvnv_icon1) + ")");
			System.out.println("  ad 2: " + text(body, R.id.nvnv_name2) + " - " + text(body, R.id.nvnv_des2)
					+ " (" + icon(body, R.id.nvnv_icon2) + ")");
		}
		System.out.println("  buttons: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + " | "
				+ dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText() + " | "
				+ dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

		System.out.println("requests the stand-in got:");
		for (StubServer.Request request : server.requests) {
			System.out.println("  " + request);
		}
		server.stop();
	}
}

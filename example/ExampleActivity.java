/*
 * Sets up a screen that starts AppLogger, asks ADCtrl for its ad switch and self-ads, shows
 * MoreAdapter's list and hands the back key to ADCtrl's exit dialog.
 */
import android.os.Bundle;
import android.widget.ListView;

import com.lansalix.adstatistics.ADCtrl;
import com.lansalix.adstatistics.MoreAdapter;
import com.lansalix.adstatistics.NotifyActivity;
import com.torsavik.AppLogger;

/** An app's screen that uses the library, written as an app would write it. */
public class ExampleActivity extends NotifyActivity {
	ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback is set before init so that init's own line, sent while the info-level debug
		// log is on, reaches it.
		AppLogger.logCallback = msg -> System.out.println("logger: " + msg);
		AppLogger.setDebugLog(AppLogger.DEBUG_LEVEL_INFO, AppLogger.DEBUG_MODE_LOGCAT);
		AppLogger.init(this, "example-app", "example-channel");
		ADCtrl.check(this);
		ADCtrl.checkAd(this);
		list = new ListView(this);
		list.setAdapter(new MoreAdapter(this));
		setContentView(list);
	}

	@Override
	public void adNotify(boolean bShow) {
		System.out.println("ads shown: " + bShow);
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen by itself here; the dialog's negative button finishes it.
		ADCtrl.dialog();
	}
}

/*
 * Activity base whose subclasses must handle a show-or-hide-ads flag.
 */
package com.lansalix.adstatistics;

import android.app.Activity;

public abstract class NotifyActivity extends Activity {

	public abstract void adNotify(boolean bShow);
}

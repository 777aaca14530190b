/*
 * Checks the rate dialogs of ADCtrl and NewAdCtrl: the positive button opens the app's own store
 * page, and the negative one, labelled cancel1, dismisses the dialog.
 */
package com.lansalix.adstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class RateDialogTest extends AdTestBase {

	private void checkRateDialog(Runnable show) {
		show.run();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(act.getString(R.string.thanks2), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + act.getPackageName(), intent.getDataString());

		show.run();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(act.getString(R.string.cancel1), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void rateDialogsOpenTheStorePageOrDismiss() {
		// The dialogs are built on mAct, so it is set before each is shown.
		ADCtrl.mAct = act;
		checkRateDialog(ADCtrl::dialogRate);
		NewAdCtrl.mAct = act;
		checkRateDialog(NewAdCtrl::dialogRate);
	}
}

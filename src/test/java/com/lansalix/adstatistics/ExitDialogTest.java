/*
 * Checks the exit dialogs of ADCtrl and NewAdCtrl after a fetch has kept two self-ads: the title,
 * both ads' names and descriptions, the store page each ad opens with its pos0 or pos1 stat
 * report, the app's own store page behind the neutral button, and the negative button finishing
 * the activity. Each dialog is built on the activity held in mAct.
 */
package com.lansalix.adstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class ExitDialogTest extends AdTestBase {

	private AlertDialog show(Runnable dialog) {
		dialog.run();
		settle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private String clickAndOpened(android.view.View view) {
		view.performClick();
		settle();
		return shadowOf(act).getNextStartedActivity().getDataString();
	}

	/** Shows the dialog on a new activity; the answers list the same two self-ads. */
	private void checkExitDialog(Runnable dialog, String statUrl) {
		AlertDialog shown = show(dialog);
		assertEquals(act.getString(R.string.thanks1), shadowOf(shown).getTitle().toString());
		assertEquals(Arrays.asList("Puzzle", "Fit blocks", "Racer", "Race stars"),
				Arrays.asList(text(shown, R.id.nvnv_name1), text(shown, R.id.nvnv_des1),
						text(shown, R.id.nvnv_name2), text(shown, R.id.nvnv_des2)));
		// Requests are counted before the clicks so only the two stat reports are compared.
		int before = server.requests.size();
		assertEquals("market://details?id=p", clickAndOpened(shown.findViewById(R.id.nvnv_item1)));
		assertEquals("market://details?id=r", clickAndOpened(shown.findViewById(R.id.nvnv_item2)));
		String query = statUrl + "?package=" + act.getPackageName() + "&mac=&lang=en&name=";
		assertEquals(Arrays.asList(query + "pos0", query + "pos1"), urls().subList(before, before + 2));
		assertEquals("market://details?id=" + act.getPackageName(),
				clickAndOpened(shown.getButton(DialogInterface.BUTTON_NEUTRAL)));

		// A fresh dialog is shown for the negative button.
		show(dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(act.isFinishing());
		// The finished activity is replaced, and mAct is pointed at the new one for the next
		// dialog.
		act = Robolectric.setupActivity(AppActivity.class);
		ADCtrl.mAct = NewAdCtrl.mAct = act;
	}

	@Test
	public void exitDialogsShowTheTwoSelfAdsAndOpenThem() throws Exception {
		answer("ad/get_ad.php", "true*inter-1*unit-1*" + AdCheckTest.SELF_ADS);
		ADCtrl.check(act);
		settle();
		checkExitDialog(ADCtrl::dialog, "http://www.adhost.example/ad/stat.php");
		checkExitDialog(ADCtrl::dialogBack, "http://www.adhost.example/ad/stat.php");

		answer("ad/get_new_ad.php", "true*1*2*3*inter-9*unit-9*" + AdCheckTest.SELF_ADS);
		NewAdCtrl.checkAdNew(act, (show, inter, video, more, id, inId) -> { });
		settle();
		checkExitDialog(NewAdCtrl::dialog, "http://www.adstats.example/ad/stat.php");
		// After the dialog run bExit is still off; after the dialogBack run it is on.
		assertTrue(!NewAdCtrl.bExit);
		checkExitDialog(NewAdCtrl::dialogBack, "http://www.adstats.example/ad/stat.php");
		assertTrue(NewAdCtrl.bExit);
	}

	@Test
	public void withFewerThanTwoSelfAdsTheDialogHasNoAdBody() {
		ADCtrl.mAct = NewAdCtrl.mAct = act;
		// Only the size is set: with fewer than two self-ads the dialog still shows, but without
		// the ad body.
		ADCtrl.selfAdSize = 1;
		assertNull(show(ADCtrl::dialog).findViewById(R.id.nvnv_item1));
		assertNull(show(NewAdCtrl::dialogBack).findViewById(R.id.nvnv_item1));
	}
}

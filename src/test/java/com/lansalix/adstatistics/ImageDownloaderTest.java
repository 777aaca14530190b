/*
 * Checks icon loading through the exit dialog and a more-apps row, serving a 48-pixel-wide PNG
 * copied into the answers folder.
 */
package com.lansalix.adstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ImageDownloaderTest extends AdTestBase {
	static final String ICON = "http://www.moreapps.example/icons/blue.png";

	private int iconWidth(View icon) {
		return ((BitmapDrawable) ((ImageView) icon).getDrawable()).getBitmap().getWidth();
	}

	@Before
	public void serveIcon() throws Exception {
		new File(answers.getRoot(), "icons").mkdirs();
		Files.copy(Paths.get("stubs/ads/icons/blue.png"), new File(answers.getRoot(), "icons/blue.png").toPath());
	}

	@Test
	public void aServedIconShowsInTheExitDialogAndIsThenTakenFromTheCache() throws Exception {
		// The second self-ad's icon file does not exist, so its request fails and its view stays
		// empty.
		answer("ad/get_new_ad.php", "true*1*2*3*i*u*2*A*" + ICON + "*a*market://a*B*http://www.moreapps.example/none.png*b*market://b");
		NewAdCtrl.checkAdNew(act, (show, inter, video, more, id, inId) -> { });
		settle();
		NewAdCtrl.dialog();
		settle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(48, iconWidth(dialog.findViewById(R.id.nvnv_icon1)));
		assertNull(((ImageView) dialog.findViewById(R.id.nvnv_icon2)).getDrawable());
		// Three requests: the ad answer and the two icons.
		assertEquals(3, server.requests.size());

		NewAdCtrl.dialog();
		// The first icon shows before settle, so it came from the cache; settle adds one request,
		// the missing icon tried again.
		assertEquals(48, iconWidth(ShadowAlertDialog.getLatestDialog().findViewById(R.id.nvnv_icon1)));
		settle();
		assertEquals(4, server.requests.size());
	}

	@Test
	public void anIconShowsInAMoreAppsRowWhereTheCacheCannotBeWritten() throws Exception {
		answer("more/games.php", "A*" + ICON + "*market://a*a");
		MoreAdapter adapter = new MoreAdapter(act);
		settle();
		// Row 1 is the first app; row 0 is the play row.
		View row = adapter.getView(1, null, null);
		settle();
		assertEquals(48, iconWidth(row.findViewById(R.id.lv_icon)));
		// The icon still shows though no cached copy exists.
		assertNull(HTTPLocalStorage.getLocalPictureFullPathOfTheURLIfExist(ICON));
	}
}

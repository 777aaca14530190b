/*
 * Checks that both more-apps adapters fetch their list and show a play row first, then one row for
 * each whole record.
 */
package com.lansalix.adstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

public class MoreAppsTest extends AdTestBase {

	private void checkList(BaseAdapter adapter, String path) {
		ListView list = new ListView(act);
		list.setAdapter(adapter);
		settle();
		// Two whole records plus the play row; the lone trailing Half is dropped.
		assertEquals(3, adapter.getCount());
		assertNull(adapter.getView(0, null, list).findViewById(R.id.lv_item_appname));
		for (int row = 1; row <= 2; row++) {
			View view = adapter.getView(row, null, list);
			assertEquals(Arrays.asList(row == 1 ? "Puzzle" : "Racer", row == 1 ? "Fit blocks" : "Race stars"),
					Arrays.asList(((TextView) view.findViewById(R.id.lv_item_appname)).getText().toString(),
							((TextView) view.findViewById(R.id.lv_item_packagename)).getText().toString()));
		}
		assertTrue(urls().contains("http://www.moreapps.example/" + path + "&lang=en"));
	}

	@Test
	public void moreAppListsShowThePlayRowThenARowForEachRecord() throws Exception {
		// More-apps records hold name, icon URL, store URL and description, an order unlike that
		// of self-ads.
		String records = "Puzzle*http://h.example/p.png*market://details?id=p*Fit blocks"
				+ "*Racer*http://h.example/r.png*market://details?id=r*Race stars*Half";
		answer("more/games.php", records);
		answer("more/more.php", records);
		// MoreAdapter asks for games.php with id 0, MoreAppListAdapter for more.php with id 1.
		checkList(new MoreAdapter(act), "more/games.php?id=0");
		checkList(new MoreAppListAdapter(act), "more/more.php?id=1");
	}
}

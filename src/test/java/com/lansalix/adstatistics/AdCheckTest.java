/*
 * Drives ADCtrl and NewAdCtrl against answers written per test and checks how they split a
 * star-separated reply into show flag, ad ids and self-ad records, when they fetch and when they
 * answer from what they kept. Each check is started, settle runs the network work, and only then
 * are callbacks and shared static fields read. Clearing hasResult makes the next check fetch;
 * leaving it set makes the next check answer at once without a request.
 */
package com.lansalix.adstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdCheckTest extends AdTestBase {
	/**
	 * After the count field each self-ad record has four fields, name, icon URL, description and
	 * store URL; two records here.
	 */
	static final String SELF_ADS = "2*Puzzle*http://h.example/p.png*Fit blocks*market://details?id=p"
			+ "*Racer*http://h.example/r.png*Race stars*market://details?id=r";

	private final List<String> calls = new ArrayList<>();

	@Test
	public void adSwitchGivesTheFlagAndTheAdUnitIdThenAnswersFromTheFirstResult() throws Exception {
		// Reply fields are show flag, interstitial id and unit id; checkAdId hands back the third.
		answer("ad/get_ad.php", "false*inter-1*unit-1");
		ADCtrl.checkAd(act);
		settle();
		// The fetch above set hasResult, so checkAdId answers at once from the kept id.
		ADCtrl.checkAdId(act, (success, id) -> calls.add("id " + success + " " + id));
		assertEquals(Arrays.asList(false), act.notified);
		assertEquals("http://www.adhost.example/ad/get_ad.php?package=" + act.getPackageName() + "&mac=&lang=en",
				server.requests.get(0).url);

		answer("ad/get_ad.php", "true*inter-2*unit-2");
		ADCtrl.hasResult = false;
		// The callback form tells only the callback: act.notified later holds no entry for this
		// fetch.
		ADCtrl.checkAd(act, success -> calls.add("notify " + success));
		settle();
		ADCtrl.checkAdId(act, (success, id) -> calls.add("id " + success + " " + id));
		answer("ad/get_ad.php", "true*inter-3*unit-3");
		ADCtrl.hasResult = false;
		// checkAdId fetches by itself when no result is kept, giving unit-3.
		ADCtrl.checkAdId(act, (success, id) -> calls.add("id " + success + " " + id));
		settle();
		assertEquals(Arrays.asList("id false unit-1", "notify true", "id true unit-2", "id true unit-3"), calls);

		// Without settle, both calls must answer from the kept result, and the request count stays
		// at three.
		ADCtrl.checkAd(act);
		ADCtrl.checkAdId(act, (success, id) -> calls.add("id " + success + " " + id));
		assertEquals(Arrays.asList(false, true), act.notified);
		assertEquals("id true unit-3", calls.get(4));
		assertEquals(3, server.requests.size());
	}

	@Test
	public void selfAdListsFillTheTwoSelfAdsAndIds() throws Exception {
		answer("ad/get_ad.php", "true*inter-1*unit-1*" + SELF_ADS);
		ADCtrl.check(act);
		settle();
		ADCtrl.checkAdId(act, (success, id) -> calls.add(success + " " + id));
		assertEquals(2, ADCtrl.selfAdSize);
		assertEquals(Arrays.asList("Puzzle", "http://h.example/p.png", "Fit blocks", "market://details?id=p"),
				Arrays.asList(ADCtrl.selfAdName0, ADCtrl.selfAdIcon0, ADCtrl.selfAdDes0, ADCtrl.selfAdUrl0));
		assertEquals(Arrays.asList("Racer", "http://h.example/r.png", "Race stars", "market://details?id=r"),
				Arrays.asList(ADCtrl.selfAdName1, ADCtrl.selfAdIcon1, ADCtrl.selfAdDes1, ADCtrl.selfAdUrl1));

		ADCtrl.hasResult = false;
		ADCtrl.selfAdSize = 0;
		// checkSelfAd fetches get_ad.php again and hands back the unit id.
		ADCtrl.checkSelfAd(act, (success, id) -> calls.add(success + " " + id));
		settle();
		answer("ad/get_adst.php", "true*inter-2*unit-2*1*Solo*http://h.example/s.png*Alone*market://details?id=s");
		ADCtrl.hasResult = false;
		// checkTwoSelf reads get_adst.php and hands back unit and interstitial ids; its single
		// record replaces the two kept before.
		ADCtrl.checkTwoSelf(act, (success, id, inId) -> calls.add(success + " " + id + " " + inId));
		settle();
		assertEquals(Arrays.asList("true unit-1", "true unit-1", "true unit-2 inter-2"), calls);
		assertEquals(1, ADCtrl.selfAdSize);
		assertEquals("Solo", ADCtrl.selfAdName0);
		assertTrue(server.requests.get(2).url.startsWith("http://www.adhost.example/ad/get_adst.php?package="));
	}

	@Test
	public void anAnswerWithTooFewFieldsTurnsTheFlagOff() throws Exception {
		// Two fields are too few: the flag goes off and the callbacks get empty ids.
		answer("ad/get_ad.php", "true*inter-1");
		answer("ad/get_adst.php", "true*inter-1");
		ADCtrl.checkSelfAd(act, (success, id) -> calls.add(success + " " + id));
		settle();
		assertFalse(ADCtrl.isShowAd);
		ADCtrl.hasResult = false;
		// isShowAd is set back on so the second check has to turn it off itself.
		ADCtrl.isShowAd = true;
		ADCtrl.checkTwoSelf(act, (success, id, inId) -> calls.add(success + " " + id + " " + inId));
		settle();
		assertEquals(Arrays.asList("false ", "false  "), calls);
	}

	@Test
	public void aSelfAdCountTheFieldsDoNotHoldKeepsOnlyTheWholeRecords() throws Exception {
		// The count says 2 but only one record is whole, so the trailing Racer is dropped.
		answer("ad/get_ad.php", "true*inter-1*unit-1*2*Puzzle*http://h.example/p.png*Fit blocks*market://details?id=p*Racer");
		ADCtrl.check(act);
		settle();
		assertEquals(1, ADCtrl.selfAdSize);
		assertEquals("Puzzle", ADCtrl.selfAdName0);
		// A count that is not a number leaves no self-ads, yet the ids still reach the callback.
		answer("ad/get_ad.php", "true*inter-1*unit-1*two");
		ADCtrl.hasResult = false;
		ADCtrl.checkSelfAd(act, (success, id) -> calls.add(success + " " + id));
		settle();
		assertEquals(0, ADCtrl.selfAdSize);
		answer("ad/get_adst.php", "true*inter-2*unit-2*1*Solo");
		ADCtrl.hasResult = false;
		ADCtrl.checkTwoSelf(act, (success, id, inId) -> calls.add(success + " " + id + " " + inId));
		settle();
		assertEquals(0, ADCtrl.selfAdSize);
		assertEquals(Arrays.asList("true unit-1", "true unit-2 inter-2"), calls);
	}

	@Test
	public void newAdConfigGivesFlagTypesIdsAndSelfAds() throws Exception {
		// NewAdCtrl's reply adds three type numbers after the flag; the callback gets the unit id
		// before the interstitial id, the reverse of their order in the reply.
		answer("ad/get_new_ad.php", "true*1*2*3*inter-9*unit-9*" + SELF_ADS);
		NewAdNotify notify = (show, inter, video, more, id, inId) ->
				calls.add(show + " " + inter + " " + video + " " + more + " " + id + " " + inId);
		NewAdCtrl.checkAdNew(act, notify);
		settle();
		assertEquals("true 1 2 3 unit-9 inter-9", calls.get(0));
		assertEquals("http://www.adserver.example/ad/get_new_ad.php?package=" + act.getPackageName() + "&mac=&lang=en",
				server.requests.get(0).url);
		assertEquals(2, NewAdCtrl.selfAdSize);
		assertEquals(Arrays.asList("Puzzle", "Racer", "market://details?id=r"),
				Arrays.asList(NewAdCtrl.selfAdName0, NewAdCtrl.selfAdName1, NewAdCtrl.selfAdUrl1));

		answer("mine/ad.php", "false*0*0*0*i*u");
		NewAdCtrl.hasResult = false;
		// A URL prefix given here replaces the default host and path, with the package name
		// following it directly.
		NewAdCtrl.checkAdNew(act, notify, "http://www.mine.example/mine/ad.php?package=");
		settle();
		assertEquals("false 0 0 0 u i", calls.get(1));
		assertTrue(server.requests.get(1).url.startsWith("http://www.mine.example/mine/ad.php?package=" + act.getPackageName()));
		NewAdCtrl.checkAdNew(act, notify);
		assertEquals("false 0 0 0 u i", calls.get(2));
		assertEquals(2, server.requests.size());
	}

	@Test
	public void crossPromotionHandsFlagPackageAndAvoidToTheCallback() throws Exception {
		answer("our_app_game.php", "true*com.example.racer*com.example.puzzle");
		// The game answer is flag, package and the package to avoid; it does not satisfy
		// checkAdId, which still fetches get_ad.php.
		ADCtrl.checkOurAppGame(act, (show, pkg, avoid) -> calls.add(show + " " + pkg + " " + avoid));
		settle();
		assertTrue(server.requests.get(0).url.startsWith("http://www.gamehost.example/our_app_game.php?package="));
		answer("ad/get_ad.php", "true*inter-1*unit-1");
		ADCtrl.checkAdId(act, (success, id) -> calls.add(success + " " + id));
		settle();
		assertEquals(Arrays.asList("true com.example.racer com.example.puzzle", "true unit-1"), calls);
	}

	@Test
	public void statAndGameReportsReachTheServerWithTheirFields() {
		// game sends nothing before mAct is set, while stat takes the activity and prefixes its
		// name with list.
		ADCtrl.game(1, 2, 3, 4);
		ADCtrl.stat(act, "Top");
		ADCtrl.mAct = act;
		ADCtrl.game(7, 8, 9, 10);
		settle();
		String query = "?package=" + act.getPackageName() + "&mac=&lang=en";
		assertEquals(Arrays.asList("http://www.adhost.example/ad/stat.php" + query + "&name=listTop",
				"http://www.gamehost.example/game_stat/game_stat.php" + query + "&gamemsgid=7&param0=8&param1=9&param2=10"),
				urls());
	}

	@Test
	public void aServerThatAnswers404OrCannotBeReachedLeavesTheDefaultsAndAnswersEachCallback() throws Exception {
		// No answer file exists yet, so the server can't answer and the flag stays at its default
		// true.
		ADCtrl.checkAd(act);
		settle();
		assertEquals(Arrays.asList(true), act.notified);
		ADCtrl.hasResult = false;
		ADCtrl.checkAdId(act, (success, id) -> calls.add("id " + success + " " + id));
		settle();
		ADCtrl.hasResult = false;
		ADCtrl.checkSelfAd(act, (success, id) -> calls.add("self " + success + " " + id));
		settle();
		ADCtrl.hasResult = false;
		ADCtrl.checkTwoSelf(act, (success, id, inId) -> calls.add("two " + success + " " + id + " " + inId));
		// A failed game check reports false with empty package fields.
		ADCtrl.checkOurAppGame(act, (show, pkg, avoid) -> calls.add("game " + show + " " + pkg + " " + avoid));
		settle();
		// A one-field answer keeps the flag on with an empty id, unlike the two-field answer in
		// the earlier test.
		answer("ad/get_ad.php", "true");
		ADCtrl.hasResult = false;
		ADCtrl.checkAdId(act, (success, id) -> calls.add("id " + success + " " + id));
		settle();
		// With the server stopped, NewAdCtrl cannot connect yet still marks a result and keeps its
		// defaults.
		server.stop();
		NewAdCtrl.checkAdNew(act, (show, inter, video, more, id, inId) -> calls.add("new " + show + " " + id));
		settle();
		assertEquals(Arrays.asList("id true ", "self true ", "two true  ", "game false  ", "id true ", "new true "), calls);
		assertTrue(NewAdCtrl.isShowAd && NewAdCtrl.hasResult);
		assertEquals("", NewAdCtrl.adModId);
		assertEquals(0, NewAdCtrl.selfAdSize);
	}
}

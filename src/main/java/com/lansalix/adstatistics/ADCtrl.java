/*
 * Fetches ad settings and up to two self-promoted app entries from a remote script, keeps them in
 * static fields, and builds exit and rate dialogs from them. Each check method builds a GET query
 * from the package name, the default language and the value of getLocalMacAddress, then starts an
 * AsyncTask. That task's doInBackground fetches text through HttpTools, and its onPostExecute, on
 * the main thread, splits the reply on '*' and writes isShowAd, adModId, adModInId and the self-ad
 * fields. Once hasResult is set, later check calls answer their listener from the cached fields
 * without a new request. The dialogs read mAct, imgDown and the self-ad fields, so a method that
 * sets them must run first.
 */
package com.lansalix.adstatistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Holds only static state, so every caller in the process shares one set of cached answers, one
 * listener per kind and the last Activity passed in.
 */
public class ADCtrl {

	/**
	 * Listener for checkAd(NotifyActivity); each call replaces it, and ADTask notifies whichever
	 * one was stored last.
	 */
	public static NotifyActivity activity;
	/**
	 * Listener for checkAd(Activity, ADNotify), notified by ADTaskInterface.
	 */
	public static ADNotify adNotify;
	/**
	 * Stays true until a reply is parsed; a reply turns it on only when element 0 contains the
	 * substring "true".
	 */
	public static boolean isShowAd = true;
	/**
	 * Set by every ad task when its request finishes, even when the fetch returned null. Two check
	 * calls made before the first reply arrives therefore both send requests.
	 */
	public static boolean hasResult = false;
	static AlertDialog dialog;
	/**
	 * Used by dialog, dialogBack, dialogRate and game; set by check, checkSelfAd, checkTwoSelf and
	 * checkOurAppGame.
	 */
	public static Activity mAct;
	
	/**
	 * Number of complete self-ad records taken from the last reply. The dialogs show the entry
	 * view only when it is at least 2.
	 */
	public static int selfAdSize;
	
	/**
	 * Record 0 comes from reply elements 4 to 7 in the order name, icon, description, url.
	 */
	public static String selfAdName0;
	public static String selfAdUrl0;
	public static String selfAdDes0;
	public static String selfAdIcon0;
	
	/**
	 * Record 1 comes from reply elements 8 to 11 in the same order.
	 */
	public static String selfAdName1;
	public static String selfAdUrl1;
	public static String selfAdDes1;
	public static String selfAdIcon1;

	static ADTask adTask;
	static ADTaskWithSelfList adTaskSelfList;
	/**
	 * Shared by checkSelfAd and checkAdId, so the later call's listener is the one a pending reply
	 * reaches.
	 */
	public static ADNotifyID adNotifyId;
	
	static ADTaskWithSelfTwo adTaskSelfTwo;
	public static ADNotifyTwoID adNotifyTwo;
	/**
	 * Reply element 2; stays empty until a reply with at least three elements arrives.
	 */
	public static String adModId = "";
	/**
	 * Reply element 1; only ADTaskWithSelfTwo writes it, so a cached answer given from another
	 * task's result still carries the empty string.
	 */
	public static String adModInId = "";
	
	/**
	 * Written only by ADTaskCheckOurAppGame, which sets it to false on any reply it cannot use.
	 */
	public static boolean isShowOurAppGame = true;
	public static ADNotifyOurAppGame ourAppGameNotify;
	public static ADTaskCheckOurAppGame ourAppGameTask;
	/**
	 * Elements 1 and 2 of the our-app-game reply, passed to ourAppGameNotify together with the
	 * flag.
	 */
	public static String ourAppGamePackage; 
	public static String ourAppGameAvoid; 

	static ADTaskWithList listTask;
	
	public static ImageDownloader imgDown;

	/**
	 * Fills the cache without notifying anyone; callers read the static fields later, for example
	 * through dialog.
	 */
	public static void check(Activity act) {
 		mAct = act;
		// mAct and imgDown are set before the cached-result return, so the dialogs can still work
		// when no new request is made.
		if(imgDown == null)imgDown = new ImageDownloader();
		if(hasResult)return;
		
		listTask = new ADTaskWithList();
		// The mac parameter is always sent with an empty value, because getLocalMacAddress returns
		// "".
		String url = "http://www.adhost.example/ad/get_ad.php";
		String packageName = act.getPackageName();
		String lang = Locale.getDefault().getLanguage();
		String mac = getLocalMacAddress(act);
		url = url + "?package="+packageName+"&mac="+mac+"&lang="+lang;
		listTask.execute(new String[]{url});
	}

	/**
	 * Sends one game event with three integer parameters, for example gameMsgID 3 and params 1, 0,
	 * 0 giving gamemsgid=3&param0=1&param1=0&param2=0. The reply is ignored.
	 */
	public static void game(int gameMsgID, int param0, int param1, int param2) {
		try{
			// Does nothing until some method has stored an Activity in mAct.
			if(mAct == null)return;
			GameTaskID gameTaskId = new GameTaskID();
			String url = "http://www.gamehost.example/game_stat/game_stat.php";
			String packageName = mAct.getPackageName();
			String lang = Locale.getDefault().getLanguage();
			String mac = getLocalMacAddress(mAct);
			url = url + "?package="+packageName+"&mac="+mac+"&lang="+lang+"&gamemsgid="+gameMsgID+"&param0="+param0+"&param1="+param1+"&param2="+param2;
			gameTaskId.execute(new String[]{url});
		}catch(Exception e){}
	}
	
	/**
	 * The listener fires exactly once per call: later from ADTaskWithSelfList, or at once from the
	 * cached values when hasResult is already set.
	 */
	public static void checkSelfAd(Activity act, ADNotifyID notify) {
		adNotifyId = notify;
		mAct = act;
		if(imgDown == null)imgDown = new ImageDownloader();
		if(!hasResult){
			adTaskSelfList = new ADTaskWithSelfList();
			String url = "http://www.adhost.example/ad/get_ad.php";
			String packageName = act.getPackageName();
			String lang = Locale.getDefault().getLanguage();
			String mac = getLocalMacAddress(act);
			url = url + "?package="+packageName+"&mac="+mac+"&lang="+lang;
			adTaskSelfList.execute(new String[]{url});
		}else{
			// Runs synchronously on the caller's thread, before checkSelfAd returns.
			adNotifyId.adNotify(isShowAd, adModId);
		}
	}
	
	/**
	 * Sets neither mAct nor imgDown, so it does not prepare the dialogs.
	 */
	public static void checkAd(NotifyActivity act) {
        activity = act;
		if(!hasResult){
			adTask = new ADTask();
			String url = "http://www.adhost.example/ad/get_ad.php";
			String packageName = act.getPackageName();
			String lang = Locale.getDefault().getLanguage();
			String mac = getLocalMacAddress(act);
			url = url + "?package="+packageName+"&mac="+mac+"&lang="+lang;
			adTask.execute(new String[]{url});
			Log.e("ADTask","request  "+act);
		}else{
            activity.adNotify(isShowAd);
			Log.e("ADTask","directly  "+act);
		}
	}

	/**
	 * Uses a different script from the other ad checks; its reply is also the only source of
	 * adModInId.
	 */
	public static void checkTwoSelf(Activity act, ADNotifyTwoID notify) {
		adNotifyTwo = notify;
		mAct = act;
		if(imgDown == null)imgDown = new ImageDownloader();
		// A result cached by any other ad task also counts here, and the listener then receives
		// whatever adModInId holds.
		if(!hasResult){
			adTaskSelfTwo = new ADTaskWithSelfTwo();
			String url = "http://www.adhost.example/ad/get_adst.php";
			String packageName = act.getPackageName();
			String lang = Locale.getDefault().getLanguage();
			String mac = getLocalMacAddress(act);
			url = url + "?package="+packageName+"&mac="+mac+"&lang="+lang;
			adTaskSelfTwo.execute(new String[]{url});
		}else{
			adNotifyTwo.adNotify(isShowAd, adModId, adModInId);
		}
	}
	
	/**
	 * Like checkSelfAd but parses no self-ad records and leaves mAct and imgDown unchanged.
	 */
	public static void checkAdId(Activity act, ADNotifyID notify) {
		adNotifyId = notify;
		if(!hasResult){
			ADTaskID adTaskId = new ADTaskID();
			String url = "http://www.adhost.example/ad/get_ad.php";
			String packageName = act.getPackageName();
			String lang = Locale.getDefault().getLanguage();
			String mac = getLocalMacAddress(act);
			url = url + "?package="+packageName+"&mac="+mac+"&lang="+lang;
			adTaskId.execute(new String[]{url});
			Log.e("ADTask","request  "+packageName);
		}else{
			adNotifyId.adNotify(isShowAd, adModId);
			Log.e("ADTask","directly  "+act.getPackageName());
		}
	}

	/**
	 * ADTaskInterface notifies after setting hasResult, so the listener may call a check method
	 * again and be answered from the cache.
	 */
	public static void checkAd(Activity act, ADNotify notify) {
		adNotify = notify;
		if(!hasResult){
			ADTaskInterface adTask = new ADTaskInterface();
			String url = "http://www.adhost.example/ad/get_ad.php";
			String packageName = act.getPackageName();
			String lang = Locale.getDefault().getLanguage();
			String mac = getLocalMacAddress(act);
			url = url + "?package="+packageName+"&mac="+mac+"&lang="+lang;
			adTask.execute(new String[]{url});
			Log.e("ADTask","request  "+packageName);
		}else{
			adNotify.adNotify(isShowAd);
			Log.e("ADTask","directly  "+act.getPackageName());
		}
	}
	
	/**
	 * Sends a new request on every call; its result is never cached.
	 */
	public static void checkOurAppGame(Activity act, ADNotifyOurAppGame notify) {
		ourAppGameNotify = notify;
		mAct = act;
		ourAppGameTask = new ADTaskCheckOurAppGame();
		String url = "http://www.gamehost.example/our_app_game.php";
		String packageName = act.getPackageName();
		String lang = Locale.getDefault().getLanguage();
		String mac = getLocalMacAddress(act);
		url = url + "?package="+packageName+"&mac="+mac+"&lang="+lang;
		ourAppGameTask.execute(new String[]{url});
	}
	
	/**
	 * The event name is prefixed with "list" before sending, so name "exit" is sent as
	 * name=listexit.
	 */
	public static void stat(Activity act, String name) {
		StatTask statTask = new StatTask();
		String url = "http://www.adhost.example/ad/stat.php";
		String packageName = act.getPackageName();
		String lang = Locale.getDefault().getLanguage();
		String mac = getLocalMacAddress(act);
		url = url + "?package="+packageName+"&mac="+mac+"&lang="+lang+"&name="+"list"+name;
		statTask.execute(new String[]{url});
	}
	
	// The self-ad count the answer gives, cut to the whole 4-field records it holds; 0 where it is no number
	private static int selfAdCount(String[] strings) {
		try{
			// Integer division drops a partial trailing record. For example, 12 elements with a
			// count of "5" give min(5, (12-4)/4 = 2) = 2, and 9 elements with "2" give min(2, 1) =
			// 1. A count that Integer.parseInt rejects, such as " 2" with a space, yields 0.
			return Math.min(Integer.parseInt(strings[3]), (strings.length - 4) / 4);
		}catch(NumberFormatException e){
			return 0;
		}
	}

	/**
	 * Result handler for check: it only fills the static fields and notifies no listener.
	 */
	private static class ADTaskWithList extends AsyncTask<String, Integer, String> {

	    @Override
        protected String doInBackground(String... strings) {
	        return HttpTools.getStringFromUrl(strings[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String result) {
	    	if(result != null){
		    	// Tabs and line breaks are removed first so they cannot end up inside values. The
		    	// regex escapes '*', and String.split drops trailing empty elements, so "true*"
		    	// yields one element.
		    	String[] strings = result.replace("\t", "").replace("\r", "").replace("\n", "").split("\\*");
		    	if(strings != null){
		    		int size = strings.length;
		    		// A reply without any '*' gives one element and leaves isShowAd and adModId as
		    		// they were.
		    		if(size > 1){
		    			String showAd_str = strings[0];
		    			if(showAd_str.contains("true")){
		    				isShowAd = true;
		    			}else{
		    				isShowAd = false;
		    			}
		    			if(size > 2){
		    				adModId = strings[2];
		    			}
		    		}
		    		// selfAdSize is updated only for replies of at least four elements; shorter
		    		// replies keep the previous value.
		    		if(size > 3){
		    			selfAdSize = selfAdCount(strings);
		    			if(selfAdSize >= 1){
		    				selfAdName0 = strings[4];
		    				selfAdIcon0 = strings[5];
		    				selfAdDes0 = strings[6];
		    				selfAdUrl0 = strings[7];
		    			}
		    			if(selfAdSize >= 2){
		    				selfAdName1 = strings[8];
		    				selfAdIcon1 = strings[9];
		    				selfAdDes1 = strings[10];
		    				selfAdUrl1 = strings[11];
		    			}
		    		}
		    	}
	    	}
			// Set even when the fetch returned null, so a failed request also stops later check
			// calls from retrying.
			hasResult = true;
        }
    }
	
	/**
	 * Result handler for checkTwoSelf. It notifies adNotifyTwo on every path before parsing the
	 * self-ad records, so a listener that reads those fields sees the previous values.
	 */
	private static class ADTaskWithSelfTwo extends AsyncTask<String, Integer, String> {

	    @Override
        protected String doInBackground(String... strings) {
	        return HttpTools.getStringFromUrl(strings[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String result) {
	    	if(result != null){
		    	String[] strings = result.replace("\t", "").replace("\r", "").replace("\n", "").split("\\*");
		    	if(strings != null){
		    		int size = strings.length;
		    		if(size > 1){
		    			String showAd_str = strings[0];
		    			if(showAd_str.contains("true")){
		    				isShowAd = true;
		    			}else{
		    				isShowAd = false;
		    			}
		    			if(size > 2){
		    				// Reply layout: element 0 holds the show flag, element 1 adModInId,
		    				// element 2 adModId and element 3 the self-ad count.
		    				adModInId = strings[1];
		    				adModId = strings[2];
		    		        adNotifyTwo.adNotify(isShowAd, adModId, adModInId);
		    			}else{
    	    				// A reply of exactly two elements turns ads off and passes empty ids
    	    				// rather than the cached ones.
    	    				isShowAd = false;
		    		        adNotifyTwo.adNotify(isShowAd, "", "");
		    			}
		    		}else{
		    			// A one-element reply changes no field and passes the cached values.
		    			adNotifyTwo.adNotify(isShowAd, adModId, adModInId);
		    		}
		    		if(size > 3){
		    			selfAdSize = selfAdCount(strings);
		    			if(selfAdSize >= 1){
		    				selfAdName0 = strings[4];
		    				selfAdIcon0 = strings[5];
		    				selfAdDes0 = strings[6];
		    				selfAdUrl0 = strings[7];
		    			}
		    			if(selfAdSize >= 2){
		    				selfAdName1 = strings[8];
		    				selfAdIcon1 = strings[9];
		    				selfAdDes1 = strings[10];
		    				selfAdUrl1 = strings[11];
		    			}
		    		}
		    	}
	    	}else{
	    		// A null fetch result passes the cached values unchanged.
	    		adNotifyTwo.adNotify(isShowAd, adModId, adModInId);
	    	}
			hasResult = true;
        }
    }
	
	/**
	 * Result handler for checkSelfAd. It uses the same branches as ADTaskWithSelfList's sibling
	 * for two ids, but passes only adModId, and notifies before parsing the self-ad records.
	 */
	private static class ADTaskWithSelfList extends AsyncTask<String, Integer, String> {

	    @Override
        protected String doInBackground(String... strings) {
	        return HttpTools.getStringFromUrl(strings[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String result) {
	    	if(result != null){
		    	String[] strings = result.replace("\t", "").replace("\r", "").replace("\n", "").split("\\*");
		    	if(strings != null){
		    		int size = strings.length;
		    		if(size > 1){
		    			String showAd_str = strings[0];
		    			if(showAd_str.contains("true")){
		    				isShowAd = true;
		    			}else{
		    				isShowAd = false;
		    			}
		    			if(size > 2){
		    				adModId = strings[2];
		    		        adNotifyId.adNotify(isShowAd, adModId);
		    			}else{
    	    				// Exactly two elements: ads off and an empty id.
    	    				isShowAd = false;
		    		        adNotifyId.adNotify(isShowAd, "");
		    			}
		    		}else{
		    			adNotifyId.adNotify(isShowAd, adModId);
		    		}
		    		if(size > 3){
		    			selfAdSize = selfAdCount(strings);
		    			if(selfAdSize >= 1){
		    				selfAdName0 = strings[4];
		    				selfAdIcon0 = strings[5];
		    				selfAdDes0 = strings[6];
		    				selfAdUrl0 = strings[7];
		    			}
		    			if(selfAdSize >= 2){
		    				selfAdName1 = strings[8];
		    				selfAdIcon1 = strings[9];
		    				selfAdDes1 = strings[10];
		    				selfAdUrl1 = strings[11];
		    			}
		    		}
		    	}
	    	}else{
	    		adNotifyId.adNotify(isShowAd, adModId);
	    	}
			hasResult = true;
        }
    }
	
	/**
	 * Shared by stat and the dialog entry clicks; only the request matters, and the reply is
	 * discarded.
	 */
	private static class StatTask extends AsyncTask<String, Integer, String> {

	    @Override
        protected String doInBackground(String... strings) {
	        return HttpTools.getStringFromUrl(strings[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
	
	/**
	 * Every unusable case (null fetch, one element, two elements) sets isShowOurAppGame to false
	 * and passes empty strings, so the listener always gets exactly one call.
	 */
	private static class ADTaskCheckOurAppGame extends AsyncTask<String, Integer, String> {

	    @Override
        protected String doInBackground(String... strings) {
	        return HttpTools.getStringFromUrl(strings[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String result) {
        	if(result != null){
		    	String[] strings = result.replace("\t", "").replace("\r", "").replace("\n", "").split("\\*");
		    	if(strings != null){
		    		int size = strings.length;
		    		if(size > 1){
		    			String str = strings[0];
		    			if(str.contains("true")){
		    				isShowOurAppGame = true;
		    			}else{
		    				isShowOurAppGame = false;
		    			}
		    			// With three or more elements, elements 1 and 2 are stored and passed
		    			// along with the flag from element 0.
		    			if(size > 2){
		    				ourAppGamePackage = strings[1];
		    				ourAppGameAvoid = strings[2];
		    		        ourAppGameNotify.OurAppGameNotify(isShowOurAppGame, ourAppGamePackage, ourAppGameAvoid);
		    			}else{
    	    				isShowOurAppGame = false;
		    		        ourAppGameNotify.OurAppGameNotify(isShowOurAppGame, "", "");
		    			}
		    		}else{
		    			isShowOurAppGame = false;
		    			ourAppGameNotify.OurAppGameNotify(isShowOurAppGame, "", "");
		    		}
		    	}
        	}else{
        		isShowOurAppGame = false;
        		ourAppGameNotify.OurAppGameNotify(isShowOurAppGame, "", "");
        	}
        }
    }
	
	/**
	 * Result handler for checkAdId: same branches as ADTaskWithSelfList but without parsing any
	 * self-ad records.
	 */
	private static class ADTaskID extends AsyncTask<String, Integer, String> {

	    @Override
        protected String doInBackground(String... strings) {
	        return HttpTools.getStringFromUrl(strings[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String result) {
        	if(result != null){
    			// Logs the whole raw reply at error level.
    			Log.e("ADTask","result  "+result);
		    	String[] strings = result.replace("\t", "").replace("\r", "").replace("\n", "").split("\\*");
		    	if(strings != null){
		    		int size = strings.length;
		    		if(size > 1){
		    			String showAd_str = strings[0];
		    			Log.e("ADTask","showAd  "+showAd_str);
		    			if(showAd_str.contains("true")){
		    				isShowAd = true;
		    			}else{
		    				isShowAd = false;
		    			}
		    			if(size > 2){
		    				adModId = strings[2];
		    		        adNotifyId.adNotify(isShowAd, adModId);
		    			}else{
    	    				isShowAd = false;
		    		        adNotifyId.adNotify(isShowAd, "");
		    			}
		    		}else{
		    			adNotifyId.adNotify(isShowAd, adModId);
		    		}
		    	}
        	}else{
        		// A null fetch passes the cached flag and id.
        		adNotifyId.adNotify(isShowAd, adModId);
        	}
			hasResult = true;
        }
    }
	
	/**
	 * Reply to game events, ignored.
	 */
	private static class GameTaskID extends AsyncTask<String, Integer, String> {

	    @Override
        protected String doInBackground(String... strings) {
	        return HttpTools.getStringFromUrl(strings[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
	
	/**
	 * Result handler for checkAd(Activity, ADNotify). It parses only the flag and adModId, then
	 * notifies once on every path, including a null fetch.
	 */
	private static class ADTaskInterface extends AsyncTask<String, Integer, String> {

	    @Override
        protected String doInBackground(String... strings) {
	        return HttpTools.getStringFromUrl(strings[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String result) {
        	if(result != null){
    			Log.e("ADTask","result  "+result);
		    	String[] strings = result.replace("\t", "").replace("\r", "").replace("\n", "").split("\\*");
		    	if(strings != null){
		    		int size = strings.length;
		    		if(size > 1){
		    			String showAd_str = strings[0];
		    			Log.e("ADTask","showAd  "+showAd_str);
		    			if(showAd_str.contains("true")){
		    				isShowAd = true;
		    			}else{
		    				isShowAd = false;
		    			}
		    			if(size > 2){
		    				adModId = strings[2];
		    			}
		    		}
		    	}
        	}
			// hasResult is set before the listener runs, so a check call made inside the callback
			// is served from the cache.
			hasResult = true;
	        adNotify.adNotify(isShowAd);
        }
    }

	
	/**
	 * Same parsing as ADTaskInterface, but the result goes to the NotifyActivity stored in
	 * activity.
	 */
	private static class ADTask extends AsyncTask<String, Integer, String> {

	    @Override
        protected String doInBackground(String... strings) {
	        return HttpTools.getStringFromUrl(strings[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String result) {
        	if(result != null){
    			Log.e("ADTask","result  "+result);
		    	String[] strings = result.replace("\t", "").replace("\r", "").replace("\n", "").split("\\*");
		    	if(strings != null){
		    		int size = strings.length;
		    		if(size > 1){
		    			String showAd_str = strings[0];
		    			Log.e("ADTask","showAd  "+showAd_str);
		    			if(showAd_str.contains("true")){
		    				isShowAd = true;
		    			}else{
		    				isShowAd = false;
		    			}
		    			if(size > 2){
		    				adModId = strings[2];
		    			}
		    		}
		    	}
        	}
			hasResult = true;
	        // activity is static, so only the NotifyActivity registered by the latest checkAd call
	        // is notified.
	        activity.adNotify(isShowAd);
        }
    }

	/**
	 * Exit dialog. With fewer than two self-ad records it shows only the title and three buttons.
	 * With two or more it also shows both entries, each of which reports a click and opens its
	 * url.
	 */
	public static void dialog(){
		LayoutInflater inflater = LayoutInflater.from(mAct);
		final View view = inflater.inflate(R.layout.nv_item, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		builder.setTitle(R.string.thanks1);
		// The two-entry view is built only at this threshold; a single record is never shown.
		if (selfAdSize >= 2){
			view.findViewById(R.id.nvnv_item1).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click is reported as pos0 before the browser intent starts, using the
					// current mAct.
					StatTask statTask = new StatTask();
					String url = "http://www.adhost.example/ad/stat.php";
					String packageName = mAct.getPackageName();
					String lang = Locale.getDefault().getLanguage();
					String mac = getLocalMacAddress(mAct);
					url = url + "?package="+packageName+"&mac="+mac+"&lang="+lang+"&name="+"pos0";
					statTask.execute(new String[]{url});
			        Intent intent = new Intent(Intent.ACTION_VIEW);
			        // selfAdUrl0 holds reply element 7 from the last parse.
			        Uri uri = Uri.parse(selfAdUrl0);
			        intent.setData(uri);
			        mAct.startActivity(intent);
				}
			});
			
			view.findViewById(R.id.nvnv_item2).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StatTask statTask = new StatTask();
					String url = "http://www.adhost.example/ad/stat.php";
					String packageName = mAct.getPackageName();
					String lang = Locale.getDefault().getLanguage();
					String mac = getLocalMacAddress(mAct);
					url = url + "?package="+packageName+"&mac="+mac+"&lang="+lang+"&name="+"pos1";
					statTask.execute(new String[]{url});
			        Intent intent = new Intent(Intent.ACTION_VIEW);
			        Uri uri = Uri.parse(selfAdUrl1);
			        intent.setData(uri);
			        mAct.startActivity(intent);
				}
			});
			
			ImageView adIconView1 = (ImageView) view.findViewById(R.id.nvnv_icon1);
			// imgDown must already exist here; it is created only by check, checkSelfAd and
			// checkTwoSelf.
			imgDown.download(selfAdIcon0, adIconView1);
			ImageView adIconView2 = (ImageView) view.findViewById(R.id.nvnv_icon2);
			imgDown.download(selfAdIcon1, adIconView2);
			((TextView)view.findViewById(R.id.nvnv_name1)).setText(selfAdName0);
			((TextView)view.findViewById(R.id.nvnv_name2)).setText(selfAdName1);
			((TextView)view.findViewById(R.id.nvnv_des1)).setText(selfAdDes0);
			((TextView)view.findViewById(R.id.nvnv_des2)).setText(selfAdDes1);
			builder.setView(view);
		}
		builder.setPositiveButton(R.string.cancel1, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Opens this package's store page through the market: scheme.
		builder.setNeutralButton(R.string.like1, new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String packageName = mAct.getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packageName));
	            mAct.startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.quit1, new AlertDialog.OnClickListener() {
			@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Finishes the Activity and then ends the whole process, so other Activities
					// and any pending AsyncTasks stop as well.
					mAct.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
		});
		builder.create().show();
	}
	
	/**
	 * Same dialog as dialog, except that quitting only finishes mAct and keeps the process
	 * running.
	 */
	public static void dialogBack(){
		LayoutInflater inflater = LayoutInflater.from(mAct);
		final View view = inflater.inflate(R.layout.nv_item, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		builder.setTitle(R.string.thanks1);
		if (selfAdSize >= 2){
			view.findViewById(R.id.nvnv_item1).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StatTask statTask = new StatTask();
					String url = "http://www.adhost.example/ad/stat.php";
					String packageName = mAct.getPackageName();
					String lang = Locale.getDefault().getLanguage();
					String mac = getLocalMacAddress(mAct);
					url = url + "?package="+packageName+"&mac="+mac+"&lang="+lang+"&name="+"pos0";
					statTask.execute(new String[]{url});
			        Intent intent = new Intent(Intent.ACTION_VIEW);
			        Uri uri = Uri.parse(selfAdUrl0);
			        intent.setData(uri);
			        mAct.startActivity(intent);
				}
			});
			
			view.findViewById(R.id.nvnv_item2).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StatTask statTask = new StatTask();
					String url = "http://www.adhost.example/ad/stat.php";
					String packageName = mAct.getPackageName();
					String lang = Locale.getDefault().getLanguage();
					String mac = getLocalMacAddress(mAct);
					url = url + "?package="+packageName+"&mac="+mac+"&lang="+lang+"&name="+"pos1";
					statTask.execute(new String[]{url});
			        Intent intent = new Intent(Intent.ACTION_VIEW);
			        Uri uri = Uri.parse(selfAdUrl1);
			        intent.setData(uri);
			        mAct.startActivity(intent);
				}
			});
			
			ImageView adIconView1 = (ImageView) view.findViewById(R.id.nvnv_icon1);
			imgDown.download(selfAdIcon0, adIconView1);
			ImageView adIconView2 = (ImageView) view.findViewById(R.id.nvnv_icon2);
			imgDown.download(selfAdIcon1, adIconView2);
			((TextView)view.findViewById(R.id.nvnv_name1)).setText(selfAdName0);
			((TextView)view.findViewById(R.id.nvnv_name2)).setText(selfAdName1);
			((TextView)view.findViewById(R.id.nvnv_des1)).setText(selfAdDes0);
			((TextView)view.findViewById(R.id.nvnv_des2)).setText(selfAdDes1);
			builder.setView(view);
		}
		builder.setPositiveButton(R.string.cancel1, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNeutralButton(R.string.like1, new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String packageName = mAct.getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packageName));
	            mAct.startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.quit1, new AlertDialog.OnClickListener() {
			@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mAct.finish();
				}
		});
		builder.create().show();
	}
	
	/**
	 * Rate prompt without self-ad entries: one button opens the store page, and the other closes
	 * the prompt.
	 */
	public static void dialogRate(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		builder.setTitle(R.string.thanks2);
		builder.setPositiveButton(R.string.like1, new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String packageName = mAct.getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packageName));
	            mAct.startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.cancel1, new AlertDialog.OnClickListener() {
			@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});
		builder.create().show();
	}
	
	// The MAC address is no longer collected; an empty value is always sent.
	public static String getLocalMacAddress(Activity act) {
		return "";
	}
	
	
    /**
     * Reads the stream to its end in 4 KB chunks and decodes the bytes with the platform default
     * charset. A null stream gives null, and the input stream is not closed here.
     */
    protected static String getHttpString(InputStream  is)
    throws IllegalStateException, IOException
    {
        final int BUFFER_SIZE=1024*4;
        String responseString=null;
        if(is!=null){
            ByteArrayOutputStream ao=new ByteArrayOutputStream();
            byte[] bytes=new byte[BUFFER_SIZE];
            int readCount=0;
            ao.reset();
            do{
                // read returns -1 at the end of the stream; a 0 count simply loops again. For
                // example, 10000 bytes arrive as 4096, 4096 and 1808, then -1 stops the loop.
                readCount=is.read(bytes);
                if(readCount>0)
                {
                    ao.write(bytes, 0, readCount);
                }
            }while(readCount>=0);
            ao.flush();
            responseString=new String(ao.toByteArray());
            ao.close();
        }
        return responseString;
    }
    
}

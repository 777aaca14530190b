/*
 * Fetches an ad configuration string from a server once per process, parses it into static fields,
 * and reports it to a NewAdNotify callback, and later calls reuse the stored values. checkAdNew
 * must run first, because it sets the Activity and image downloader that the dialog methods read.
 * The parsed self-promotion entries feed dialog and dialogBack. These show up to two promoted
 * apps, send click tracking through StatTask, and add rate, cancel and quit buttons. All state is
 * static and shared across callers, and parsing runs on the main thread in onPostExecute.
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

public class NewAdCtrl {
	public static NewAdNotify newNotify;
	/**
	 * Starts true. A reply whose first field lacks "true", or that has two to five fields, sets it
	 * false. A single-field reply leaves it unchanged.
	 */
	public static boolean isShowAd = true;// 是否显示广告
	public static int videoAdType = 0;
	public static int interstitialAdType = 0;
	public static int moreAdType = 0;
	public static String adModId = "";
	public static String adModInId = "";

	static checkNewADTask checkAdTaskNew;
	public static Activity mAct;
	/**
	 * Set only after a reply is fully handled. While it is false, each checkAdNew call starts a
	 * new request. Once it is true, checkAdNew reports the stored values instead.
	 */
	public static boolean hasResult = false;

	public static ImageDownloader imgDown;

	public static String selfAdUrl0;
	public static String selfAdName0;
	public static String selfAdIcon0;
	public static String selfAdDes0;

	public static String selfAdUrl1;
	public static String selfAdName1;
	public static String selfAdIcon1;
	public static String selfAdDes1;

	/**
	 * Number of self-promotion entries, taken from field 6 of the reply. The dialogs fill their
	 * custom view only when it is at least 2.
	 */
	public static int selfAdSize = 0;

	/**
	 * Set true by the quit button in dialogBack and cleared by each checkAdNew call.
	 */
	public static boolean bExit = false;
	/**
	 * Downloads the configuration text off the main thread, then parses it on the main thread into
	 * the static fields.
	 */
	private static class checkNewADTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return HttpTools.getStringFromUrl(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					// Tabs and line breaks are stripped so server formatting cannot leak into
					// field values, then the text is split on '*'. Example:
					// "true*1*2*3*inId*modId*2*n0*i0*d0*u0*n1*i1*d1*u1" gives 15 fields: the show
					// flag, three ad types, two ids, the entry count, then name, icon, description
					// and url for each entry.
					result = result.replace("\t", "");
					result = result.replace("\r", "");
					result = result.replace("\n", "");
					String ret[] = result.split("\\*");
					if (ret != null) {
						int len = ret.length;
						if (len > 1) {
							if (ret[0].contains("true")) {
								isShowAd = true;
							} else {
								isShowAd = false;
							}

							// The ad type codes come from fields 1 to 3. A non-numeric value
							// throws here, which skips notify and leaves hasResult false, so the
							// next call retries.
							if (len > 3) {
								interstitialAdType = Integer.parseInt(ret[1]);
								videoAdType = Integer.parseInt(ret[2]);
								moreAdType = Integer.parseInt(ret[3]);
							}
							if (len > 5) {
								// Field 4 is the in-id and field 5 the plain id, which is the
								// reverse of the order in which notify receives them.
								adModInId = ret[4];
								adModId = ret[5];
								newNotify.notify(isShowAd, interstitialAdType,
										videoAdType, moreAdType, adModId,
										adModInId);
							}else{
								// Fewer than six fields means no ids, so ads are switched off and
								// empty ids are sent.
								isShowAd = false;
								newNotify.notify(isShowAd, interstitialAdType,
										videoAdType, moreAdType, "","");
							}
						} else {
							// A reply with no '*' separator reports the previously stored values
							// unchanged.
							newNotify.notify(isShowAd, interstitialAdType, videoAdType,
									moreAdType, adModId, adModInId);
						}
						if (len > 6) {
							// A count of 1 reads fields 7 to 10, and a count of 2 or more also
							// reads fields 11 to 14. A shorter reply throws here after notify has
							// already run, so hasResult stays false.
							selfAdSize = Integer.parseInt(ret[6]);
							if (selfAdSize >= 1) {
								selfAdName0 = ret[7];
								selfAdIcon0 = ret[8];
								selfAdDes0 = ret[9];
								selfAdUrl0 = ret[10];
							}
							if (selfAdSize >= 2) {
								selfAdName1 = ret[11];
								selfAdIcon1 = ret[12];
								selfAdDes1 = ret[13];
								selfAdUrl1 = ret[14];
							}
							Log.e("","size = " + selfAdSize + " " +selfAdName0 + " " + selfAdIcon0 + " " + selfAdDes0 + " " + selfAdUrl0 +
									 " " +selfAdName1 + " " + selfAdIcon1 + " " + selfAdDes1 + " " + selfAdUrl1);
						}
					}
				} else {
					// A null result from the fetch still notifies, using the current stored
					// values.
					newNotify.notify(isShowAd, interstitialAdType, videoAdType,
							moreAdType, adModId, adModInId);
				}

				hasResult = true;
			} catch (Exception e) {
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	/**
	 * Sends a click-tracking request and ignores the response.
	 */
	private static class StatTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return HttpTools.getStringFromUrl(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	/**
	 * Returns an empty string, so the mac query parameter is sent empty.
	 */
	public static String getLocalMacAddress(Activity act) {
		return "";
	}

	/**
	 * Stores the callback and Activity for later use and creates the shared ImageDownloader only
	 * once. The url must end where the package value goes, because the package name is appended
	 * directly: for example "...?package=" plus "com.app" plus "&mac=&lang=en".
	 */
	public static void checkAdNew(Activity act, NewAdNotify notify, String url) {
		newNotify = notify;
		mAct = act;
		bExit = false;
		if (imgDown == null) {
			imgDown = new ImageDownloader();
		}
		if (!hasResult) {

			checkAdTaskNew = new checkNewADTask();
			String packageName = act.getPackageName();
			Locale locale = Locale.getDefault();
			String lang = locale.getLanguage();
			String mac = getLocalMacAddress(act);
			checkAdTaskNew.execute(url + packageName + "&mac=" + mac + "&lang="
					+ lang);
			Log.e("fff", "#############" + packageName);
		} else {
			newNotify.notify(isShowAd, interstitialAdType, videoAdType,
					moreAdType, adModId, adModInId);
		}
	}

	/**
	 * Uses the default configuration endpoint.
	 */
	public static void checkAdNew(Activity act, NewAdNotify notify) {
		checkAdNew(act, notify, "http://www.adserver.example/ad/get_new_ad.php?package=");
	}

	static AlertDialog dialog;

	/**
	 * Exit dialog whose quit button sets bExit and finishes the Activity. It needs checkAdNew to
	 * have run first so that mAct and imgDown are set.
	 */
	public static void dialogBack() {
		LayoutInflater inflater = LayoutInflater.from(mAct);
		View view = inflater.inflate(R.layout.nv_item, null);
		
		AlertDialog.Builder adb = new AlertDialog.Builder(mAct);
		adb.setTitle(R.string.thanks1);
		
		// With fewer than two entries the custom view is never attached, and only the title and
		// buttons show.
		if (selfAdSize >= 2) {
			View item1 = view.findViewById(R.id.nvnv_item1);
			item1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatTask stTask = new StatTask();
					String packageName = mAct.getPackageName();
					Locale locale = Locale.getDefault();
					String lang = locale.getLanguage();					
					// Records a click on the first entry with name=pos0 before opening its url.
					// The second item does the same with pos1.
					stTask.execute("http://www.adstats.example/ad/stat.php?package="
							+ packageName + "&mac="
							+ NewAdCtrl.getLocalMacAddress(mAct)
							+ "&lang=" + lang + "&name=pos0");
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.setData(Uri.parse(selfAdUrl0));
					mAct.startActivity(intent1);
				}
			});
			View item2 = view.findViewById(R.id.nvnv_item2);
			item2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatTask stTask = new StatTask();
					String packageName = mAct.getPackageName();
					Locale locale = Locale.getDefault();
					String lang = locale.getLanguage();					
					stTask.execute("http://www.adstats.example/ad/stat.php?package="
							+ packageName + "&mac="
							+ NewAdCtrl.getLocalMacAddress(mAct)
							+ "&lang=" + lang + "&name=pos1");
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.setData(Uri.parse(selfAdUrl1));
					mAct.startActivity(intent1);
				}
			});
			ImageView icon1 = (ImageView) view.findViewById(R.id.nvnv_icon1);
			imgDown.download(selfAdIcon0, icon1);
			ImageView icon2 = (ImageView) view.findViewById(R.id.nvnv_icon2);
			imgDown.download(selfAdIcon1, icon2);
			TextView name1 = (TextView) view.findViewById(R.id.nvnv_name1);
			name1.setText(selfAdName0);
			TextView name2 = (TextView) view.findViewById(R.id.nvnv_name2);
			name2.setText(selfAdName1);
			TextView des1 = (TextView) view.findViewById(R.id.nvnv_des1);
			des1.setText(selfAdDes0);
			TextView des2 = (TextView) view.findViewById(R.id.nvnv_des2);
			des2.setText(selfAdDes1);
			adb.setView(view);
		}

		adb.setPositiveButton(R.string.cancel1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlgC, int arg0) {
				dlgC.dismiss();
			}
		});

		// Opens the store page for this app's own package.
		adb.setNeutralButton(R.string.like1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlgC, int arg0) {
				String packageName = mAct.getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + packageName));
				mAct.startActivity(intent);
			}
		});
		adb.setNegativeButton(R.string.quit1,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlgConfirm, int arg0) {
				bExit = true;
				dlgConfirm.dismiss();
				mAct.finish();
			}
		});
		AlertDialog adDlg = adb.create();
		adDlg.show();
	}

	/**
	 * Rate prompt with only a store link and a cancel button.
	 */
	public static void dialogRate() {
		AlertDialog.Builder adb = new AlertDialog.Builder(mAct);
		adb.setTitle(R.string.thanks2);
		adb.setPositiveButton(R.string.like1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlgC, int arg0) {
				String packageName = mAct.getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + packageName));
				mAct.startActivity(intent);
			}
		});
		adb.setNegativeButton(R.string.cancel1,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlgConfirm, int arg0) {
				dlgConfirm.dismiss();
			}
		});
		AlertDialog adDlg = adb.create();
		adDlg.show();
	}
	
	/**
	 * Same layout as dialogBack, but quit finishes the Activity and then kills the whole process,
	 * and bExit is not set.
	 */
	public static void dialog() {
		LayoutInflater inflater = LayoutInflater.from(mAct);
		View view = inflater.inflate(R.layout.nv_item, null);
		
		AlertDialog.Builder adb = new AlertDialog.Builder(mAct);
		adb.setTitle(R.string.thanks1);
		
		if (selfAdSize >= 2) {
			View item1 = view.findViewById(R.id.nvnv_item1);
			item1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatTask stTask = new StatTask();
					String packageName = mAct.getPackageName();
					Locale locale = Locale.getDefault();
					String lang = locale.getLanguage();					
					stTask.execute("http://www.adstats.example/ad/stat.php?package="
							+ packageName + "&mac="
							+ NewAdCtrl.getLocalMacAddress(mAct)
							+ "&lang=" + lang + "&name=pos0");
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.setData(Uri.parse(selfAdUrl0));
					mAct.startActivity(intent1);
				}
			});
			View item2 = view.findViewById(R.id.nvnv_item2);
			item2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatTask stTask = new StatTask();
					String packageName = mAct.getPackageName();
					Locale locale = Locale.getDefault();
					String lang = locale.getLanguage();					
					stTask.execute("http://www.adstats.example/ad/stat.php?package="
							+ packageName + "&mac="
							+ NewAdCtrl.getLocalMacAddress(mAct)
							+ "&lang=" + lang + "&name=pos1");
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.setData(Uri.parse(selfAdUrl1));
					mAct.startActivity(intent1);
				}
			});
			ImageView icon1 = (ImageView) view.findViewById(R.id.nvnv_icon1);
			imgDown.download(selfAdIcon0, icon1);
			ImageView icon2 = (ImageView) view.findViewById(R.id.nvnv_icon2);
			imgDown.download(selfAdIcon1, icon2);
			TextView name1 = (TextView) view.findViewById(R.id.nvnv_name1);
			name1.setText(selfAdName0);
			TextView name2 = (TextView) view.findViewById(R.id.nvnv_name2);
			name2.setText(selfAdName1);
			TextView des1 = (TextView) view.findViewById(R.id.nvnv_des1);
			des1.setText(selfAdDes0);
			TextView des2 = (TextView) view.findViewById(R.id.nvnv_des2);
			des2.setText(selfAdDes1);
			adb.setView(view);
		}

		adb.setPositiveButton(R.string.cancel1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlgC, int arg0) {
				dlgC.dismiss();
			}
		});

		adb.setNeutralButton(R.string.like1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlgC, int arg0) {
				String packageName = mAct.getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + packageName));
				mAct.startActivity(intent);
			}
		});
		adb.setNegativeButton(R.string.quit1,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlgConfirm, int arg0) {
				dlgConfirm.dismiss();
				mAct.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		AlertDialog adDlg = adb.create();
		adDlg.show();
	}

	/**
	 * Reads the stream in 4096-byte chunks until read returns -1, then decodes the bytes with the
	 * platform default charset. A null stream gives null.
	 */
	protected static String getHttpString(InputStream instream)
			throws IllegalStateException, IOException {

		String result = null;
		if (instream != null) {
			ByteArrayOutputStream stringBuffer = new ByteArrayOutputStream();

			byte[] buf = new byte[4096];
			stringBuffer.reset();
			int len;
			do {
				len = instream.read(buf);
				if (len > 0) {
					stringBuffer.write(buf, 0, len);
				}
			} while (len >= 0);
			stringBuffer.flush();
			result = new String(stringBuffer.toByteArray());
			stringBuffer.close();
		}
		return result;
	}
}

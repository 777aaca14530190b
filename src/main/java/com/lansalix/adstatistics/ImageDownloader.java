/*
 * Puts an image from a URL into an ImageView, taken from a cached local file when one decodes,
 * otherwise fetched over HTTP on an AsyncTask. download checks the cache on the caller's thread,
 * BitmapDownloaderTask reads the bytes and decodes them off it, and onPostExecute sets the view
 * back on the main thread. Only bytes that decode as a bitmap are written to the cache.
 */
package com.lansalix.adstatistics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {
	private static final String TAG = "ImageDownloader";

	public void download(String url, ImageView imageView) {
		// A null URL leaves the view as it is.
		if (url == null) {
			return;
		}
		String localPath = HTTPLocalStorage.getLocalPictureFullPathOfTheURLIfExist(url);
		if (localPath != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(localPath);
			// A cached file that does not decode falls through to a fresh download.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			}
		}
		new BitmapDownloaderTask(imageView).execute(url);
	}

	private static class BitmapDownloaderTask extends AsyncTask<String, Integer, Bitmap> {
		private final ImageView imageView;

		BitmapDownloaderTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			byte[] data;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
				// Any status other than 200 gives null, and onPostExecute then leaves the view
				// unchanged.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return null;
				}
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				is.close();
				conn.disconnect();
				data = baos.toByteArray();
			} catch (Exception e) {
				Log.w(TAG, "download failed: " + urls[0], e);
				return null;
			}
			// Decoding stays outside the try: bytes that are not an image decode to null, are not
			// cached and leave the view as it was.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				saveToLocal(urls[0], data);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

		// The icon shows whether or not the cache can be written
		private static void saveToLocal(String url, byte[] data) {
			try {
				// Bytes go to the temp name first and are renamed to the full name only once
				// written and closed.
				File tmpFile = new File(HTTPLocalStorage.getNetFileLocalTempName(url));
				FileOutputStream fos = new FileOutputStream(tmpFile);
				fos.write(data);
				fos.close();
				tmpFile.renameTo(new File(HTTPLocalStorage.getNetFileLocalFullName(url)));
			} catch (Exception e) {
				// A failed write only logs; doInBackground still returns the decoded bitmap.
				Log.w(TAG, "not cached: " + url, e);
			}
		}
	}
}

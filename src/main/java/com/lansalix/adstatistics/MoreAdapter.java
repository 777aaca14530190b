/*
 * Backs a list view with apps fetched from a server. The constructor starts a background download
 * when the static list is empty; the task parses the reply into App records on the UI thread,
 * replaces the list and refreshes the view. Row 0 is a fixed header layout and row n shows list
 * entry n-1, so the count is one more than the list size. The list is static, so all instances
 * share it.
 */
package com.lansalix.adstatistics;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MoreAdapter extends BaseAdapter {
	public static List<App> appList = new ArrayList<App>();
	LayoutInflater	inflater;
	Activity mAct;
    ViewHolder holder;
    ImageDownloader imageDownloader = new ImageDownloader();
    ImageView thumb_image;
	public MoreAppTask moreTask;

	public MoreAdapter( Activity mAct) {
		this.mAct		= mAct;
		this.inflater	= (LayoutInflater)mAct.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		if( appList.size()==0 ){
			prepareApp(0);
		}
	}

	public int getCount() {
		return appList.size()+1;
	}

	public App getItem(int position) {
		// Shifts by one for the header row; position 0 would index -1 and throw, so getView
		// handles it before calling this.
		return appList.get(position-1);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if( position==0 ){
			View view = inflater.inflate(R.layout.more_app_item_play, null);
			return view;
		} else {
			App 			app = getItem( position );
			View 			view = inflater.inflate(R.layout.more_app_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) view.findViewById(R.id.lv_item_appname);
			holder.ivIcon = (ImageView) view.findViewById(R.id.lv_icon);
			holder.tvSub = (TextView) view.findViewById(R.id.lv_item_packagename);
			view.setTag(holder);
			holder.tvName.setText(app.name);
			holder.tvSub.setText(app.desc);
			imageDownloader.download(app.icon, holder.ivIcon);      		
			return view;
		}
	}
	
	public void prepareApp( int id){
		String loc = Locale.getDefault().getLanguage();
		moreTask = new MoreAppTask();
		// The query carries the list id and the device language code, e.g. id 0 and "en" give
		// "id=0&lang=en"; the fetch runs on a background thread.
		moreTask.execute( "http://www.moreapps.example/more/games.php?id="+id+"&lang="+loc);
	}

	
	public static class App {
		public String name;
		public String icon;
		public String link;
		public String desc;
	};
	
	
	private class MoreAppTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... urls ) {
			return HttpTools.getStringFromUrl( urls[0] );
		}

		@Override
		protected void onPostExecute(String params) {
			App 	appDtl = null;
			String 	rString = null;
			// A failed fetch yields null, which keeps the old list and skips the refresh.
			if( params!=null ){
				rString = params.replace("\t", "");
				rString = rString.replace("\r", "");
				rString = rString.replace("\n", "");
				// Records are four '*'-separated fields: name, icon, link, desc
				String[] rAppList = rString.split("\\*");
				if( rAppList!=null ){
					appList.clear();
					// Integer division drops an incomplete trailing record: 9 fields give 2 apps
					// and the ninth is ignored.
					int apps = rAppList.length/4;
					for( int i=0; i<apps; i++ ){
						appDtl 	  = new App();
						appDtl.name   = rAppList[ i*4 + 0 ];
						appDtl.icon   = rAppList[ i*4 + 1 ];
						appDtl.link   = rAppList[ i*4 + 2 ];
						appDtl.desc   = rAppList[ i*4 + 3 ];
						appList.add( appDtl );
					}
				}
				notifyDataSetChanged();
			}
		}
		
		@Override
		protected void onProgressUpdate( Integer... values) {
		}
	};

	class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		TextView tvSub;
	}
	
	/**
	 * Reads the stream in 4096-byte chunks, decodes with the platform default charset, returns
	 * null for a null stream and does not close it.
	 */
	protected static String getHttpString(InputStream is) throws IllegalStateException, IOException{ 
	    String result = null; 

	    if(is!=null){   
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();   
	        byte[] buffer = new byte[4096];   
	        baos.reset();   
	        int len = -1;   
	        while( (len = is.read(buffer)) != -1){ 
	            baos.write(buffer,0,len);   
	        }   
	        baos.flush();
	        result = new String(baos.toByteArray());
	        baos.close(); 
	    } 
	    return result;
	} 

}

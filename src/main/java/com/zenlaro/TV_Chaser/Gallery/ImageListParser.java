/*
 * Fetches one page of gallery images for a show key over HTTP and turns the JSON reply into
 * MyImage objects. updateImageList stores the query in fields, then an AsyncTask runs
 * get_image_list on a worker thread, which builds the URL, reads the body and passes each result
 * object to parse_image. The collected list is handed to the listener on the UI thread, and it is
 * empty or partial if a network or JSON error stopped the work.
 */
package com.zenlaro.TV_Chaser.Gallery;

import android.os.AsyncTask;

import com.zenlaro.TV_Chaser.common.CF;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageListParser {
	
	/**
	 * Query state set by updateImageList and read later by get_image_list on the worker thread.
	 */
	private String mKey;
	private int mPage;
	private int mPageCnt;
	private ImageListParserListener mListener;
	
	public void updateImageList(String key, int page, int pagecnt, ImageListParserListener listener) {
		// key must be non-null, or toString throws here on the caller's thread before any task
		// starts.
		mKey = key.toString();
		mPage = page;
		mPageCnt = pagecnt;
		mListener = listener;
		new AsyncTask<Object, Void, List<Object>>() {
            @Override
            protected List<Object> doInBackground(Object... params) {  
            	List<Object> imageList = new ArrayList<Object>();
            	// Errors are only logged, so any images added before the failure are still
            	// returned and delivered.
            	try {
					get_image_list(imageList);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
                return imageList;
            }
            @Override
            protected void onPostExecute(List<Object> list) {
                super.onPostExecute(list);

                try {
					// Runs on the UI thread, and an exception from the listener is logged rather
					// than propagated.
					mListener.onGetImageList(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }

        }.execute();
	}
	
	protected void get_image_list(List<Object> imageList) throws ClientProtocolException, IOException, JSONException {
		// For key Grey's Anatomy, page 2 and pagecnt 20 the query ends
		// shw=Grey%27s+Anatomy&pg=2&pgcnt=20, because URLEncoder turns spaces into plus signs and
		// escapes the apostrophe.
		String url = "http://media.showfeed.example:8081/show/gallery?"
				+ "ord=picidx-desc" + "&"
				+ "shw=" + URLEncoder.encode(mKey, "UTF-8") + "&"
				+ "pg=" + mPage + "&"
				+ "pgcnt=" + mPageCnt;
		HttpGet request = new HttpGet(url);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse = client.execute(request);
		String retSrc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		// The body is already read into retSrc, so shutting the client down here does not cut off
		// the response.
		client.getConnectionManager().shutdown();
		// The reply must be a JSON object. A missing result key gives an empty list, while an
		// array element that is not an object throws JSONException and ends the loop early.
		JSONObject item = new JSONObject(retSrc);
		if (item.has("result")) {
			JSONArray results = item.getJSONArray("result");
			if (results != null) {
				for (int j = 0; j < results.length(); j++) {
					JSONObject obj = results.getJSONObject(j);
					if (obj != null) {
						MyImage image = parse_image(obj);
						if (image != null)
						    imageList.add(image);
					}
				}					
			}
		}
	}
	
	private MyImage parse_image(JSONObject obj) {
		MyImage image = null;
		if (obj == null)
		    return image;
		image = new MyImage();
		image.url = CF.get_string(obj, "opurl");
		image.url_tb = CF.get_string(obj, "ospurl");
		image.title = CF.get_string(obj, "title");
		image.credit = CF.get_string(obj, "credit");
		image.height = CF.get_string(obj, "height");
		image.width = CF.get_string(obj, "width");
		image.shw = CF.get_string(obj, "shw");
		image.ssn = CF.get_string(obj, "ssn");
		image.eps = CF.get_string(obj, "eps");
		image.fast_url = CF.get_string(obj, "fpurl");
		image.fast_url_tb = CF.get_string(obj, "fspurl");
		image.fvis = CF.get_string(obj, "fvis");
		// Any fvis value other than exactly Y, including null or a lowercase y, is stored as N, so
		// readers only ever see Y or N.
		if (image.fvis == null || !image.fvis.equals("Y")) {
			image.fvis = "N";
		}
		return image;
	}
}

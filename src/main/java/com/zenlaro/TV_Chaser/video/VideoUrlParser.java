/*
 * Resolves a show page URL into playable stream URLs and picks one to play. parse starts a
 * background task that chooses a resolver from a substring of the URL, either a per-site HTTP JSON
 * resolver or VParser, and hands the resulting Video, or null, to the listener on the UI thread.
 * fill_brief then copies those URLs into a Brief. parse_src_list separately queries an episode
 * index to fill a Brief's source list and per-source page URLs, falling back to its original URL.
 * get_last_play_url chooses among the stored URLs by the user's saved resolution for that source,
 * stepping down when a level is missing.
 */
package com.zenlaro.TV_Chaser.video;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlaro.TV_Chaser.GApp;
import com.zenlaro.TV_Chaser.common.Brief;
import com.yixia.vparser.VParser;
import com.yixia.vparser.model.Video;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUrlParser {
	VideoUrlParserListener mListener;
	VParser mVParser;
	/**
	 * Returns false without starting work when any argument is null. Otherwise it returns true at
	 * once, before any result exists, and the listener gets the outcome later. A new VParser is
	 * built on each call and stored in the field, so overlapping calls use whichever one was
	 * created last.
	 */
	public boolean parse(Context context, String web_url, final VideoUrlParserListener listener){
		if(context == null || web_url == null || listener == null)
			return false;
		mListener = listener;
		mVParser = new VParser(context);
		new AsyncTask<Object, Void, Video>(){

			@Override
			protected Video doInBackground(Object... params) {
				String web_url = (String) params[0];
				Video result = null;
				try{
					// The first matching substring wins, so a URL containing several of these keys
					// goes to the earliest branch. Anything else falls to VParser.
					if(web_url.contains("sohu")) {
						result = parse_sohu_url(web_url);
					}else if(web_url.contains("letv")) {
						result = parse_letv_url(web_url);
					}else if(web_url.contains("youku")) {
						result = parse_youku_url(web_url);
					}else {
						result = mVParser.parse(web_url);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Video result) {
				super.onPostExecute(result);
				  // Runs on the UI thread.
				  // the listener of this call, not of a later one
				  listener.on_get_video_url(result);
			}
			
		}.execute(web_url);
		
		return true;
	}

	protected Video parse_youku_url(String web_url) throws ClientProtocolException,
			IOException, JSONException {
		// The page URL is percent-encoded so that it travels as a single query parameter of the
		// resolver request.
		String s = "http://video-resolver.example/youku/?url=" + URLEncoder.encode(String.valueOf(web_url), "UTF-8");
		HttpGet request = new HttpGet(s);  
		final HttpResponse httpResponse = new DefaultHttpClient().execute(request);  
		final String retSrc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		JSONObject result = new JSONObject(retSrc);
		// Returns null when the response lacks down_urls or its urls array is empty. A missing
		// urls key or a malformed body throws JSONException to the caller.
		if( result.has("down_urls")){
			JSONArray ja = result.getJSONObject("down_urls").getJSONArray("urls");
			if( ja.length() >= 1) {
				Video video = new Video();
				// Each entry fills a quality slot by its type. A later entry of the same type
				// overwrites an earlier one, and unknown types are ignored, so the returned Video
				// may have every slot null.
				for(int j=0; j<ja.length(); j ++) {
					 JSONObject jo = ja.getJSONObject(j);
					 String video_url = jo.getString("url");
					 String type = jo.getString("type");
					 // Here hd maps to the 720 slot, mp4 sets both ED and the default videoUri,
					 // and flv goes to SD.
					 if(type.equals("hd"))
					 	video.videoUriHD720 = video_url; 
					 else if (type.equals("mp4")) {
					        video.videoUriED = video_url;
						video.videoUri = video_url;
					}
					else if (type.equals("flv"))
					        video.videoUriSD = video_url;	
				}
				return video;
			}
		}
		
		return null;
	}
	
    protected Video parse_letv_url(String web_url) throws ClientProtocolException,
			IOException, JSONException {
		String s = "http://video-resolver.example/letv/?url=" + URLEncoder.encode(String.valueOf(web_url), "UTF-8");
		HttpGet request = new HttpGet(s);  
		final HttpResponse httpResponse = new DefaultHttpClient().execute(request);  
		final String retSrc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		JSONObject result = new JSONObject(retSrc);
		if( result.has("down_urls")){
			JSONArray ja = result.getJSONObject("down_urls").getJSONArray("urls");
			if( ja.length() >= 1) {
				Video video = new Video();
				for(int j=0; j<ja.length(); j ++) {
					 JSONObject jo = ja.getJSONObject(j);
					 String video_url = jo.getString("url");
					 String type = jo.getString("type");
					 // hd2 and hd both write the 720 slot, so whichever appears later in the array
					 // wins it. hd also becomes ED and the default videoUri, and mp4 and flv share
					 // SD.
					 if(type.equals("hd2"))
					 	video.videoUriHD720 = video_url; 
					 else if (type.equals("hd")) {
					        video.videoUriHD720 = video_url;
                                                video.videoUriED = video_url;
                                                video.videoUri = video_url;
                                        }
					 else if (type.equals("mp4"))
					        video.videoUriSD = video_url;
					 else if (type.equals("flv"))
					        video.videoUriSD = video_url;
					 
				}
				return video;
			}
		}
		
		return null;
	}

    protected Video parse_sohu_url(String web_url) throws ClientProtocolException,
			IOException, JSONException {
		String s = "http://video-resolver.example/sohu/?url=" + URLEncoder.encode(String.valueOf(web_url), "UTF-8");
		HttpGet request = new HttpGet(s);  
		final HttpResponse httpResponse = new DefaultHttpClient().execute(request);  
		final String retSrc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		JSONObject result = new JSONObject(retSrc);
		if( result.has("down_urls")){
			JSONArray ja = result.getJSONObject("down_urls").getJSONArray("urls");
			if( ja.length() >= 1) {
				Video video = new Video();
				for(int j=0; j<ja.length(); j ++) {
					 JSONObject jo = ja.getJSONObject(j);
					 String video_url = jo.getString("url");
					 String type = jo.getString("type");
					 // Here only hd2 fills 720, hd sets ED and the default, mp4 fills SD, and flv
					 // is ignored.
					 if(type.equals("hd2"))
					 	video.videoUriHD720 = video_url; 
					 else if (type.equals("hd")) {
					        video.videoUriED = video_url;
                        	video.videoUri = video_url;
                    }
					 else if (type.equals("mp4"))
					        video.videoUriSD = video_url;	
				}
				return video;
			}
		}
		
		return null;
	}
    
    /**
     * Runs its HTTP request on the calling thread and changes b in place. Errors are logged, and
     * the fallback check below still runs.
     */
    public static void parse_src_list(Brief b){
		try {
			// The show name is encoded, while season and episode are appended as they are.
			String s = "http://www.show-index.example:8081/show/episode?srclst=all&shw=" + URLEncoder.encode(String.valueOf(b.name), "UTF-8") + "&ssn=" + b.ssn + "&eps=" + b.eps;
			HttpGet request = new HttpGet(s);  
			final HttpResponse httpResponse = new DefaultHttpClient().execute(request);  
			final String retSrc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			JSONObject result = new JSONObject(retSrc);
			if( result.has("result")){
				// Only the first result element is used. An empty array throws JSONException,
				// which is caught below.
				JSONObject jo  = result.getJSONArray("result").getJSONObject(0);
				if( jo == null)
					return;
				
	        	b.src_list = jo.getString("srclst");
	        	b.eps_code = jo.getString("epscode");
	        	if(jo.has("plrc")){
					JSONArray ja =  jo.getJSONArray("plrc");
					for(int j=0; j<ja.length(); j++){
						 JSONObject jo1 = ja.getJSONObject(j);
						 String html_url = jo1.getString("oplurl");
						 String src = jo1.getString("src");
						 // Unrecognised source codes are skipped, and a repeated code keeps the
						 // last URL.
						 if(src.equals("qq"))
							 b.html_url_qq = html_url;
						 else if(src.equals("yk"))
							 b.html_url_yk = html_url;
						 else if(src.equals("sh"))
							 b.html_url_sh = html_url;
						 else if(src.equals("iq"))
							 b.html_url_iq = html_url;
						 else if(src.equals("le"))
							 b.html_url_le = html_url;
					}
				}
			}
			
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A source list under two characters, including null after a failed request, counts as
		// absent and triggers the guess from the original URL.
		if(b.src_list == null || b.src_list.length() < 2)
			handle_null_src_list(b);
	}
    
    private static void handle_null_src_list(Brief b){
    	// Original URLs of five characters or fewer are treated as unusable and leave b unchanged.
    	if(b == null || b.org_url == null || b.org_url.length() <= 5)
    		return;
    	
    	// Checks run in a fixed order and stop at the first match; for example, a URL containing
    	// both sohu and youku becomes sh.
    	if(b.org_url.contains("v.qq")) {
    		b.html_url_qq = b.org_url;
    		b.src_list = "qq";
    	}
    	else if(b.org_url.contains("sohu")) {
    		b.html_url_sh = b.org_url;
    		b.src_list = "sh";
    	}
    	else if(b.org_url.contains("youku")) {
    		b.html_url_yk = b.org_url;
    		b.src_list = "yk";
    	}
    	else if(b.org_url.contains("letv")) {
    		b.html_url_le = b.org_url;
    		b.src_list = "le";
    	}
    	else if(b.org_url.contains("iqiyi")) {
    		b.html_url_iq = b.org_url;
    		b.src_list = "iq";
    	}
   }
    
    
    
    /**
     * Only non-null fields are copied, so a missing quality leaves the Brief's previous value in
     * place.
     */
    public void fill_brief(Video result, Brief brief){
    	if(result == null || brief == null)
    		return;
    	
    	if(result.videoUri != null) {
    		brief.video_url = result.videoUri.toString();
    	}
    	if(result.videoUriSD != null)
    		brief.video_url_sd = result.videoUriSD.toString();
    	if(result.videoUriED != null)
    		brief.video_url_ed = result.videoUriED.toString();
    	if(result.videoUriHD720 != null)
    		brief.video_url_720 = result.videoUriHD720.toString();
    	if(result.videoUriHD1080 != null)
    		brief.video_url_1080 = result.videoUriHD1080.toString();
    }
    
    public String get_last_play_url(Brief b) {
    	String url;
    	if(b == null)
    		return null;
    	
    	// The qq source ignores the resolution setting and returns the default URL.
    	if(b.src.equals("qq"))
    		return b.video_url;
    	
    	
    	// Levels run 0 SD, 1 ED, 2 720 and 3 1080. A URL shorter than five characters counts as
    	// missing: the saved level is lowered by one and the method recurses. For example, level 3
    	// with no 1080 and no 720 URL saves 2, then 1, and returns video_url_ed if present;
    	// otherwise it ends at SD, which is returned even if null. Each downgrade is saved and
    	// applies to later calls.
    	switch (GApp.getInstance().getUserinfo().get_src_res(b.src)) {
		case 0:
			url = b.video_url_sd;
			break;
			
		case 1:
			url = b.video_url_ed;
			if( url == null || url.length() < 5) { //降一级
				GApp.getInstance().getUserinfo().save_src_res(b.src, 0);
				url = get_last_play_url(b);
			}			
			break;
		
		case 2:
			url = b.video_url_720;
			if( url == null || url.length() < 5) { //降一级
				GApp.getInstance().getUserinfo().save_src_res(b.src, 1);
				url = get_last_play_url(b);
			}	
			break;
			
		case 3:
			url = b.video_url_1080;
			if( url == null || url.length() < 5) { //降一级
				GApp.getInstance().getUserinfo().save_src_res(b.src, 2);
				url = get_last_play_url(b);
			}
			break;

		// Unknown levels fall back to SD without changing the saved setting.
		default:
			url = b.video_url_sd;
			break;
		}
    	
    	return url;
    }
}

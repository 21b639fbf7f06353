/*
 * Loads a map from video source name to a play-way number from a server, then answers lookups from
 * that map. init must be called to start the fetch, which runs on a background task. Until the
 * fetch has filled the map, or if it fails, get_src_play_way returns 0 for every source.
 */
package com.zenlaro.TV_Chaser.common;

import android.os.AsyncTask;

import com.yixia.vparser.model.Video;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Src_Play_Way
{
	/**
	 * Filled by get_config, keyed by each entry's "src". A later entry with the same src
	 * overwrites the earlier one.
	 */
	Map<String, Integer> mWaysMap = new HashMap<String, Integer>();
	
	public void init()
	{
		new AsyncTask<Object, Void, Object>()
		{
			// Runs get_config off the main thread because it does network I/O. Any failure is only
			// printed, so the map keeps whatever it held before.
			protected Video doInBackground(Object... params)
			{
				try
				{
					get_config();
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Object result)
			{
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	protected void get_config() throws ClientProtocolException, IOException, JSONException
	{
		String s = "http://www.showserver.example/src_play_ways";
		HttpGet request = new HttpGet(s);
		
		DefaultHttpClient httpclient = new DefaultHttpClient(); 
		HttpResponse httpResponse = httpclient.execute(request);
		String retSrc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8"); 
		// The body must be a JSON array of objects, each with a string "src" and an int "way". A
		// missing key throws JSONException mid-loop, so entries added before it stay in the map.
		JSONArray result = new JSONArray(retSrc);

		for (int j = 0; j < result.length(); j++)
		{
			JSONObject jo = result.getJSONObject(j);
			String src = jo.getString("src");
			Integer way = jo.getInt("way");
			mWaysMap.put(src, way);
		}
	}
	
	public int get_src_play_way(String src)
	{
		// 0 is the answer for any source not in the map, for example before init's fetch has
		// finished.
		int way = 0;
		if (mWaysMap.containsKey(src))
			way = mWaysMap.get(src);
		
		return way;
	}
}

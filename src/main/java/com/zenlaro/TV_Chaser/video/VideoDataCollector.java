/*
 * Reports one play of an episode to a remote counting endpoint. Each count_play call starts a new
 * thread that POSTs the Brief's name, season and episode as a UTF-8 JSON body and parses the JSON
 * reply.
 */
package com.zenlaro.TV_Chaser.video;

import com.zenlaro.TV_Chaser.common.Brief;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VideoDataCollector {
	private Brief m_b;
	
	public VideoDataCollector(Brief b) {
		super();
		this.m_b = b;
	}

	public void count_play() {
		Thread thread = new Thread(count_play_thread);
		thread.start();
	}

	private Runnable count_play_thread = new Runnable() {
		// A null Brief sends nothing; any network or JSON failure is printed and dropped, so
		// counting never reaches the caller.
		public void run() {
			try {
				if (m_b != null) {
					Brief b = m_b;

					HttpPost request = new HttpPost("http://www.stats-server.example/wil2_test/drama/counting");
					JSONObject param = new JSONObject();
					param.put("shw", b.name);
					param.put("ssn", b.ssn);
					param.put("eps", b.eps);
					
					StringEntity se = new StringEntity(param.toString(),"UTF-8");
					request.setEntity(se);
					
					HttpResponse httpResponse = new DefaultHttpClient().execute(request);
					String retSrc = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		
					JSONObject result = new JSONObject( retSrc );
				} // if b!=null
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
}

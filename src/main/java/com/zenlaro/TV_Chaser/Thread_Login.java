/*
 * Signs in with social-network identity details. It posts them as JSON, and when the reply carries
 * a result object with a ucode, stores that code together with the sign-in details through the
 * user info's save_user. Afterwards it always calls LoginActivity.init_fav on the UI thread, so
 * the context passed in must be a LoginActivity.
 */
package com.zenlaro.TV_Chaser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenlaro.TV_Chaser.common.CF;
import com.zenlaro.TV_Chaser.common.Thread_Base;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 登录线程
 *
 */
public class Thread_Login extends Thread_Base {
	private GApp g;
	private SharedPreferences m_sp;
	private SharedPreferences.Editor m_editor;
	String m_media;
	String m_screen_name;
	String m_sns_usercode;
	
	public Thread_Login(Context c, String media,String screen_name,String sns_usercode){
		super();
		m_context=c;
		m_media=media;
		m_sns_usercode=sns_usercode;
		m_screen_name=screen_name;
		g=CF.get_g(m_context);
	}
	
	@Override
	public void run() {
		// Network and JSON errors are only logged. init_fav still runs, so the login screen
		// refreshes whether or not sign-in succeeded.
		try {
			get_json();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		((Activity) m_context).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				((LoginActivity) m_context).init_fav();
			}
			
		});
	}
	
	private void get_json() throws JSONException, ClientProtocolException, IOException {
			// 创建Post请求
		HttpPost request = new HttpPost("https://www.backend.example/wil2_test/signin/sns");

		// 将传递过来的登录信息放入Json数据中
		JSONObject param = new JSONObject();
		// The request body carries the keys sns, user and sns_usercode, encoded as UTF-8.
		param.put("sns", this.m_media);
		param.put("user", this.m_screen_name);
		param.put("sns_usercode", this.m_sns_usercode);
		StringEntity se = new StringEntity(param.toString(), "UTF-8");
		request.setEntity(se);
		// 发送请求并获取返回结果
		
			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			String retSrc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			JSONObject result = new JSONObject(retSrc);
			// The user is saved only when the reply has a "result" object. A missing "ucode" makes
			// getString throw JSONException, which run logs, and no user is stored.
			if (result.has("result")) {
				JSONObject ja=(JSONObject) result.get("result");
				if (ja!=null){
					String uid=ja.getString("ucode");
					g.getUserinfo().save_user(
							this.m_media,
							this.m_screen_name,
							uid,
							this.m_sns_usercode
							);
				}
			}
	}

}

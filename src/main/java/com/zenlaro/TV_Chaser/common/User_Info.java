/*
 * Keeps the user's sign-in identity, watch progress, per-source settings and daily download counts
 * in the private "user" SharedPreferences, plus an in-memory favourites list. save_user writes the
 * identity and empties the favourites, and has_user reports whether a uid and an sns usercode are
 * present. Watch progress is saved locally and then posted to the server on a background task.
 * Adding or removing a favourite runs on a new thread. That thread first swaps a short uid for a
 * server ucode through id_to_ucode, then calls the server and updates the in-memory list.
 */
package com.zenlaro.TV_Chaser.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zenlaro.TV_Chaser.GApp;
import com.yixia.vparser.model.Video;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class User_Info{
	private String m_uid;
	private String m_screen_name;
	private String m_platform;
	private String  m_sns_usercode;
	/**
	 * Only written by has_user, holding the result of its last call.
	 */
	private boolean m_b_has_user = false;
	
	private Context m_context;
	private SharedPreferences m_sp;
	private SharedPreferences.Editor m_editor;
	/**
	 * Not persisted. It holds Brief objects, and add_fav_2_list keeps at most one per show name.
	 */
	private ArrayList<Object> m_fav_list;

	public User_Info(Context c)
	{
		m_context=c;
		m_sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
		m_editor = m_sp.edit();
	
		// Keys missing on first run give empty strings, so has_user starts out false.
		m_platform    = m_sp.getString ("platform", "");
		m_sns_usercode= m_sp.getString ("sns_usercode", "");
		m_screen_name = m_sp.getString ("screen_name", "");
		m_uid         = m_sp.getString ("uid", "");
		
		m_fav_list=new ArrayList<Object>();
	}

	public ArrayList<Object> get_fav_list()
	{
		return m_fav_list;
	}
	
	public boolean has_user()
	{
		// Platform and screen name are not checked; only uid and sns usercode must be non-empty.
		if ( m_uid != null && m_uid.length()>0 &&
			 m_sns_usercode != null && m_sns_usercode.length()>0)
		{	m_b_has_user = true;
		}else
		{	m_b_has_user = false;
		}
		return m_b_has_user;
	}
	public void save_user(String platform, String screen_name, String uid, String sns_usercode)
	{
		m_platform      = platform;
		m_screen_name   = screen_name;
		m_uid           = uid;
		m_sns_usercode  = sns_usercode;
		
		m_editor.putString ("platform",     m_platform);
		m_editor.putString ("screen_name",  m_screen_name);
		m_editor.putString ("uid",          m_uid);
		m_editor.putString ("sns_usercode", sns_usercode);
		
		m_editor.commit();
		
		// The favourites belong to the previous identity, so they are dropped here.
		m_fav_list.clear();
	}
	

	public void save_watch_progress(Brief b, Long progress)
	{
		// Progress key example: name Lost, season 2, episode 5 gives "LostS2E5".
		// get_watch_progress and is_eps_watched build the same key.
		String s = b.name + "S" + b.ssn + "E" + b.eps;
		m_editor.putString (s, progress.toString());
		m_editor.commit();
		
		post_2_server(b, progress);
	}
	
	private void post_2_server(Brief b, Long progress)
	{
		// The local value is already committed before this task runs, so a failed post only prints
		// its exception.
		new AsyncTask<Object, Void, Video>()
		{
			protected Video doInBackground(Object... params)
			{
				try
				{
					Brief b = (Brief) params[0];
					Long p = (Long) params[1];
					
					String url = "http://www.showserver.example:8081/show/play_progress";
					
					JSONObject param=new JSONObject();
					
					// getUid is read when the task runs, so it sends whatever uid is current at
					// that moment.
					param.put("ucode", getUid());
					param.put("shw", b.name);
					param.put("ssn", b.ssn);
					param.put("eps", b.eps);
					param.put("epscode", b.eps_code);
					param.put("plpos", p.toString());
					param.put("pldev", "android");
					
					StringEntity se = new StringEntity(param.toString(), "UTF-8");

					HttpPost request = new HttpPost(url);
					request.setEntity(se);

					DefaultHttpClient httpclient = new DefaultHttpClient(); 
					httpclient.execute(request);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				} 

				return null;
			}

			@Override
			protected void onPostExecute(Video result)
			{
				super.onPostExecute(result);
			}
		}.execute(b, progress);
	}
	
	public Long get_watch_progress(Brief b)
	{
		Long l = new Long(0);
		
		String s = b.name + "S" + b.ssn + "E" + b.eps;
		
		try
		{
			// Progress is stored as a string. A missing key reads as "0", and an unparsable value
			// is printed and 0 is returned.
			l=Long.valueOf(m_sp.getString(s,"0"));
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		
		return l;
	
	}
	
	public boolean is_eps_watched(Brief b)
	{
		String s = b.name + "S" + b.ssn + "E" + b.eps;
		
		try
		{
			// Any saved progress, even 0, counts as watched, since only the key's presence is
			// tested.
			if(m_sp.contains(s))
			return true;
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	

	public String getUid() {
		return m_uid;
	}

	public void setUid(String uid) {
		this.m_uid = uid;
	}

	public String getScreen_name() {
		return m_screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.m_screen_name = screen_name;
	}

	public String getM_sns_usercode() {
		return m_sns_usercode;
	}

	public void setM_sns_usercode(String m_sns_usercode) {
		this.m_sns_usercode = m_sns_usercode;
	}

	public boolean b_is_fav(String show_name)
	{
		boolean r = false;
		
		for(int i=0; i<m_fav_list.size(); i++)
		{
			Brief br = (Brief) m_fav_list.get(i);
			// Matching is by show name only, so two seasons of one show count as a single
			// favourite. show_name must not be null.
			if (show_name.equals(br.name)){
				r = true;
				break;
			}
		}
		
		return r;
	}
	
	public void add_fav_2_list(Brief b)
	{
		if (!b_is_fav(b.name))
			m_fav_list.add(b);
	}
	
	public void remove_fav_from_list(String show_name)
	{
		for(int i=0; i<m_fav_list.size(); i++)
		{
			Brief br = (Brief) m_fav_list.get(i);
			if (show_name.equals(br.name)){
				// Only the first match is removed. add_fav_2_list blocks duplicate names, so there
				// is at most one.
				m_fav_list.remove(i);
				break;
			}
		}
	}
	
	public String getPlatform() {
		return m_platform;
	}

	public void setPlatform(String platform) {
		this.m_platform = platform;
	}
		

	/**
	 * The caller returns at once; the server call and the list change happen later on the new
	 * thread.
	 */
	private void run_thread_chasing(String shw, String ssn, Boolean add)
	{
		final String fshw = shw;
		final String fssn = ssn;
		final Boolean fadd = add;
		
        final Runnable chasing_runnable = new Runnable()
        {
            public void run()
            {
				try
				{
					String url = "http://www.showserver.example/wil2_test/drama/chasing";
					
					// a short uid is not yet a server ucode
					if (getUid().length()<20)
    					id_to_ucode();
					
					if (fadd)
					{
						JSONObject param=new JSONObject();
						
						param.put("ucode", getUid());
						param.put("shw", fshw);
						
						StringEntity se = new StringEntity(param.toString(), "UTF-8");
    
						HttpPost request = new HttpPost(url);
						request.setEntity(se);

						DefaultHttpClient httpclient = new DefaultHttpClient(); 
						httpclient.execute(request);
						
						// The season is looked up in the local database and added only after the
						// POST returns without throwing.
						Brief b = CF.get_g(m_context).getDb().get_season_by_name_ssn(fshw, fssn);
						add_fav_2_list(b);
					}else
					{
						// Only the show name is URL-encoded; the ucode goes into the query string
						// as it is.
						url=url+"?ucode="+getUid()+"&shw="+URLEncoder.encode(fshw);
						
						HttpDelete request = new HttpDelete(url);

						DefaultHttpClient httpclient = new DefaultHttpClient(); 
						httpclient.execute(request);
						
						// The list changes only if the DELETE did not throw.
						remove_fav_from_list(fshw);
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
            }
        };
        Thread thread =new Thread(chasing_runnable);
        thread.start();

	}
	public void add_fav(Brief b)
	{
		if (b!=null)
			run_thread_chasing(b.name, b.ssn, true);
	}
	
	public void remove_fav(Brief b)
	{
		if (b!=null)
			run_thread_chasing(b.name, b.ssn, false);
	}
	
	
	/**
	 * Does network I/O on the calling thread, so the callers shown run it on new threads. A
	 * response holding a "result" object replaces uid with its "ucode" through save_user. Any
	 * exception is printed and the uid is left unchanged.
	 */
	public void id_to_ucode()
	{
		try
		{
            HttpPost request = new HttpPost("https://www.showserver.example/wil2_test/signin/sns");

            JSONObject param=new JSONObject();
            
            param.put("sns", m_platform);
            param.put("user", m_screen_name);
            param.put("sns_usercode", m_sns_usercode);
            
            StringEntity se = new StringEntity(param.toString(), "UTF-8");
            request.setEntity(se);

            DefaultHttpClient httpclient = new DefaultHttpClient(); 
            HttpResponse httpResponse = httpclient .execute(request);
            
            String retSrc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8"); 
            JSONObject result = new JSONObject(retSrc);

            if (result.has("result")==true)
            {
            	JSONObject ja = ((JSONObject)result.get("result"));
            	String ucode;
            	if (ja!=null)
            	{
            		ucode = ja.getString("ucode");
            		// the same user gets a server ucode, so the favourites save_user clears stay
            		ArrayList<Object> favs = new ArrayList<Object>(m_fav_list);
            		save_user(m_platform, m_screen_name, ucode, m_sns_usercode);
            		m_fav_list.addAll(favs);
            	}               	
            }

            
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	private void get_ucode()
	{
        final Runnable m_get_ucode_runnable = new Runnable()
        {
            public void run()
            {
            	id_to_ucode();
            }
        };
        Thread thread =new Thread(m_get_ucode_runnable);
        thread.start();
	}
	
	public void save_src_res(String src, int res)
	{
		// Setting key example: src "iq" is stored under "videosrc_iq".
		String s = "videosrc_" + src;
		m_editor.putInt(s, res);
		m_editor.commit();
	}
	
	public int get_src_res(String src)
	{
		String s = "videosrc_" + src;
		
		// When nothing is saved, "iq" defaults to 0 and every other source to 1.
		if (src.equals("iq"))
			return m_sp.getInt(s, 0);
		
		return m_sp.getInt(s, 1);
	}

	public void save_season_update_time()
	{
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new java.util.Date());
		save_season_update_time(date);
	}
	public void save_download_count(int count)
	{
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new java.util.Date());
		// The key carries today's date as yyyy-MM-dd in the device's default time zone, so a new
		// day starts again from 0.
		String c = "dl_cnt_" + date;
		
		m_editor.putInt(c, count);
		m_editor.commit();
	}
	
	public int get_download_count()
	{
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new java.util.Date());
		
		String c = "dl_cnt_" + date;
		
		return m_sp.getInt(c, 0);
	}

	public boolean get_page_open_gridview()
	{
		return m_sp.getBoolean("page_open_gridview", false);
	}

	public void save_page_open_gridview()
	{
		// Only this method writes the flag, and it only ever sets it to true.
		m_editor.putBoolean("page_open_gridview", true);
		m_editor.commit();
	}
	
	public void save_season_update_time(String date)
	{
		m_editor.putString("season_update_time", date);
		m_editor.commit();
	}

	public String get_season_update_time()
	{
		// Falls back to the value from GApp when no date has been saved yet.
		return m_sp.getString("season_update_time", GApp.getInstance().getG_pbdt());
	}
	
	public void add_download_count()
	{
		// Read, change and write all use today's key. No lower bound is checked, so
		// minus_download_count can take the count below 0.
		int count = get_download_count();
		count++;
		save_download_count(count);
	}
	
	public void minus_download_count()
	{
		int count = get_download_count();
		count--;
		save_download_count(count);
	}
	
}

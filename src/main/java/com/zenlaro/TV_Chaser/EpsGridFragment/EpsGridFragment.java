/*
 * Shows one season of a show as a pager page: a poster, a source logo, like and dislike counts,
 * and a grid of episodes. The episode list is one shared object. It is cleared here, handed to the
 * grid adapter, put in the host activity's map under the season number, and filled by a worker
 * thread that is also given this fragment. Tapping an episode parses its page off the UI thread
 * and opens VideoActivity. A long press checks login and the download app, then fetches a download
 * URL and file name from the server, checks for a local copy and the daily quota, and offers to
 * hand the URL to another app. The last pressed episode (m_eps_b) and the server's file name
 * (m_file_name) are shared between these steps, the dialogs and the share text.
 */
package com.zenlaro.TV_Chaser.EpsGridFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlaro.TV_Chaser.EpsGridViewActivity;
import com.zenlaro.TV_Chaser.GApp;
import com.zenlaro.TV_Chaser.Grid_Adapter_Eps;
import com.zenlaro.TV_Chaser.LoginActivity;
import com.zenlaro.TV_Chaser.R;
import com.zenlaro.TV_Chaser.Thread_Get_Eps_List;
import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.CF;
import com.zenlaro.TV_Chaser.db.filelist;
import com.zenlaro.TV_Chaser.share.ShareManager;
import com.zenlaro.TV_Chaser.video.VideoActivity;
import com.zenlaro.TV_Chaser.video.VideoUrlParser;
import com.yixia.vparser.model.Video;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpsGridFragment extends Fragment {
	/**
	 * Host cast to EpsGridViewActivity in onCreate, so the fragment must be attached to that
	 * activity or the cast throws.
	 */
	private EpsGridViewActivity mActivity;
	private GApp g;
	/**
	 * Season brief for this page; get_like_dislike_count writes ssn_code and the two counts into
	 * it.
	 */
	private Brief m_b = null;
	/**
	 * Episode last tapped or long-pressed; read later by the dialogs, share, save_file_list and
	 * the seed report.
	 */
	private Brief m_eps_b = null;
	/**
	 * Empty until get_thunder_url reads "fname" from a server reply; it names both the local file
	 * to look for and the file record to save.
	 */
	private String m_file_name = "";
	private View mView = null;
	private GridView m_gridview;
	/**
	 * Page number from the arguments; init_eps_grid_view reads it as season index mNum - 2.
	 */
	int mNum;
	/**
	 * One list instance is shared by the adapter, the worker thread and the activity's map, so
	 * filling it in one place is visible in all of them.
	 */
	public ArrayList<Object> m_eps_list = new ArrayList<Object>();
	private Grid_Adapter_Eps m_adapter;
    private ShareManager m_sm;
    /**
     * Set when VideoActivity is started and consumed in onResume, so the grid is reset once after
     * playback.
     */
    private boolean m_play_video;
    private Button m_btn_like;
    private Button m_btn_dislike;

	/**
	 * The number goes in the arguments bundle so onCreate can read it back, including after the
	 * fragment is recreated.
	 */
	public static EpsGridFragment newInstance(int num) {
		EpsGridFragment fragment = new EpsGridFragment();

		Bundle args = new Bundle();
		args.putInt("num", num);
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The flag is cleared only when both grid and adapter exist, so a resume before the view
	    // is built keeps the reset pending. clear_all and setting the same adapter again make the
	    // grid rebuild its cells.
	    if(m_play_video) {
	    	if(this.m_gridview != null) {
	    		if(this.m_adapter != null) {
	    			this.m_adapter.clear_all();
	    			this.m_gridview.invalidateViews();
	    			this.m_gridview.setAdapter(m_adapter); 
	    			m_play_video = false;
	    		}
	    	}
	    }
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    g = GApp.getInstance();
		// getArguments returns null unless arguments were set, which newInstance does.
		mNum = getArguments().getInt("num");
		this.mActivity = (EpsGridViewActivity)getActivity(); 
		 this.m_sm = new ShareManager(mActivity);
	 
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		mView = inflater.inflate(R.layout.eps_grid_fragment_pager, null);
	
		// eps grid view
		init_eps_grid_view(mView);
		

		
		return mView;
	}

	private void init_eps_grid_view(View v) {
		// With an empty season list nothing below runs, so the poster, the buttons and the grid
		// stay unset.
		if (this.mActivity.m_ssn_list.size() > 0) {					
				// Pages are offset by two: mNum 2 selects index 0 and mNum 3 selects index 1. A
				// value below 2 or past the list end throws.
				this.m_b = (Brief) this.mActivity.m_ssn_list.get(mNum - 2);
		    	String poster_url = this.m_b.poster_url;

				ImageButton ib = (ImageButton) mView.findViewById(R.id.ib_srclogo);
				ib.setVisibility(View.GONE);
				String src = this.m_b.src;
				int logoid = CF.get_srclogo_id(src);
				// The logo stays hidden unless CF returns a positive resource id for the source.
				if (logoid > 0) {
					ib.setImageResource(logoid);		            
					ib.setVisibility(View.VISIBLE);
				}
				    	
 
				ImageView image = (ImageView)mView.findViewById(R.id.image_poster);
		        change_poster_size(image);
				
				CF.get_image_loader(mActivity).displayImage(poster_url, image);

				// The shared progress dialog shown here is closed by refresh_grid_view once
				// episodes arrive.
				EpsGridViewActivity.m_pd.show();

		    	
		    	// The list is emptied before the adapter and the thread see it, so the grid starts
		    	// blank instead of showing another season.
		    	m_eps_list.clear();
		    	
		    	init_like_dislike();
		    	
		    	
		    	init_grid_view();		    	
		    	
		    	
		    	
		    	// The list is registered before the thread starts, so the activity holds the same
		    	// list while it is being filled.
		    	EpsGridViewActivity.m_eps_list_map.put(this.m_b.ssn, this.m_eps_list);
		    	
		    	Thread_Get_Eps_List thread = new Thread_Get_Eps_List(this.mActivity, m_eps_list, 
		    			this.m_b.name, this.m_b.ssn, this);
				thread.start();
				
		 }
	}

	private void like_or_dislike(Boolean blike) {
		// A guest is sent to the login screen and no vote is sent.
		if(g.getUserinfo().has_user() == false) {
			Intent intent = new Intent (mActivity, LoginActivity.class); 
			startActivity(intent);
		}
		else {
			// check like or dislike
			new AsyncTask<Object, Void, Video>() {
				 
				@Override
				protected Video doInBackground(Object... params) {
					Video result = null;
					try {
						Boolean blike = (Boolean)(params[0]);
						String url = "http://api.showtracker.example:8081/show/goodpoint";
						JSONObject param = new JSONObject();
						param.put("ucode",g.getUserinfo().getUid());
						param.put("ssncode",m_b.ssn_code);
						// A like sends gpnt "1" and a dislike sends bpnt "1", never both. ssncode
						// comes from the count fetch, so it is whatever get_like_dislike_count
						// last stored.
						if(blike) {
							param.put("gpnt", "1");
						}
						else {
							param.put("bpnt", "1");
						}
						
						StringEntity se = new StringEntity(param.toString(),"UTF-8");
						HttpPost request = new HttpPost(url);
						request.setEntity(se);
						DefaultHttpClient client = new DefaultHttpClient();
						// The reply is not read and result is always null. onPostExecute then
						// reloads the counts so the buttons show the server's totals.
						client.execute(request);		
						client.getConnectionManager().shutdown();
					} catch (Exception e) {
						e.printStackTrace();
						result = null;
					}
					return result;
				}
				@Override
				protected void onPostExecute(Video result) {					
					super.onPostExecute(result);
					try {
						get_like_dislike_count();
						} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute(blike);
		}
	}

	private void init_like_dislike() {
		
		m_btn_like = (Button)mView.findViewById(R.id.btn_like);
		m_btn_like.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				like_or_dislike(true);				
			}
		});		

		m_btn_dislike = (Button)mView.findViewById(R.id.btn_dislike);
		m_btn_dislike.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				like_or_dislike(false);
			}
		});					
		
		// The first count fetch also supplies m_b.ssn_code, which a later vote sends.
		get_like_dislike_count();
	}



	private void get_like_dislike_count() {
		new AsyncTask<Object, Void, Video>() {
			 
			@Override
			protected Video doInBackground(Object... params) {
				Video result = null;
				try {
					// The season is looked up by URL-encoded show name and season number.
					String url = "http://api.showtracker.example:8081/show/season?shw=" + URLEncoder.encode(m_b.name, "UTF-8")
							+ "&ssn=" + m_b.ssn;
					HttpGet request = new HttpGet(url);

					DefaultHttpClient client = new DefaultHttpClient();
					HttpResponse httpResponse = client.execute(request);		
	        	    String retSrc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	        	    
	        	    JSONObject json = new JSONObject(retSrc);
	        	    if(json.has("result")) {
	        	    	JSONArray ja = json.getJSONArray("result"); 
	        	    	// Only the first element of "result" is used. An empty array throws
	        	    	// JSONException, which the catch below absorbs, so the counts keep their
	        	    	// previous values.
	        	    	JSONObject jo = ja.getJSONObject(0);
	        	    	if(jo == null) {
	        	    		
	        	    	}
	        	    	else {
	        	    		m_b.ssn_code = jo.getString("ssncode");
		        	    	m_b.like_count = jo.getString("gpnt");
		        	    	m_b.dislike_count = jo.getString("bpnt");
	        	    	}
	        	    }

				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
				
				return result;
			}
			@Override
			protected void onPostExecute(Video video) {
				super.onPostExecute(video);
				
				// Runs on the UI thread. A count still null after a failed fetch leaves its button
				// text unchanged.
				try {
					update_like_count(m_b.like_count);
					update_dislike_count(m_b.dislike_count);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		}.execute();
	}

	private void update_like_count(String cnt) { // 赞
		if(cnt == null || m_btn_like == null) {
			return;
		}
		
		// A count of "12" gives "  12 赞".
		m_btn_like.setText("  " + cnt + " 赞");		
		
	}
	
	private void update_dislike_count(String cnt) { // 烂
		if(cnt == null || m_btn_dislike == null) {
			return;
		}
		
		// A count of "12" gives "烂 12  ".
		m_btn_dislike.setText("烂 " + cnt + "  ");		
		
	}

	private void init_grid_view() {
		m_gridview = (GridView) mView.findViewById(R.id.gridview);
		
		m_adapter = new Grid_Adapter_Eps(mActivity, m_eps_list);
		m_gridview.setAdapter(m_adapter);


		m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The tapped position is stored in a static field on the activity.
					EpsGridViewActivity.g_eps_position = position;		
					m_eps_b = (Brief)(m_eps_list.get(position));	
					
				    Brief b = (Brief)(m_eps_list.get(position));
					if(b != null) {
						// The season is looked up in the local database by name and number. When
						// found, it is saved to the recent list and that list's adapter is
						// refreshed. Playback goes ahead either way.
						Brief ssnb = g.getDb().get_season_by_name_ssn(m_b.name, m_b.ssn);
		    			if(ssnb != null) {
		    				CF.save_brief_2_recent_list(mActivity, ssnb);
					    	if(g.getRecent_list_adapter() != null) {
					    		g.getRecent_list_adapter().notifyDataSetChanged();
					    	}
		    			}
						
						play_video(b);
					}
				
			}
		});
		
		m_gridview.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so no item click follows it. A null
				// entry returns false.
				boolean ret = false;
				if(g.getUserinfo().has_user() == false) {
					ret = true;
					show_login_diag();
				}
				else {
					m_eps_b = (Brief)(m_eps_list.get(position));
					if(m_eps_b == null) {
						ret = false;
					}
					else {
						// If the download app's package is missing, a dialog offers its site
						// instead of starting the download flow.
						if(is_pkg_installed("com.xunlei.downloadprovider") == false) {					
							show_download_xunlei_diag();
						}
						else {
							download_eps();
						}
						ret = true;
					}
				}
				
				return ret;
			}
			
		});
		
			}

	/**
	 * The dialog's single button opens the download app's website via download_xunlei.
	 */
	protected void show_download_xunlei_diag() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity); 
		dialog.setIcon(android.R.drawable.btn_star);
		dialog.setTitle("目前缓存功能需通过手机迅雷下载，后续将增加更多缓存方式");
			dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					download_xunlei();
				}
			}); 
		dialog.create();
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}

	/**
	 * Shown when the daily download count has reached the maximum; the neutral button starts a
	 * share and the positive one only closes.
	 */
	protected void show_count_limit_diag() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity); 
		dialog.setIcon(android.R.drawable.btn_star);
		dialog.setTitle("缓存额度不够了T_T");
		dialog.setMessage(" \"分享\"可提高当天额度");
		dialog.setPositiveButton("返回", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});	
		dialog.setNeutralButton("分享", new DialogInterface.OnClickListener() {							
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share();
			}
		});	
		dialog.create();
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}

	/**
	 * Positive button opens the login screen; the negative one only closes the dialog.
	 */
	protected void show_login_diag() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity); 
		dialog.setIcon(android.R.drawable.btn_star);
		dialog.setTitle(this.getString(R.string.download_login_hint).toString());
		dialog.setPositiveButton("注个册", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent (mActivity, LoginActivity.class); 
				startActivity(intent);
			}
		});	
		dialog.setNegativeButton("残忍的拒绝", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {	
				}
			});					
		dialog.create();
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}

	protected void download_eps() {
		
		// Each branch of handle_download_eps_url hides this progress dialog again.
		EpsGridViewActivity.m_pd.show();
		 
		// b is passed to execute, but doInBackground never reads its params.
		Brief b = new Brief();
		new AsyncTask<Object, Void, String>() {		 
			@Override
			protected String doInBackground(Object... params) {
				String url = null;
				try {
					// The network call runs off the UI thread. On any of the caught exceptions url
					// stays null, and the next step shows the "no resource" toast.
					url = get_thunder_url();					 

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return url;
			}
			@Override
			protected void onPostExecute(String url) {
				super.onPostExecute(url);
				handle_download_eps_url(url);
				
			}
		}.execute(b);
	
	}

	protected void handle_download_eps_url(String url) {
		// A URL shorter than 5 characters counts as no resource.
		if(url == null || url.length() < 5) {
			Toast.makeText(mActivity, "暂无可下载资源\r\n请单击剧集，在线播放：）", Toast.LENGTH_SHORT).show();
			CF.hide_pd(EpsGridViewActivity.m_pd);
			return;
		}
		else {	
			// m_file_name was just set by get_thunder_url. When that file exists,
			// m_eps_b.local_path is set and local play is offered instead of a new download.
			if(is_local_video_exists(m_eps_b)) {	
				CF.hide_pd(EpsGridViewActivity.m_pd);
				show_local_play_diag();
				return;
			}
			else {
				CF.hide_pd(EpsGridViewActivity.m_pd);
	    		// The quota check runs only when there is no local copy. For example, with max 5
	    		// and count 5 the limit dialog appears and nothing is downloaded.
	    		if(g.getUserinfo().get_download_count() >= g.getG_download_max_count()) {
	    			show_count_limit_diag();
	    			return;
	    		}
			}
		}
		
		
		show_dl_info_diag(url);
		
	}	
	
	private void show_local_play_diag() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity); 
		dialog.setIcon(android.R.drawable.btn_star);		
		int dl_count = g.getUserinfo().get_download_count();
		// Remaining quota is max minus used, for example 5 - 2 = 3 in the title.
		int dl_left = g.getG_download_max_count() - dl_count;
		dialog.setTitle("当天可缓存集数：" + Integer.toString(dl_left) + "\r\n" +
	 			" \"分享\"可提高额度");

		dialog.setMessage(m_file_name);
		dialog.setPositiveButton("播放", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(mActivity, "加载本地资源：" + m_eps_b.local_path, Toast.LENGTH_SHORT).show();
				play_local_video(m_eps_b);
			}
		});	
		dialog.setNeutralButton("分享", new DialogInterface.OnClickListener() {							
			@Override
			public void onClick(DialogInterface dialog, int which) {

				share();
			}
		});	
		dialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.create();
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}  
		
	}

	/**
	 * Positive button: if url is at least 5 characters, it is opened as an ACTION_VIEW intent. The
	 * download count is then raised, the seed download reported and a file record saved.
	 */
	protected void show_dl_info_diag(final String url) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity); 
		dialog.setIcon(android.R.drawable.btn_star);		
		int dl_count = g.getUserinfo().get_download_count();
		int dl_left = g.getG_download_max_count() - dl_count;
		dialog.setTitle("当天可缓存集数：" + Integer.toString(dl_left) + "\r\n" +
	 			" \"分享\"可提高额度");

		dialog.setMessage(m_file_name);
		dialog.setPositiveButton("缓存", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// url was already checked by handle_download_eps_url; this repeats the check
				// inside the click.
				if(url == null || url.length() < 5) {
					Toast.makeText(mActivity, "暂无可下载资源\r\n请单击剧集，在线播放：）", Toast.LENGTH_SHORT).show();
					return;
				}

				// The URL goes to whichever app handles ACTION_VIEW for it. Counting, reporting
				// and saving come after the launch.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				startActivity(intent);
				
				g.getUserinfo().add_download_count();
				send_seed_count_2_server();
				save_file_list();
			}
		});	
		dialog.setNeutralButton("分享", new DialogInterface.OnClickListener() {							
			@Override
			public void onClick(DialogInterface dialog, int which) {

				share();
			}
		});	
		dialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
					
		dialog.create();
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}





	protected void share() {
    	// For name "Show", season 2 and episode 5 the text is "#Show# S2E5 到手了！ ".
    	String s = "#" + this.m_eps_b.name + "# S" + this.m_eps_b.ssn 
    			+ "E" + this.m_eps_b.eps + " 到手了！ ";
    	// ShareManager receives the text together with the episode brief.
    	m_sm.umeng_share_video(mActivity, s, m_eps_b);		
	}

	protected void save_file_list() {
		filelist file_item = new filelist();
		file_item.setShw(m_eps_b.name);
		file_item.setSsn(m_eps_b.ssn);
		file_item.setEps(m_eps_b.eps);
		file_item.setFilename(m_file_name);
		String root_path =Environment.getExternalStorageDirectory().getAbsolutePath() 
				+ File.separator;
		// Canonical path check: a server file name such as "../x" that resolves outside the
		// download folder saves no record.
		if(!is_under(new File(root_path + "ThunderDownload/"), new File(root_path + "ThunderDownload/" + m_file_name))) {
			return;
		}
		file_item.setPath(root_path + "ThunderDownload/" + m_file_name);
		
		ArrayList<filelist> filelist = new ArrayList<filelist>();
		filelist.add(file_item);
		
		// The database receives a one-element list holding the record built above.
		g.getDb().save_filelist(filelist);
		
	}

	protected void send_seed_count_2_server() {
		new AsyncTask<Object, Void, Video>() {
			 
			@Override
			protected Video doInBackground(Object... params) {
				Video result = null;
				try {
					String url = "http://api.showtracker.example:8081/show/episode/seed/download";
					JSONObject param = new JSONObject();
					// The body carries the user id, file name, show, season, episode and the
					// user's platform.
					param.put("ucode",g.getUserinfo().getUid());
					param.put("fname",m_file_name);
					param.put("shw",m_eps_b.name);
					param.put("ssn",m_eps_b.ssn);
					param.put("eps",m_eps_b.eps);
					param.put("sns", g.getUserinfo().getPlatform());
					
					StringEntity se = new StringEntity(param.toString(),"UTF-8");
					HttpPost request = new HttpPost(url);
					request.setEntity(se);
					DefaultHttpClient client = new DefaultHttpClient();
					client.execute(request);		
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
				return result;
			}
			@Override
			protected void onPostExecute(Video result) {					
				super.onPostExecute(result);
			}
		}.execute(m_file_name);
		
	}

	/**
	 * Runs on the calling thread and throws network and JSON errors to the caller; download_eps
	 * calls it from doInBackground.
	 */
	private String get_thunder_url() throws ClientProtocolException, IOException, JSONException {
		HttpGet request = new HttpGet("http://api.showtracker.example:8081/show/episode/seed?shw=" + URLEncoder.encode(m_eps_b.name, "UTF-8")
				+ "&ssn=" + m_eps_b.ssn +"&eps=" + m_eps_b.eps + "&minsize=Y");

		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse = client.execute(request);		
	    String retSrc = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	    
	    JSONObject json = new JSONObject(retSrc);
	    if(json.has("result")) {
	    	JSONArray ja = json.getJSONArray("result"); 
	    	// An empty "result" gives null. Otherwise only the first element is read.
	    	if(ja.length() < 1)
	    		return null;
	    	try {
	    		JSONObject jo = ja.getJSONObject(0);
	    		if(jo == null)
			    	return null;
	    		// "url" is read before "fname". If "fname" is missing, the exception is caught,
	    		// m_file_name keeps its old value and null is returned.
	    		String s = jo.getString("url");
	    		m_file_name = jo.getString("fname");
	    		return s;
			} catch (Exception e) {
				e.printStackTrace();
			}

	    }
		return null;		
	}

	/**
	 * Opens the download app's website in whatever app handles the link.
	 */
	protected void download_xunlei() {
		Uri uri = Uri.parse("http://mobile.xunlei.com");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	protected void download_utorrent() {
		Uri uri = Uri.parse("http://m.app.xiaomi.com/?word=utorrent#page=detail&id=8244");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // set the type of browser you want see the result 
        it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		startActivity(it);
	}


	/**
	 * Flag 0 asks only whether the package exists. NameNotFoundException gives false.
	 */
	private boolean is_pkg_installed(String pkgname) {
		 PackageInfo packageInfo;
		    try {
		        packageInfo = this.mActivity.getPackageManager().getPackageInfo(pkgname, 0);
		    } catch (PackageManager.NameNotFoundException e) {
		        packageInfo = null;
		        e.printStackTrace();
		    }
		    return packageInfo == null ? false : true;		
	}
	
	/**
	 * Notifies the adapter, since the shared list is filled from outside, and closes the progress
	 * dialog if it is still showing.
	 */
	public void refresh_grid_view() {
		m_adapter.notifyDataSetChanged();
		if(EpsGridViewActivity.m_pd.isShowing()) 
			EpsGridViewActivity.m_pd.dismiss();
	}

	private boolean is_local_video_exists(Brief b) {
		// File names under 3 characters, including the initial empty one, are never looked up. Two
		// folders are tried in order, the first match wins, and its path is written to
		// b.local_path.
		if (m_file_name != null && m_file_name.length() >= 3) {
			String root_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		    String full_path = root_path + "ThunderDownload/" + m_file_name;
		    File file = new File(full_path);
		    // is_under keeps a file name that resolves elsewhere, for example through "..", from
		    // matching.
		    if(is_under(new File(root_path + "ThunderDownload/"), file) && file.exists()) {
		    	b.local_path = full_path;
		    	return true;
		    }
			
			full_path = root_path + "Android/obb/com.xunlei.downloadprovider/" + m_file_name;
			file = new File(full_path);
			if(is_under(new File(root_path + "Android/obb/com.xunlei.downloadprovider/"), file) && file.exists()) {
		    	b.local_path = full_path;
		    	return true;
		    }
		}
		
		return false;		
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. Adding the separator keeps "/x/dir" from
	 * matching "/x/dirx/file". An IOException gives false.
	 */
	private static boolean is_under(File base, File file) {
		try {
			String base_path = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base_path);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * All taps go to online playback.
	 */
	private void play_video(Brief b) {
		play_online_video(b);
	}
	private void play_online_video(final Brief b) {
		// An org_url shorter than 5 characters shows a toast and starts nothing.
		if(b.org_url == null || b.org_url.length() < 5) {
			Toast.makeText(mActivity, "猎物还没到手，小猎继续努力中！", Toast.LENGTH_SHORT).show();

		}
		else {
				new AsyncTask<Object, Void, Brief>() {
					 
					@Override
					protected Brief doInBackground(Object... params) {
						Brief b = null;
						try {
							b = (Brief)(params[0]);
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
						// VideoUrlParser.parse_src_list runs off the UI thread on the same brief
						// object, which is then sent to the video screen.
						VideoUrlParser.parse_src_list(b);					
						return b;
					}
					@Override
					protected void onPostExecute(Brief b) {					
						super.onPostExecute(b);
						start_video_activity(b);
					}

					
				}.execute(b);
		}
	}
		
	private void play_local_video(Brief b) {
		// Set before launch so the next onResume resets the grid. The brief carries local_path
		// from is_local_video_exists.
		m_play_video = true;
		Intent intent = new Intent(this.mActivity, VideoActivity.class);
		intent.putExtra("type", "local_video");
		intent.putExtra("brief", b);
		try {			
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private void start_video_activity(Brief b) {
		m_play_video = true;
		Intent intent = new Intent(this.mActivity, VideoActivity.class);
		// Online playback uses type "web_video" and adds html_url; the local path above uses
		// "local_video" and sends only the brief.
		intent.putExtra("type", "web_video");
    	intent.putExtra("html_url", b.org_url);
		intent.putExtra("brief", b);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void change_poster_size(ImageView image) {
        ViewGroup.LayoutParams poster_para = image.getLayoutParams();  
        int screenheight = this.mActivity.getWindowManager().getDefaultDisplay().getHeight();  
        int screenwidth = this.mActivity.getWindowManager().getDefaultDisplay().getWidth();
        Configuration cf = getResources().getConfiguration(); //获取设置的配置信息   
        int ori = cf.orientation ; //获取屏幕方向   
        // Landscape uses a third of the height and 95% of the width: 1920x1080 gives 360 high and
        // 1824 wide. Portrait uses a fifth of the height and keeps the width: 1920 tall gives 384.
        if (ori == Configuration.ORIENTATION_LANDSCAPE){  
        	poster_para.height = screenheight / 3;
        	poster_para.width = (screenwidth * 95 ) / 100;
        }        	  
        else if (ori == Configuration.ORIENTATION_PORTRAIT)//竖屏   
        	poster_para.height = screenheight / 5;
        
        // In any other orientation the layout params are applied unchanged.
        image.setLayoutParams(poster_para); 		
		
	}

}

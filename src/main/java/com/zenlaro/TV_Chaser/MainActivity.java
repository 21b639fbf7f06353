/*
 * Runs the app's main screen, which has a navigation drawer, and its app-wide setup. onCreate gets
 * the GApp singleton, starts push, runs the Umeng update, online-config and feedback setup, and
 * builds the shared progress dialog. Only then does it hand the layout to ViewCtrl_Main, whose
 * drawer toggle later receives menu, post-create and configuration events. The viewing history
 * held in GApp is serialized into preferences on resume, pause, stop and exit. The back key shows
 * a rate, feedback or exit dialog instead of leaving directly.
 */
package com.zenlaro.TV_Chaser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.zenlaro.TV_Chaser.common.MyBaseActionBarActivity;
import com.zenlaro.TV_Chaser.push.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * 主程序
 */
public class MainActivity extends MyBaseActionBarActivity{

	private GApp g;
	private ViewCtrl_Main m_vc;// viewcontrol
	/**
	 * Static so that Thread_Get_All_Brief can dismiss it from MainActivity.m_pd. That thread reads
	 * it without a null check, so it must be assigned here before any fetch thread runs.
	 */
	public static ProgressDialog m_pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		g = GApp.getInstance();
		PushManager.init_push(g);
		init_umeng();
		m_pd = new ProgressDialog(this);
		m_pd.setTitle("请稍等");
		m_pd.setMessage("拼命加载中......");
		m_pd.setCancelable(true);
		m_vc = new ViewCtrl_Main(this);
		m_vc.init();
		
	}

	private void init_umeng() {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);
		
		// The online config value "brief_ord" is the sort order that Thread_Get_All_Brief sends as
		// ord=. A missing value, or one shorter than two characters, falls back to "pbdt-desc".
		String brief_ord=MobclickAgent.getConfigParams(this, "brief_ord");
		if (brief_ord==null||brief_ord.length()<2){
			brief_ord="pbdt-desc";
		}
		g.setBrief_ord(brief_ord);
		
		fb_agent = new FeedbackAgent(this);
		fb_agent.sync();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance at every item. Only when it does not consume the
		// tap are login and search checked. The method returns true in both cases.
		if (!m_vc.getDrawerToggle().onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.action_login:
				login();
				break;
			case R.id.action_search:
				search();
				break;
			}
			super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void search() {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	public void login() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Aligns the drawer indicator with the drawer's state once the activity's own restore has
		// finished.
		m_vc.getDrawerToggle().syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		m_vc.getDrawerToggle().onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		// Every lifecycle hook rewrites the whole serialized history, so the stored copy matches
		// the in-memory list whenever the screen loses or regains focus.
		save_brief_2_history();
		super.onResume();
	}

	@Override
	public void onPause() {
		save_brief_2_history();
		super.onPause();
	}

	@Override
	public void onStop() {
		save_brief_2_history();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* 友盟反馈 */
	private FeedbackAgent fb_agent=null;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back-key press is consumed and opens the exit dialog, and a menu-key press opens the
		// options menu. All other events go to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			show_end_dialog();
		}else if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_MENU){
			super.openOptionsMenu();
		}else{
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	private void show_end_dialog() {
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setIcon(android.R.drawable.btn_star);
		dialog.setTitle(getString(R.string.confirm_exit).toString());
		dialog.setPositiveButton("表个扬", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the app's store page. If no app handles the market: scheme, startActivity
				// throws ActivityNotFoundException and the share chooser is offered instead.
				Uri uri = Uri.parse("market://details?id="+ getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				try { 
					MainActivity.this.startActivity(intent); 
				} catch(ActivityNotFoundException e) { 
					share();
				} 
			}
		});
		dialog.setNeutralButton("吐个糟", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				feedback();
			}
		});
		dialog.setNegativeButton("退个出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exit_application();
			}
		});
		dialog.create();
		// Any exception from show is logged instead of crashing the activity.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void feedback() {
		fb_agent.startFeedbackActivity();
	}

	protected void exit_application(){
		// Saves the history before finish so the last state is stored even if later hooks do not
		// run.
		save_brief_2_history();
		finish();
	}
	
	protected void share() {
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TITLE, "@美剧猎人");
		intent.putExtra(Intent.EXTRA_TEXT, "@美剧猎人 正在帮我追好剧。再不追就晚啦~~~  http://t.cn/z8DiBD4");
		try{
			startActivity(Intent.createChooser(intent, "请选择"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Writes g.getHistory() with Java object serialization, Base64-encodes the bytes and commits
	 * the text under the "history" key. Every object in the history must be Serializable. An
	 * IOException is only logged, and in that case nothing is committed.
	 */
	public void save_brief_2_history() {
		try {
			ByteArrayOutputStream byteArrayOutputStream  =new ByteArrayOutputStream();
			ObjectOutputStream   objectOutputStream=new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(g.getHistory());
			String  serStr = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
			
			g.getEditor().putString("history", serStr);
			g.getEditor().commit();
			objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


}

/*
 * Application object that holds the app-wide state the screens share: user info, the database
 * controller, the watch history, several lists of shows and the play-way settings. The constructor
 * stores the object in a static field, so code that runs after the application is created can
 * reach it through getInstance without a Context. onCreate sets up the image loader, database,
 * user info, history and play-way settings, in that order. The watch history is read back from
 * shared preferences, where it is kept as Base64 text of a serialized Watch_History, and its list
 * becomes the recent list.
 */
package com.zenlaro.TV_Chaser;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.ListView;

import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.CF;
import com.zenlaro.TV_Chaser.common.Src_Play_Way;
import com.zenlaro.TV_Chaser.common.User_Info;
import com.zenlaro.TV_Chaser.common.Watch_History;
import com.zenlaro.TV_Chaser.db.DbCtrl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

/**
 * 全局参量
 **/
public class GApp extends Application
{
	/**
	 * Set by the constructor; getInstance returns null until the platform has created this object.
	 */
	private static GApp	instance;

	private User_Info							userinfo;
	private String								brief_ord;
	private ArrayList<Object>						all_list			= new ArrayList<Object>();
	private ArrayList<Object>						return_list			= new ArrayList<Object>();
	private ArrayList<Object>						ranking_list		= new ArrayList<Object>();
	private ArrayList<Object>						good_list			= new ArrayList<Object>();

	private ArrayList<Object>						tag_list			= new ArrayList<Object>();
	/**
	 * Unlike the other lists this one starts as null, so callers get null until setMain_list is
	 * called.
	 */
	private ArrayList<Object>						main_list			= null;
	private ArrayList<Object>						recent_list			= new ArrayList<Object>();
	private Src_Play_Way						g_src_play_way		= new Src_Play_Way();

	private	ListView							main_list_view		= null;

	private int page = 1;
	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;
	private Watch_History history = null;
	DbCtrl								db;

	private boolean						b_imageloader_init	= false;

	private String g_pbdt = "2014-05-05";
	private int g_download_max_count = 2;

	private List_Adapter_Brief recent_list_adapter = null;

	/**
	 * Season a user tried to add to favourites before logging in; the episode screen sets it when
	 * it redirects to login and clears it when a logged-in user adds a favourite.
	 */
	private Brief fav_b = null;

	public Brief getFav_b()
	{
		return fav_b;
	}

	public void setFav_b(Brief fav_b)
	{
		this.fav_b = fav_b;
	}

	public boolean is_imageloader_init()
	{
		return b_imageloader_init;
	}

	public void set_imageloader_init(boolean b_imageloader_init)
	{
		this.b_imageloader_init = b_imageloader_init;
	}

	public GApp(){instance = this;}

	public static GApp getInstance() {return instance;}
	public String getBrief_ord()
	{
		return brief_ord;
	}
	public void setBrief_ord(String brief_ord)
	{
		this.brief_ord = brief_ord;
	}
	public int getPage()
	{
		return page;
	}
	public void setPage(int page)
	{
		this.page = page;
	}
	public SharedPreferences getSp()
	{
		return sp;
	}
	public void setSp(SharedPreferences sp)
	{
		this.sp = sp;
	}
	public SharedPreferences.Editor getEditor()
	{
		return editor;
	}
	public void setEditor(SharedPreferences.Editor editor)
	{
		this.editor = editor;
	}
	public Watch_History getHistory()
	{
		return history;
	}
	public void setHistory(Watch_History history)
	{
		this.history = history;
	}
	public ArrayList<Object> getAll_list()
	{
		return all_list;
	}
	public void setAll_list(ArrayList<Object> all_list)
	{
		this.all_list = all_list;
	}

	public ArrayList<Object> getTag_list()
	{
		return tag_list;
	}
	public void setTag_list(ArrayList<Object> tag_list)
	{
		this.tag_list = tag_list;
	}
	public ArrayList<Object> getMain_list()
	{
		return main_list;
	}
	public void setMain_list(ArrayList<Object> main_list)
	{
		this.main_list = main_list;
	}


	public ArrayList<Object> getRecent_list()
	{
		return recent_list;
	}
	public void setRecent_list(ArrayList<Object> recent_list)
	{
		this.recent_list = recent_list;
	}
	public User_Info getUserinfo() {
		return userinfo;
	}
	public void setUserinfo(User_Info userinfo)
	{
		this.userinfo = userinfo;
	}

	public DbCtrl getDb()
	{
		// Creates the controller on first use if it is still null; after onCreate, init_db has
		// already set it, so this branch covers calls made before that point or after db was set
		// to null.
		if(db == null)
		{
			 db = new DbCtrl(this);
		}
		return db;
	}

	public void setDb(DbCtrl db)
	{
		this.db = db;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		init_all();
	}

	private void init_all()
	{
		CF.init_image_loader(this);
		init_db();
		init_user_info();
		init_history();
		init_src_play_way();
	}

	private void init_src_play_way()
	{
		g_src_play_way.init();
	}

	private void init_db()
	{
		setDb(new DbCtrl(this));
	}
	private void init_user_info()
	{
		setUserinfo(new User_Info(this));
	}

	private void init_history()
	{
		// Private preferences file for the history; the preferences and one editor are kept here
		// and exposed through getSp and getEditor.
		SharedPreferences sp = this.getSharedPreferences("watch_history", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		setSp(sp);
		setEditor(editor);
		get_history();
	}

	private void get_history()
	{
		try {
			// The literal "null" is the default when no history has been saved, and it is treated
			// like a missing value.
			String hs = getSp().getString("history", "null");

			if(hs != null && (!hs.equals("null")))
			{
				// Reverses the storage form: Base64 text to bytes, then Java deserialization back
				// to a Watch_History.
				byte[] history_bytes = Base64.decode(hs.getBytes(), Base64.DEFAULT);
				ByteArrayInputStream bais = new ByteArrayInputStream(history_bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				Watch_History h = (Watch_History)ois.readObject();
				setHistory(h);
				setRecent_list(h.getList());
				ois.close();
			}

		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		}


		// When no history was saved, or one of the read errors above was caught, history is still
		// null here, so an empty Watch_History is created and the recent list is taken from it.
		if(getHistory() == null)
		{
			setHistory(new Watch_History());
			setRecent_list(getHistory().getList());
		}
	}

	public ArrayList<Object> getReturn_list()
	{
		return return_list;
	}

	public void setReturn_list(ArrayList<Object> return_list)
	{
		this.return_list = return_list;
	}

	public ArrayList<Object> getRanking_list()
	{
		return ranking_list;
	}

	public void setRanking_list(ArrayList<Object> ranking_list)
	{
		this.ranking_list = ranking_list;
	}

	public List_Adapter_Brief getRecent_list_adapter()
	{
		return recent_list_adapter;
	}

	public void setRecent_list_adapter(List_Adapter_Brief recent_list_adapter)
	{
		this.recent_list_adapter = recent_list_adapter;
	}

	public ListView getMain_list_view()
	{
		return main_list_view;
	}

	public void setMain_list_view(ListView main_list_view)
	{
		this.main_list_view = main_list_view;
	}

	public String getG_pbdt()
	{
		return g_pbdt;
	}

	public void setG_pbdt(String g_pbdt)
	{
		this.g_pbdt = g_pbdt;
	}

	public ArrayList<Object> getGood_list()
	{
		return good_list;
	}

	public void setGood_list(ArrayList<Object> good_list)
	{
		this.good_list = good_list;
	}

	public int getG_download_max_count()
	{
		return g_download_max_count;
	}

	public void setG_download_max_count(int g_download_max_count)
	{
		this.g_download_max_count = g_download_max_count;
	}

	public Src_Play_Way get_src_play_way()
	{
		return g_src_play_way;
	}

	public void set_src_play_way(Src_Play_Way g_src_play_way)
	{
		this.g_src_play_way = g_src_play_way;
	}


}

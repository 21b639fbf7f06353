/*
 * Shows one show's episode grids in a ViewPager whose first two pages are the picture and news
 * pages and whose later pages are the show's seasons, with one action-bar tab per page. onCreate
 * reads the show name and season number from the intent and looks up that season. Only if the
 * season is found does it build the pager, then the tabs, then the progress dialog. Swiping
 * selects the matching tab and makes that page's season current, and selecting a tab moves the
 * pager, so the two stay in step.
 */
package com.zenlaro.TV_Chaser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.zenlaro.TV_Chaser.EpsGridFragment.EpsGridFragmentPagerAdapter;
import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.CF;
import com.zenlaro.TV_Chaser.common.MyBaseActionBarActivity;
import com.zenlaro.TV_Chaser.common.User_Info;
import com.zenlaro.TV_Chaser.push.PushManager;
import com.zenlaro.TV_Chaser.share.ShareManager;

import java.util.ArrayList;
import java.util.HashMap;

public class EpsGridViewActivity extends MyBaseActionBarActivity
{
	/**
	 * Static, so it outlives this activity and can be shown or dismissed through the class; it is
	 * created only when the season lookup in onCreate succeeds.
	 */
	public static ProgressDialog			m_pd			= null;

	public static ArrayList<Object>			eps_list		= new ArrayList<Object>();
	public static HashMap<String, ArrayList<Object>>	m_eps_list_map	= new HashMap<String, ArrayList<Object>>();
	public static int						g_eps_position	= 0;
	/**
	 * All seasons of the show, filled by init_viewpager; the season at index i is shown on pager
	 * page i + 2 and tab i + 2.
	 */
	public ArrayList<Object>						m_ssn_list		= new ArrayList<Object>();

	private ViewPager					mViewPager;
	private EpsGridFragmentPagerAdapter	mEpsGridFragmentPagerAdapter;
	private ShareManager					m_sm			= null;
	/**
	 * Season the share action uses; it starts as the launching season and is replaced by the
	 * season of each season page swiped to.
	 */
	private Brief							m_b				= null;
	private ActionBar						m_actionbar		= null;
	String				m_ssn;
	String				m_show_name;
	String				poster_url;
	MenuItem				m_fav_item;
	private GApp				g;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		m_sm.activity_result(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eps_grid);

		g = CF.get_g(this);

		Bundle b = this.getIntent().getExtras();
		m_show_name = b.getCharSequence("name").toString();
		m_ssn = b.getCharSequence("ssn").toString();
		// When this lookup returns null, the pager, tabs, share manager and progress dialog are
		// all left uncreated.
		m_b = g.db.get_season_by_name_ssn(m_show_name, m_ssn);

		if(m_b != null)
		{
			show_hint_diag();

			m_sm = new ShareManager(this);

			// The pager must come first: it fills m_ssn_list, which the tab loop reads, and
			// selecting the starting tab calls the tab listener, which moves mViewPager.
			init_viewpager();
			init_actionbar();

			m_pd = new ProgressDialog(this);
			m_pd.setTitle("请稍等，拼命加载中...");
			m_pd.setMessage("长按单集图标有惊喜哦：）");
			m_pd.setCancelable(true);
		}

	}

	private void show_hint_diag()
	{
		User_Info ui = g.getUserinfo();
		// The flag is saved before the dialog is shown, so the hint appears on the first visit
		// only, even if showing it throws below.
		if(!ui.get_page_open_gridview())
		{
			ui.save_page_open_gridview();

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(android.R.drawable.btn_star);
			dialog.setTitle("按一下在线播放。 \r\n按着不放有惊喜哦^_^");
			dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});
			dialog.create();
			try
			{
				dialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void init_actionbar()
	{
		m_actionbar = getSupportActionBar();
		m_actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		m_actionbar.setDisplayHomeAsUpEnabled(true);
		m_actionbar.setTitle(m_b.name);

		ActionBar.TabListener tl = new ActionBar.TabListener()
		{

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
			{

			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
			{
				mViewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
			{

			}
		};

		// These two tabs take positions 0 and 1, matching the two pages that the pager count adds
		// before the seasons.
		m_actionbar.addTab(m_actionbar.newTab().setText("美图").setTabListener(tl));
		m_actionbar.addTab(m_actionbar.newTab().setText("新闻").setTabListener(tl));

		//添加 页标签
		int select_index = 0;

		// The season at list index i gets tab i + 2. For example, if the current season is at
		// index 1 it gets tab 3. If no season matches m_b.ssn, tab 0 stays selected. A season
		// without a number still gets its tab, so tabs keep matching pager pages.
		for (int i = 0; i < m_ssn_list.size(); i++)
		{
			Brief b = (Brief)m_ssn_list.get(i);
			m_actionbar.addTab(m_actionbar.newTab().setText("第 " + (b == null || b.ssn == null ? "?" : b.ssn) + " 季").setTabListener(tl));
			if(b == null || b.ssn == null)
				continue;

			if(b.ssn.equals(m_b.ssn))
				select_index = i + 2;
		}
		m_actionbar.setSelectedNavigationItem(select_index);
	}

	private void init_viewpager()
	{
		mViewPager = (ViewPager) findViewById(R.id.pager);

		m_ssn_list.clear();
		g.getDb().get_all_season_by_name(m_show_name, m_ssn_list);
		mEpsGridFragmentPagerAdapter = new EpsGridFragmentPagerAdapter(getSupportFragmentManager(), m_b.name);
		// With three seasons there are five pages, numbered 0 to 4.
		mEpsGridFragmentPagerAdapter.set_page_count(m_ssn_list.size() + 2);// 需要加上新闻和美图
		mViewPager.setAdapter(mEpsGridFragmentPagerAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			// Pages 0 and 1 leave m_b unchanged, so sharing from them uses the last season shown;
			// page 3 makes m_b the season at index 1.
			@Override
			public void onPageSelected(int position)
			{
				// When swiping between pages, select the
				// corresponding tab.
				m_actionbar.setSelectedNavigationItem(position);

				// 更新b
				// 0-美图
				// 1-新闻
				if(position > 1)
					m_b = (Brief) m_ssn_list.get(position - 2);
			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;

			case R.id.action_share:
			    share();
				break;

			case R.id.action_favourite:
				fav();
				break;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void share()
	{
		if(m_b == null)
			return;
		// Reads m_b at call time, so the text names whichever season page was last swiped to.
		String cont = "#" + m_b.name + "# 第" + m_b.ssn + "季 到手了！";

		m_sm.umeng_share_video(this, cont, m_b);

	}

	private void fav()
	{
		// Looks up the season given in the intent, not the page now shown, so the favourite is
		// always the launching season.
		Brief b = g.getDb().get_season_by_name_ssn(m_show_name, m_ssn);
		if(b == null)
			return;

		if(!g.getUserinfo().has_user())
		{
			// Holds the season in the app object while the login screen opens; no favourite is
			// added on this path.
			g.setFav_b(b);
			Intent it_login = new Intent(this, LoginActivity.class);
			startActivity(it_login);

		}
		else
		{
			// A show already in favourites is left as it is, so pressing again neither adds a
			// duplicate nor removes it.
			if(!g.getUserinfo().b_is_fav(m_show_name))
			{
				g.setFav_b(null);

				g.getUserinfo().add_fav(b);
				g.getUserinfo().add_fav_2_list(b);
				m_fav_item.setIcon(R.drawable.ic_favourite);

				//更新tag：
				PushManager.add_tags(g, g.getUserinfo().get_fav_list());
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.eps_list, menu);

		// Stored so that fav can change the icon later; fav relies on this having run first.
		m_fav_item = menu.findItem(R.id.action_favourite);

		try
		{
			User_Info ui = g.getUserinfo();
			if(ui.b_is_fav(m_show_name))
				m_fav_item.setIcon(R.drawable.ic_favourite);
			else
				m_fav_item.setIcon(R.drawable.ic_add_favourite);

		}
		catch (Exception e)
		{

			e.printStackTrace();
		}

		super.onCreateOptionsMenu(menu);
		return true;
	}

}

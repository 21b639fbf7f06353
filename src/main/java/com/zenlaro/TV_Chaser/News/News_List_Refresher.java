/*
 * Fills a pull-to-refresh news list from an RSS search feed for one key. Each fetch asks for one
 * page of 20 items starting at the offset mNewsCnt and turns every RSS item into a News with
 * markup stripped from its fields. Items join newsList on the UI thread through add_news_to_list,
 * which drops titles already seen. update_news_list creates mAdapter and mListView and installs
 * the gesture listeners, so both gesture tasks rely on it having run first.
 */
package com.zenlaro.TV_Chaser.News;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.zenlaro.TV_Chaser.GApp;
import com.zenlaro.TV_Chaser.MainFragment.Base_List_Refresher;
import com.zenlaro.TV_Chaser.R;
import com.umeng.analytics.MobclickAgent;
import com.yixia.vparser.model.Video;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nl.matshofman.saxrssreader.RssFeed;
import nl.matshofman.saxrssreader.RssItem;
import nl.matshofman.saxrssreader.RssReader;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.xml.sax.SAXException;

public class News_List_Refresher extends Base_List_Refresher {

	private List_Adapter_News mAdapter;
	private PullAndLoadListView mListView;
	ArrayList<Object> newsList = new ArrayList<Object>();
	NewsFragment mFragment;
	Activity mActivity;
	private GApp g;
	/**
	 * Offset of the next page: it grows by 20 with each load-more and returns to 0 on a pull
	 * refresh.
	 */
	private int mNewsCnt = 0; // 新闻数量
	/**
	 * Titles already listed, used to drop repeats across pages.
	 */
	private Map<String, News> mNewsTitleMap = new HashMap<String, News>();
	/**
	 * Search key used when the fragment supplies none.
	 */
	private String mKey = "title:美剧";

	public News_List_Refresher(NewsFragment newsFragment) {
		this.mFragment = newsFragment;
		this.mActivity = mFragment.getActivity();
		if (mFragment.mKey != null)
			this.mKey = mFragment.mKey;
		this.g = GApp.getInstance();
	}

	public void refresh() {
		new AsyncTask<Object, Void, Video>() {
			ArrayList<News> items = new ArrayList<News>();

			@Override
			protected Video doInBackground(Object... params) {
				Video ret = null;
				try {
					get_news(items);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return ret;
			}

			@Override
			protected void onPostExecute(Video video) {
				super.onPostExecute(video);
				try {
					// The shown list changes only here, on the UI thread. mNewsTitleMap is not
					// cleared, so titles seen earlier stay filtered out.
					newsList.clear();
					for (News news : items)
						add_news_to_list(news);
					update_news_list();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

		}.execute();
	}

	protected void update_news_list() {
		if (this.mFragment.m_pd.isShowing())
			this.mFragment.m_pd.dismiss();
		mListView = (PullAndLoadListView) mFragment.mView
				.findViewById(R.id.list_brief);
		// The adapter is bound over newsList itself, so later in-place changes show after
		// notifyDataSetChanged.
		mAdapter = new List_Adapter_News(mActivity, newsList);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is ignored and the other positions are shifted by one, so row 1 opens
				// newsList index 0; this matches a header row placed ahead of the items.
				if (position == 0)
					return;
				HashMap<String, String> value_map = new HashMap<String, String>();
				value_map.put("key", mFragment.mKey);
				MobclickAgent.onEvent(g, "news", value_map);

				News news = (News) newsList.get(position - 1);
				Intent it = new Intent(mActivity, NewsViewActivity.class);
				// Both the link and the whole News go along: NewsViewActivity loads the url extra
				// and shares the news extra.
				it.putExtra("url", news.link);
				it.putExtra("news", news);
				try {
					mFragment.startActivity(it);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		mListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new PullToRefreshDataTask().execute();
					}
				});
		mListView
				.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Do the work to load more items at the end of list
						// here
						new LoadMoreDataTask().execute();
					}
				});
	}

	// fetches one page into items on a background thread; add_news_to_list takes them on the UI thread
	private void get_news(ArrayList<News> items) throws SAXException, IOException {
		// The page size is fixed at 20 and the page starts at mNewsCnt, e.g. after two load-mores
		// the request starts at item 40; the key is URL-encoded as UTF-8.
		URL url = new URL(
				"http://news.baidu.com/ns?"
						+ "word="
						+ URLEncoder.encode(mKey, "utf-8")
						+ "&tn=newsrss&sr=0&cl=2&rn=20&ct=0"
						+ "&pn=" + Integer.toString(mNewsCnt));

		RssFeed feed = RssReader.read(url);
		ArrayList<RssItem> rssItems = feed.getRssItems();
		for (RssItem rssItem : rssItems) {
			News news = parse_news(rssItem);
			items.add(news);
		}

	}

	private void add_news_to_list(News news) {
		// Keeps only the first item for each title; a later story with a title that is already
		// listed is skipped.
		if (mNewsTitleMap.containsKey(news.title) == false ) {
			mNewsTitleMap.put(news.title, news);
			newsList.add(news);
		}
	}

	private News parse_news(RssItem rssItem) {
		News news = new News();

		// Each field is parsed in its own try, so a failure leaves that field at its default while
		// the other fields are still filled.
		try {
			// Parsing with jsoup and taking text() strips tags and decodes entities from the feed
			// value.
			org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(rssItem
					.getTitle());
			news.title = doc.text();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(rssItem
					.getLink());
			news.link = doc.text();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			org.jsoup.nodes.Document doc = Jsoup.parse(rssItem.getPubDate());
			news.pbdt = doc.text();

			SimpleDateFormat formatter = new SimpleDateFormat(
					"EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);

			// pbdt already holds the raw text, so that text stays if parsing fails; parse also
			// ignores any text after the seconds, such as a zone.
			Date date = formatter.parse(news.pbdt);

			SimpleDateFormat formatter2 = new SimpleDateFormat(
					"EE, MM-dd HH:mm");
			news.pbdt = formatter2.format(date);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			org.jsoup.nodes.Document doc = Jsoup.parse(rssItem
					.getDescription());
			news.desc = doc.text();

			// The first img with a src becomes the row image; when there is none, img_url keeps
			// its default.
			Elements elements = doc.select("img[src]");

			if (elements.size() > 0) {
				news.img_url = elements.get(0).attr("src");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return news;
	}

	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
		ArrayList<News> items = new ArrayList<News>();

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				try {
					// The offset advances before the fetch, so this task requests the page after
					// the ones already shown.
					mNewsCnt += 20;
					get_news(items);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Items fetched in the background join the list here, on the UI thread.
				for (News news : items)
					add_news_to_list(news);
				mAdapter.notifyDataSetChanged();
				mListView.onLoadMoreComplete();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Ends the load-more state so the footer does not stay busy after a cancel.
			mListView.onLoadMoreComplete();
		}
	}

	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {
		ArrayList<News> items = new ArrayList<News>();

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				try {
					// The offset is reset so a refresh starts again from the first page; the list
					// and seen titles are reset on the UI thread.
					mNewsCnt = 0;
					get_news(items);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				newsList.clear();
				// Unlike the first load, a refresh also clears the seen titles, so stories shown
				// before can appear again.
				mNewsTitleMap.clear();
				for (News news : items)
					add_news_to_list(news);
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			mListView.onLoadMoreComplete();
		}
	}
}

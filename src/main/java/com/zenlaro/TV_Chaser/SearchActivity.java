/*
 * Provides season search in two ways. Suggestions come from every season already loaded into GApp,
 * formatted as "name::第N季", and choosing one resolves it back to a Brief through
 * CF.get_brief_by_actext. A full search, from the keyboard's search action or the button, queries
 * the local database by name into mlist and shows the results with List_Adapter_Brief. Either path
 * ends in open_ssn_activity, which starts EpsGridViewActivity with the season's details.
 */
package com.zenlaro.TV_Chaser;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.CF;
import com.zenlaro.TV_Chaser.common.MyBaseActionBarActivity;

import java.util.ArrayList;

public class SearchActivity extends MyBaseActionBarActivity {
	private GApp g;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		g = CF.get_g(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("搜索猎物~~");
		init_autocomplete();
	}

	private ArrayList<Object> mlist = new ArrayList<Object>();
	private AutoCompleteTextView mACView;
	private ArrayAdapter<String> m_search_adapter;

	private void init_autocomplete() {
		mACView = (AutoCompleteTextView) findViewById(R.id.autocomp);
		m_search_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);  
		mACView.setAdapter(m_search_adapter);
		// With a threshold of 1, suggestions appear after the first typed character.
		mACView.setThreshold(1);
		init_autocomp_list();
		mACView.setFocusable(true);
		mACView.setFocusableInTouchMode(true);
		mACView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// Dropdown rows use simple_dropdown_item_1line, so the row is a TextView whose
					// text is the exact string built in init_autocomp_list. If no Brief matches
					// that text, b is null and nothing opens.
					String actext = ((TextView) view).getText().toString();
					Brief b = CF.get_brief_by_actext(SearchActivity.this,
							actext);
					if (b != null) {
						open_ssn_activity(b);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mACView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					update_result_list();
					handled=true;
				}
				return handled;
			}
		});

		ImageButton btn = (ImageButton) findViewById(R.id.btn_search);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				update_result_list();
			}
		});
	}

	protected void update_result_list() {
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(mACView.getWindowToken(), 0);
		mACView.dismissDropDown();
		String key = mACView.getText().toString();
		// An empty query leaves the previous result list on screen unchanged.
		if (key != null && key.length() > 0) {
			// mlist is cleared and refilled in place. The click listener below reads the same list
			// by position, so each row index maps directly to its Brief.
			mlist.clear();
			g.getDb().get_season_by_name(key, mlist);
			ListView lv = (ListView) findViewById(R.id.list_brief);
			List_Adapter_Brief adapter = new List_Adapter_Brief(this, mlist);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Brief b = (Brief) mlist.get(position);
					open_ssn_activity(b);
				}
			});
		}
	}

	/**
	 * The extras keys name, ssn, poster_url and src are what EpsGridViewActivity is started with.
	 */
	protected void open_ssn_activity(Brief b) {
		Intent intent = new Intent(getApplicationContext(),
				EpsGridViewActivity.class);
		intent.putExtra("name", b.name);
		intent.putExtra("ssn", b.ssn);
		intent.putExtra("poster_url", b.poster_url);
		intent.putExtra("src", b.src);
		startActivity(intent);
	}

	/**
	 * Suggestions are built once, from whatever g.getAll_list() holds when the screen opens. For
	 * example, season 2 of a show named "X" appears as "X::第2季", so seasons loaded later are not
	 * offered until the activity is created again.
	 */
	protected void init_autocomp_list() {
		for (int i = 0; i < g.getAll_list().size(); i++) {
			Brief b = (Brief) g.getAll_list().get(i);
			m_search_adapter.add(b.name + "::第" + b.ssn + "季");
		}
		m_search_adapter.notifyDataSetChanged();
	}
}

/*
 * Fetches the episodes of one season, chosen by show name and season number, and parses them into
 * the list shared with the episode grid. When done it asks EpsGridFragment to refresh on the UI
 * thread. Only the second constructor sets the name, season and fragment that run uses.
 */
package com.zenlaro.TV_Chaser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.zenlaro.TV_Chaser.EpsGridFragment.EpsGridFragment;
import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.CF;
import com.zenlaro.TV_Chaser.common.Parse_Jason_Brief;
import com.zenlaro.TV_Chaser.common.Thread_Base;
import com.yixia.vparser.VParser;

import java.net.URLEncoder;
import java.util.ArrayList;

public class Thread_Get_Eps_List extends Thread_Base{
	private EpsGridFragment m_fragment;
	private GApp g;
	ArrayList<Object> m_list=null;
	Brief m_b=null;
	ArrayList<Object> m_new_list=new ArrayList<Object>();
	String m_name=null;
	String m_ssn=null;
	Brief m_eps_b=null;
	private ProgressDialog m_pd;
	private VParser mVParser;

	public Thread_Get_Eps_List(Context c,ArrayList<Object> list, Brief b){
		super();
		m_context=c;
		m_list=list;
		m_b=b;
		g=CF.get_g(m_context);
	}

	public Thread_Get_Eps_List(EpsGridViewActivity epsGridViewActivity,
			ArrayList<Object> eps_list, String name, String ssn, EpsGridFragment epsGridFragment) {
		super();
		this.m_context=epsGridViewActivity;
		m_list=eps_list;
		this.m_name=name;
		this.m_ssn=ssn;
		this.m_fragment = epsGridFragment;
		g=CF.get_g(m_context);
	}

	@Override
	public void run() {
		get_json();
		try {
			parse_json();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		((Activity) m_context).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				m_fragment.refresh_grid_view();
			}
		});
	}

	private void get_json(){
		// The show name is URL-encoded so spaces and non-ASCII titles survive in the query.
		// ord=eps-desc asks for episodes in descending order.
		String url="http://www.backend.example/wil2_test/episode/drama?shw="+URLEncoder.encode(this.m_name)+"&" +
				"ssn="+this.m_ssn+"&ord=eps-desc";
		get_is(url);
	}
	
	private boolean parse_json(){
		Parse_Jason_Brief pj=new Parse_Jason_Brief();
		try {
			// Parsing appends to the caller's list without clearing it first.
			pj.parse(m_is,m_list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
		
	}
}

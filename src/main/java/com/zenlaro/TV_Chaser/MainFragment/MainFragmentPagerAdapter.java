/*
 * Supplies five pages: position 0 is a NewsFragment, and positions 1 to 4 are MainFragments whose
 * num equals the position. Each fragment is created once and cached in mMap. destroyItem does
 * nothing, so this adapter never detaches or destroys a page as the user swipes.
 */
package com.zenlaro.TV_Chaser.MainFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zenlaro.TV_Chaser.News.NewsFragment;

import java.util.HashMap;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
	HashMap<Integer, Fragment> mMap = new HashMap<Integer, Fragment>();

    public MainFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Fragment getItem(int position) {
    	Fragment fragment = null;
    	// Positions past 4 lie outside getCount and get null.
    	if (position > 4) {
    	}
    	else if (mMap.containsKey(position)) {
    		fragment = mMap.get(position);
    	} else {
    		if (position == 0) {
    			fragment = NewsFragment.newInstance(position, "title:美剧");
    		} else {
    		    fragment = MainFragment.newInstance(position);
    		}
    	    mMap.put(position, fragment);
    	}
    	return fragment;
    }

    @Override
    public int getCount() {
        return 5;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    } 
}

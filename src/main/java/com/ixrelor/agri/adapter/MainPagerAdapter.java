/*
 * Feeds a ViewPager with a contacts fragment at position 0 and an investigate fragment at position
 * 1, and remembers each fragment it builds so the host can reach it through the getters. The page
 * count follows the size of the titles list, while each page title is a fixed string picked by
 * position.
 */
package com.ixrelor.agri.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixrelor.agri.fragments.collection.ContactsFragment;
import com.ixrelor.agri.fragments.collection.InvestigateFragment;

import java.util.List;

/**
 * 通讯录与调研报告的ViewPager适配器
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
	
	private List<String> titles;
	/**
	 * Null until getItem has built page 0; after that it holds the latest instance getItem
	 * created.
	 */
	private ContactsFragment contactsFragment;
	private InvestigateFragment investigateFragment;
	
	public MainPagerAdapter(FragmentManager fm, List<String> titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = contactsFragment = new ContactsFragment();
			break;
			
		case 1:
			fragment = investigateFragment = new InvestigateFragment();
			break;
		}
		return fragment;
	}
	
	public ContactsFragment getContactsFragment(){
		return contactsFragment;
	}
	
	public InvestigateFragment getInvestigateFragment(){
		return investigateFragment;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return (position == 0) ? "通讯录" : "调研报告";
	}

}

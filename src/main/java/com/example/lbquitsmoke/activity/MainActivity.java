/*
 * Acts as the launch screen. If the stored login flag is false, it opens the login screen and
 * closes itself. Otherwise it inflates one tab view per layout into the tab bar and wires each
 * tab's click to showTab. Each index in tabLayouts, tabs and fragments refers to the same page,
 * and showTab records the visible index in currentTab. The push SDK is told about every resume and
 * pause.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;
import com.example.lbquitsmoke.fragment.FragmentInteract_;
import com.example.lbquitsmoke.fragment.FragmentMine_;
import com.example.lbquitsmoke.fragment.FragmentPK_;
import com.example.lbquitsmoke.fragment.FragmentQuitsmoke_;

/**
 * 启动页与主页：未登录时打开登录页，否则显示四个标签页
 */
public class MainActivity extends Activity {
	/**
	 * This array is parallel to fragments: entry i is the tab view for fragment i. showTab indexes
	 * tabs with the fragments loop, so both arrays must have the same length.
	 */
	private final int[] tabLayouts = {
			R.layout.quitsmoke_tab,
			R.layout.pk_tab,
			R.layout.interact_tab,
			R.layout.mine_tab,
	};
	private final Fragment[] fragments = {
			FragmentQuitsmoke_.builder().build(),
			FragmentPK_.builder().build(),
			FragmentInteract_.builder().build(),
			FragmentMine_.builder().build(),
	};
	private View[] tabs;
	/**
	 * Starts at -1 so that the first showTab(0) is not skipped by the equality check in showTab.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so a logged-out launch never builds the tab bar. The return
		// keeps the rest of onCreate from running on a finishing activity.
		if (!SaveUserInfo.getLoginBoo(this)) {
			startActivity(new Intent(this, LoginActivity_.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		ViewGroup tabBar = (ViewGroup) findViewById(android.R.id.tabs);
		tabs = new View[tabLayouts.length];
		for (int i = 0; i < tabLayouts.length; i++) {
			// The click listener captures this final copy, so each tab reports its own index
			// rather than the loop variable.
			final int index = i;
			tabs[i] = LayoutInflater.from(this).inflate(tabLayouts[i], tabBar, false);
			// Width 0 with weight 1 gives every tab an equal share of the bar; for example, four
			// tabs each take a quarter.
			tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		if (tabs.length > 0) {
			showTab(0);
		}
	}

	/** 显示第 index 个标签页，其余隐藏，已建的页面保留 */
	void showTab(int index) {
		// Clicking the tab that is already shown does nothing, so no empty transaction is
		// committed.
		if (index == currentTab) {
			return;
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				// A fragment is added only the first time its tab is chosen. After that it is
				// shown and hidden, so its state is kept.
				if (fragments[i].isAdded()) {
					transaction.show(fragments[i]);
				} else {
					transaction.add(android.R.id.tabcontent, fragments[i]);
				}
			} else if (fragments[i].isAdded()) {
				transaction.hide(fragments[i]);
			}
			// Marks only the chosen tab as selected, so its layout can draw the selected state.
			tabs[i].setSelected(i == index);
		}
		transaction.commit();
		currentTab = index;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}

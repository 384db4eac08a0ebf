/*
 * Shows the interact screen and sends each of its four buttons to its own activity. Each click
 * handler first asks ToolUtils.checkNet about the network. When it reports no network, a dialog is
 * shown and no activity starts. Otherwise the handler builds an Intent for the class that
 * GeneratedClassUtils.get returns and starts it. AndroidAnnotations fills the button fields and
 * ties each handler to the view whose id matches the method name.
 */
package com.example.lbquitsmoke.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.InteractShitActivity;
import com.example.lbquitsmoke.activity.InteractStopStoryActivity;
import com.example.lbquitsmoke.activity.InteractStoryActivity;
import com.example.lbquitsmoke.activity.TodayPlanActivity;
import com.example.lbquitsmoke.activity.utils.GeneratedClassUtils;
import com.example.lbquitsmoke.activity.utils.ToolUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class FragmentInteract extends BaseFragment {
	@ViewById(R.id.btn_interact_plan)
	Button btn_interact_plan;
	
	@ViewById(R.id.btn_interact_story)
	Button btn_interact_story;
	
	@ViewById(R.id.btn_interact_methods)
	Button btn_interact_methods;
	
	@ViewById(R.id.btn_interact_shit)
	Button btn_interact_shit;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only once, so later onCreateView calls return the same view kept
		// in rootView. Passing false leaves attaching the view to the container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.interact_fragment, container,
					false);
		}
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Starts InteractShitActivity.
	 */
	@Click
	void btn_interact_shit() {
		if(!ToolUtils.checkNet(getActivity())) {
			ToolUtils.alertDialog(getActivity());
			return ;
		} else {
			Intent intent = new Intent(getActivity(), GeneratedClassUtils.get(InteractShitActivity.class));
			startActivity(intent);
		}
		
	}
	
	/**
	 * The methods button starts InteractStoryActivity.
	 */
	@Click
	void btn_interact_methods() {
		if(!ToolUtils.checkNet(getActivity())) {
			ToolUtils.alertDialog(getActivity());
			return ;
		} else {
			Intent intent = new Intent(getActivity(), GeneratedClassUtils.get(InteractStoryActivity.class));
			startActivity(intent);
		}
		
	}
	
	/**
	 * The story button starts InteractStopStoryActivity.
	 */
	@Click
	void btn_interact_story() {
		if(!ToolUtils.checkNet(getActivity())) {
			ToolUtils.alertDialog(getActivity());
			return ;
		} else {
			Intent intent = new Intent(getActivity(), GeneratedClassUtils.get(InteractStopStoryActivity.class));
			startActivity(intent);
		}
	}
	
	/**
	 * The plan button starts TodayPlanActivity after the same network check.
	 */
	@Click
	void btn_interact_plan() {
		if(!ToolUtils.checkNet(getActivity())) {
			ToolUtils.alertDialog(getActivity());
			return ;
		} else {
			Intent intent = new Intent(getActivity(), GeneratedClassUtils.get(TodayPlanActivity.class));
			startActivity(intent);
		}
	}


	
	
}

/*
 * Screen with four radio buttons and a grid. Tapping a button shows its own marker image and hides
 * the other three. The grid is filled from a fixed set of eight labels and eight icons. Every
 * onStart resets the markers and arrays and then checks the network. Without a network, ToolUtils
 * shows an alert. With a network, getPositionResponse fetches position info off the UI thread and
 * hands the reply to getPositionUpdate on the UI thread. Only a reply whose msg is 0 fills the
 * grid; any other reply shows its msginfo as a toast.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.adapter.SymptomGridAdapter;
import com.example.lbquitsmoke.db.data.LBDataManager;
import com.example.lbquitsmoke.net.msg.user.PositionMsgS2C;
import com.example.lbquitsmoke.parser.utils.DisplayUtil;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_symptom_info)
public class SymptomTypeInfoActivity extends Activity
{

	@ViewById(R.id.radio_years1)
	RadioButton radio_years1;
	@ViewById(R.id.img_mine_years1)
	ImageView img_mine_years1;
	@ViewById(R.id.radio_years2)
	RadioButton radio_years2;
	@ViewById(R.id.img_mine_years2)
	ImageView img_mine_years2;
	@ViewById(R.id.radio_years3)
	RadioButton radio_years3;
	@ViewById(R.id.img_mine_years3)
	ImageView img_mine_years3;
	@ViewById(R.id.radio_years4)
	RadioButton radio_years4;
	@ViewById(R.id.img_mine_years4)
	ImageView img_mine_years4;

	@ViewById(R.id.gridview_pos)
	GridView gridview_pos;

	@ViewById(R.id.btn_back)
	ImageView btn_back;

	/**
	 * Icon ids and labels are handed together to SymptomGridAdapter.bindData and pair up by index,
	 * so keep both arrays the same length (eight each now).
	 */
	private Integer[] integer;
	private String[] name;

	SymptomGridAdapter gridAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	protected void onStart() {
		super.onStart();
		// initView runs on every start, so returning to the screen moves the marker back to the
		// first option.
		initView();
		// With no network nothing is fetched, and the grid keeps its previous state (empty on a
		// first start).
		if(!ToolUtils.checkNet(this)){
			ToolUtils.alertDialog(this);
		}else{
			getPositionResponse();
		}
	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}


	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	public void initView(){

		// Markers start in the same state that a click on radio_years1 produces.
		img_mine_years1.setVisibility(ImageView.VISIBLE);
		img_mine_years2.setVisibility(ImageView.INVISIBLE);
		img_mine_years3.setVisibility(ImageView.INVISIBLE);
		img_mine_years4.setVisibility(ImageView.INVISIBLE);

		integer=new Integer[]{
				R.drawable.ic_launcher,
				R.drawable.ic_launcher,
				R.drawable.ic_launcher,
				R.drawable.ic_launcher,
				R.drawable.ic_launcher,
				R.drawable.ic_launcher,
				R.drawable.ic_launcher,
				R.drawable.ic_launcher
		};

		name=new String[]{
				"开换锁",
				"通下水",
				"修灯具",
				"修电脑",
				"修加点",
				"修空调",
				"修水暖",
				"洗油烟机"
		};

	}

	@Click
	void btn_back(){
		finish();
	}


	/**
	 * Each of the four handlers makes exactly one marker VISIBLE. The others are set INVISIBLE
	 * rather than GONE, which keeps their space so the layout does not shift.
	 */
	@Click
	void radio_years1()
	{
		img_mine_years1.setVisibility(ImageView.VISIBLE);
		img_mine_years2.setVisibility(ImageView.INVISIBLE);
		img_mine_years3.setVisibility(ImageView.INVISIBLE);
		img_mine_years4.setVisibility(ImageView.INVISIBLE);
	}
	@Click
	void radio_years2()
	{
		img_mine_years1.setVisibility(ImageView.INVISIBLE);
		img_mine_years2.setVisibility(ImageView.VISIBLE);
		img_mine_years3.setVisibility(ImageView.INVISIBLE);
		img_mine_years4.setVisibility(ImageView.INVISIBLE);
	}
	@Click
	void radio_years3()
	{
		img_mine_years1.setVisibility(ImageView.INVISIBLE);
		img_mine_years2.setVisibility(ImageView.INVISIBLE);
		img_mine_years3.setVisibility(ImageView.VISIBLE);
		img_mine_years4.setVisibility(ImageView.INVISIBLE);
	}
	@Click
	void radio_years4()
	{
		img_mine_years1.setVisibility(ImageView.INVISIBLE);
		img_mine_years2.setVisibility(ImageView.INVISIBLE);
		img_mine_years3.setVisibility(ImageView.INVISIBLE);
		img_mine_years4.setVisibility(ImageView.VISIBLE);
	}
	@Background
	void getPositionResponse(){
		PositionMsgS2C positionResponse= LBDataManager.getPositionInfo();
		getPositionUpdate(positionResponse);
	}
	@UiThread
	void getPositionUpdate(PositionMsgS2C positionResponse){
		// msg 0 is treated as success. The reply's other fields are not used; the grid comes from
		// the local name and integer arrays.
		if(positionResponse.msg==0){
			// Each successful fetch builds a new adapter, so every start replaces the grid
			// contents rather than adding to them.
			gridAdapter = new SymptomGridAdapter(getApplicationContext());
			gridAdapter.bindData(name, integer);
			gridview_pos.setAdapter(gridAdapter);
		}else{
			DisplayUtil.showToast(positionResponse.msginfo, getApplicationContext());
		}
	}

}

/*
 * Shows a lung-capacity challenge result that arrives as string extras on the launching Intent.
 * The score, description and capacity are displayed, saved on the device, and the capacity is also
 * copied to a static application field. The score picks one of five hint texts. The screen is
 * rebuilt on every onStart. The share button opens a dialog after a network check, and onPause
 * cancels whichever dialog is held. The back button opens the challenge screen and closes this
 * one.
 */
package com.example.lbquitsmoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.R;
import com.example.lbquitsmoke.activity.utils.ShareShowDialog;
import com.example.lbquitsmoke.activity.utils.ToolUtils;
import com.example.lbquitsmoke.db.save.data.SaveUserInfo;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_challenge_resualt)
public class ChallengeResualtActivity extends Activity {

	@ViewById(R.id.challenge_vital_score)
	TextView challenge_vital_score;
	@ViewById(R.id.challenge_discription)
	TextView challenge_discription;
	@ViewById(R.id.img_share_result)
	ImageView img_share_result;
	@ViewById(R.id.btn_back)
	ImageView btn_back;
	@ViewById(R.id.tv_hint)
	TextView tv_hint;

	public String vital_score, discription, vital_capacity;
	ShareShowDialog shareDialog;//分享的Dialog

	/**
	 * Ordered from the highest score band at index 0 to the lowest at index 4, so initView picks a
	 * lower index as the score rises.
	 */
	String[] challageHint = {// 挑战结算提示
			"81-100分：肺活量超过6480，快追上游泳冠军孙杨了！肺活量天生高于常人，吸烟对肺的损害还未显现，需要警惕后续隐性影响。",
			"51-80分：肺活量在4880-6400，和一个短跑选手相当。吸烟可能已对肺部造成微量损害，肺泡容量可能已有所萎缩。",
			"36-50分：肺活量在3280-4000，肺部的损害已显而易见，处于此范围底部的人会偶尔感觉到乏力、精神差等，这都是长久吸烟、肺损伤造成血氧低的表现。",
			"21-35分：肺活量在1680-3200，你有很高的呼吸道及脑部患病风险，肺活量过低，会导致脑供氧不足，损伤大脑记忆模块与神经。久之肺炎、脑中风、健忘等会随之而来。",
			"20分以下：肺活量在1600以下，与一名尘肺病人相当的肺活量，在该范围内会明显感觉呼吸困难、不畅，乏力头晕！长久的吸烟史使过多PM2.5在你的肺中沉积，同时大量有害物被附带在血液中。建议对肺部、脑部及血管做详细检查。" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {// JPushInterface 在后台唤醒
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each start rather than once, so the extras are re-read and saved again whenever
		// the screen returns to the foreground.
		initView();
	}

	void initView() {
		vital_score = getIntent().getStringExtra("vital_score");// 肺活量分数
		discription = getIntent().getStringExtra("discription");// 肺活量分数描述
		vital_capacity = getIntent().getStringExtra("vital_capacity");// 肺活量
		BLApplication.vital_capacity = vital_capacity;
		challenge_discription.setText(discription);// 设置肺活量分数描述
		challenge_vital_score.setText(vital_score);// 设置肺活量分数
		// 把挑战分数存入手机
		SaveUserInfo.saveChallageNum(getApplicationContext(), vital_score);
		// 把肺活量存入手机
		SaveUserInfo.saveLungChallageNum(getApplicationContext(), vital_capacity);

		// Integer.valueOf throws if the extra is missing or not a whole number. Negative scores
		// land in this first branch. Example: a score of 42 fails the first two tests, matches
		// 36-50 and shows challageHint[2].
		if (Integer.valueOf(vital_score) <= 20) {// 分数不超过20
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText(challageHint[4]);

		} else if (21 <= Integer.valueOf(vital_score)
				&& Integer.valueOf(vital_score) <= 35) {// 21-35的分数
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText(challageHint[3]);

		} else if (36 <= Integer.valueOf(vital_score)
				&& Integer.valueOf(vital_score) <= 50) {// 36-50的分数
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText(challageHint[2]);

		} else if (51 <= Integer.valueOf(vital_score)
				&& Integer.valueOf(vital_score) <= 80) {// 51-80的分数
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText(challageHint[1]);

		} else if (81 <= Integer.valueOf(vital_score)
				&& Integer.valueOf(vital_score) <= 100) {// 81-100的分数
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText(challageHint[0]);

		} else {
			// Reached only for scores above 100. INVISIBLE hides the hint but keeps its layout
			// space.
			tv_hint.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPause() { // JPushInterface 在后台唤醒
		super.onPause();
		JPushInterface.onPause(this);
		// shareDialog is still null if sharing was never tapped, so one is created here just so
		// cancel has an object to act on.
		if (shareDialog == null) {
			shareDialog = new ShareShowDialog(getApplicationContext());
		}
		shareDialog.cancel();

	}

	@Click
	void img_share_result() {// 分享价值
		if (!ToolUtils.checkNet(this)) {// 判断是否有网
			ToolUtils.alertDialog(this);
		} else {

			// Set before the dialog is built, so the value is already in place when the dialog
			// opens.
			BLApplication.ShareTyple = 1;// 标记为分享挑战结果
			// Each tap builds a new dialog with the activity as context, replacing the reference
			// that onPause cancels.
			shareDialog = new ShareShowDialog(ChallengeResualtActivity.this);
			Window dialogWindow = shareDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.dialogWindowAnim); // 添加窗口动画

			dialogWindow.setGravity(Gravity.CENTER);
			shareDialog.showDialog(ChallengeResualtActivity.this, 0, 0);

		}
	}

	@Click
	 void btn_back() {// 返回

		// The underscore class is the AndroidAnnotations-generated subclass, which is what must be
		// started for the annotated screen to work. Calling finish removes this result screen from
		// the back stack.
		Intent intent = new Intent(getApplicationContext(),
				ChallengeActivity_.class);
		startActivity(intent);
		finish();
	}

}

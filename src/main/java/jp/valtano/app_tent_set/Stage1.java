/*
 * Runs a stage where the player taps the numbers in order: ten of twenty-one image buttons, picked
 * at random, show 1 to 10, and the player must tap them from 1 upward. A java.util.Timer ticks
 * every 10 ms and posts each tick to a Handler on the main thread, which advances an on-screen
 * clock while isCount is 1. After the tenth correct tap, onClick sets isCount to 2 and computes
 * the score. The tick then waits 50 more ticks, fades in the clear screen and cancels the timer.
 * NextStage hands the score to Stage2, and onDestroy releases the BGM, the SoundPool and the home
 * receiver.
 */
package jp.valtano.app_tent_set;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Stage1 extends Activity implements View.OnClickListener {
	
	/**
	 * Used by countUpTimer, NextStage, onDestroy and HomeButtonReceive; it is set to null after
	 * cancelling, because a cancelled Timer cannot be scheduled again and countUpTimer builds a
	 * new one only when it is null.
	 */
	private Timer timer;
	TextView dispCnt;
	String disp_count;
	String disp_h,disp_m,disp_i;
	ImageView iv_shatter,start_button;
	ImageView iv_komono;
	ImageView iv_score;
	ImageView iv_stage_clear;
	TextView tv_clear,tv_score;
	ImageView comment_box;
    ImageView buttonA,buttonB,buttonC,buttonD,buttonE,buttonF,
              buttonG,buttonH,buttonI,buttonJ,buttonK,buttonL,
              buttonM,buttonN,buttonO,buttonP,buttonQ,buttonR,
              buttonS,buttonT,buttonU;
    MediaPlayer bgm;
    HomeButtonReceive homeButtonReceive = new HomeButtonReceive();
    SoundPool sp;
	/**
	 * Sample IDs from sp.load, played by sp.play on a correct tap, a wrong tap and the stage
	 * clear.
	 */
	int m_hyoi,m_won,m_clear;
	private AnimationDrawable mADrawable;
	//タイマー
	int count = 0,wait_cnt=0,i=0,m=0,h=0;
	//タイマー
	Timer mTimer = null;
	Handler mHandler = new Handler();
	//カウントアップ用
	int isCount = 1;	
	/**
	 * Correct taps so far; the button to tap next must carry tag tap_cnt + 1.
	 */
	int tap_cnt = 0;
	/**
	 * One is added per tick while the clock runs, so 100 equals one displayed second; the score is
	 * based on it.
	 */
	float score_cnt = 0;
	/**
	 * s1_score is the result sent to Stage2, and minus_num is the penalty taken off 100.
	 */
	float minus_num,s1_score;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stage1);
		
		//リスタートしたときの処理
		if (timer != null){
			//timerが起動していたら止める
			timer.cancel();
			//タイマーを終了する
			timer = null;
		}

		//BGM
		bgm = MediaPlayer.create(this,R.raw.bgm);
		bgm.start();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(homeButtonReceive, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		
		//INVISIBLE
		{
		comment_box = (ImageView)findViewById(R.id.comment_box);
		comment_box.setVisibility(View.INVISIBLE);
		iv_komono = (ImageView)findViewById(R.id.komono);
		iv_komono.setVisibility(View.INVISIBLE);
		iv_score = (ImageView)findViewById(R.id.iv_score);
		iv_score.setVisibility(View.INVISIBLE);
		iv_stage_clear = (ImageView)findViewById(R.id.iv_stage_clear);
		iv_stage_clear.setVisibility(View.INVISIBLE);
		start_button = (ImageView)findViewById(R.id.start_button);
		start_button.setVisibility(View.INVISIBLE);
		tv_clear = (TextView)findViewById(R.id.clear_text);
		tv_clear.setVisibility(View.INVISIBLE);
		tv_score = (TextView)findViewById(R.id.tv_score);
		tv_score.setVisibility(View.INVISIBLE);
		iv_shatter = (ImageView)findViewById(R.id.shatter);
		iv_shatter.setVisibility(View.INVISIBLE);
		}
		
		//タイマー
		dispCnt = (TextView)findViewById(R.id.dispCnt);
		// 10 ms delay and period, so 100 ticks make one displayed second.
		countUpTimer(10);
		
		//サウンド
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		
		m_hyoi = sp.load(this, R.raw.hyoi, 1);
		m_won = sp.load(this, R.raw.won, 1);
		m_clear = sp.load(this, R.raw.clear, 1);
		
		//ボタンのID
		int ImageId[] = { R.id.buttonA,R.id.buttonB,R.id.buttonC,R.id.buttonD,R.id.buttonE,R.id.buttonF,
		                  R.id.buttonG,R.id.buttonH,R.id.buttonI,R.id.buttonJ,R.id.buttonK,R.id.buttonL,
		                  R.id.buttonM,R.id.buttonN,R.id.buttonO,R.id.buttonP,R.id.buttonQ,R.id.buttonR,
		                  R.id.buttonS,R.id.buttonT,R.id.buttonU
		                };
		
		//ボタン
		ImageView ImageName[] = {buttonA,buttonB,buttonC,buttonD,buttonE,buttonF,	//名前
				buttonG,buttonH,buttonI,buttonJ,buttonK,buttonL,
				buttonM,buttonN,buttonO,buttonP,buttonQ,buttonR,
				buttonS,buttonT,buttonU
	        };
		
		//ボタンに付与するイメージを設定
		int ImageSRC[] = {R.drawable.num1,R.drawable.num2,R.drawable.num3,R.drawable.num4,R.drawable.num5,	//イメージのID
		                  R.drawable.num6,R.drawable.num7,R.drawable.num8,R.drawable.num9,R.drawable.num10
		                 };
		
		//シャッフルのために必要な変数を用意する
		int t;
		
		//上記配列の要素をランダムに入れ替える
		for(int i = ImageId.length - 1; i > 0; i--){
			//0 ～ i-1の乱数を発生させる
			t = (int) (Math.random() * i);
			
			int tmp = ImageId[i];
			ImageId[i] = ImageId[t];
			ImageId[t] = tmp;
			 	        
	    }
		
		//ここから先は利用者に表示するゲーム画面についての記述となる
		//ボタンをタップした時の挙動をつける
		for(int i = 0;i < 10;i++){
			//ボタンに画像を設定します
			ImageName[i] = (ImageView)findViewById(ImageId[i]);
			// The tag i+1 matches the image, num1 for i = 0 up to num10 for i = 9; onClick
			// compares it with tap_cnt. The array entries hold the looked-up views, while the
			// buttonA..buttonU fields stay unassigned.
			ImageName[i].setImageResource(ImageSRC[i]); 
			//Tagに数字を設定
			ImageName[i].setTag(i+1);
			//clickイベント処理
			ImageName[i].setOnClickListener(this);
		}
		
		//もう使わないボタンは見えなくする
		for(int i = 10;i < 21;i++){
			// The eleven shuffled IDs left over are hidden, so the empty positions change from run
			// to run.
			ImageName[i] = (ImageView)findViewById(ImageId[i]);
			ImageName[i].setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		//押されたボタンの番号
		int tag = (Integer) v.getTag();
		//ボタン処理
		tap_cnt++;
		
		AnimationSet tranAnimationSet = new AnimationSet(true);
		// tap_cnt is raised before the check and lowered again on a mismatch, so it only grows on
		// a correct tap; after 1 and 2, tapping 4 gives 3, mismatches and drops back to 2.
		if(tag == tap_cnt){
			//正しくタップしている場合のみ処理を行う
			sp.play(m_hyoi, 0.5F, 0.5F, 0, 0, 1.0F);
			//位置移動アニメーション
			TranslateAnimation t = new TranslateAnimation(0, 0, 0, 10);
            //回転アニメーション
            RotateAnimation r = new RotateAnimation(0, 10,v.getWidth()/2, v.getHeight()/2);
            //透明度アニメーション
            AlphaAnimation a = new AlphaAnimation (1.0f, 0f);
            
            tranAnimationSet.addAnimation(t);  
            tranAnimationSet.addAnimation(r);
            tranAnimationSet.addAnimation(a);  
            // Move, rotate and fade play together over 100 ms; fill-after keeps the faded end
            // state.
            tranAnimationSet.setDuration(100);  
            tranAnimationSet.setFillAfter(true);
            
            v.startAnimation(tranAnimationSet);
            
            // An invisible view gets no clicks, so a cleared number cannot be counted twice.
            v.setVisibility(View.INVISIBLE);
            if(tap_cnt == 10){
            	// Stops the clock; from the next tick on, countUpTimer counts wait_cnt toward the
            	// clear screen.
            	isCount = 2;
            	// Up to 300 ticks (about 3 s) earns full marks.
            	if(score_cnt <= 300){
            		s1_score = 100;
            	}
            	else{
	            	// Five points off per 100 ticks: score_cnt 500 gives minus_num 25 and a score
	            	// of 75, and 1234 gives 61.7 and 38.3.
	            	minus_num = score_cnt / 100 * 5;
	            	s1_score = 100 - minus_num;
	            	//ここで小数点第四位までに丸める
	            	s1_score = s1_score * 10000;
					// Math.round returns an int, e.g. 12.34567 becomes 123456.7, then 123457, then
					// 12.3457 after the division.
					s1_score = Math.round(s1_score);
					s1_score = s1_score /10000;
            	}
            }
		}
		else{
			tap_cnt--;
			// A wrong tap plays the louder sound and only shakes the button, which stays visible.
			sp.play(m_won, 1.0F, 1.0F, 0, 0, 1.0F);
			TranslateAnimation t = new TranslateAnimation(0, 0, 0, 10);  
			
			tranAnimationSet.addAnimation(t);  
            tranAnimationSet.setDuration(100);
            v.startAnimation(tranAnimationSet);
		}
	}
	
	/**
	 * Timer(true) runs on a daemon thread. Each tick is posted to a Handler built here, which
	 * binds to the caller's Looper (the main thread when called from onCreate), so views are
	 * changed only on the UI thread. kankaku is both the first delay and the period in
	 * milliseconds.
	 */
	public void countUpTimer(final int kankaku) {
		if(timer == null) {
			timer = new Timer(true);
		}
		
		final Handler handler = new Handler();
		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						
						
						if(isCount == 1){
							//カウントアップタイマー処理
							count ++;
							score_cnt++;
							
							// count holds hundredths, i seconds, m minutes and h hours, and each
							// one rolls into the next: count reaching 100 adds 1 to i and resets
							// count to 0.
							if(count == 100) {
								i ++;
								count = 0;
							}
							if(i == 60) {
								m ++;
								i = 0;
							}
							if(m == 60){
								h ++;
								m = 0;
							}
							
							//2桁の数値にする処理
							disp_count = String.format("%1$02d", count);
							disp_h = String.format("%1$02d", h);
							disp_m = String.format("%1$02d", m);
							disp_i = String.format("%1$02d", i);
							
							// Shown as hh:mm:ss:cc, e.g. 00:01:05:07.
							dispCnt.setText(disp_h + ":" + disp_m + ":" + disp_i + ":" + disp_count);
						}
						else if(isCount == 2){
							wait_cnt++;
							// 50 ticks (about 0.5 s) after the last correct tap, which is longer
							// than the 100 ms tap animation.
							if(wait_cnt == 50){	//終了画面処理
								sp.play(m_clear, 0.5F, 0.5F, 0, 0, 1.0F);
								comment_box.setVisibility(View.VISIBLE);
								start_button.setVisibility(View.VISIBLE);
								tv_clear.setVisibility(View.VISIBLE);
								tv_score.setVisibility(View.VISIBLE);
								iv_stage_clear.setVisibility(View.VISIBLE);
								iv_score.setVisibility(View.VISIBLE);
								iv_komono.setVisibility(View.VISIBLE);
								//アニメーション処理
								//透明度アニメーション
					            AlphaAnimation a = new AlphaAnimation (0f, 1.0f);
					            // One AnimationSet is shared by all seven views, so they fade in
					            // together over 500 ms.
					            AnimationSet clear_animation = new AnimationSet(true);  
					            clear_animation.addAnimation(a);
					            clear_animation.setDuration(500);  
					            clear_animation.setFillAfter(true);
					            comment_box.startAnimation(clear_animation);
					            start_button.startAnimation(clear_animation);
					            tv_clear.startAnimation(clear_animation);
					            iv_komono.startAnimation(clear_animation);
					            tv_score.startAnimation(clear_animation);
					            iv_stage_clear.startAnimation(clear_animation);
					            iv_score.startAnimation(clear_animation);
					            //現在の成績表示
					            tv_score.setText(s1_score + "点");
					            tv_clear.setText("次はグランドシートを設置しよう。\n" +
					            		"メーターがMAXのところでタイミングよく敷くボタンをタップしてね。\n" );
								// Cancelling inside the task stops later ticks; the field stays
								// non-null, and calling cancel again from NextStage or onDestroy
								// has no further effect.
								timer.cancel();
							}
						}
					}
				});
			}
		}, kankaku, kankaku);
	}
	
	//次へボタン
	public void NextStage(View v){
		//タイマー
		if(timer != null){
			timer.cancel();
			timer = null;
						
		}
		//タイマーから取得した数値を次のStageに渡す
		Intent intent = new Intent(getApplicationContext(), Stage2.class);
		// Sent as a float extra under the key stage1_score.
		intent.putExtra("stage1_score",s1_score);
		startActivity(intent);
		//このアクティビティを削除
		finish();
	}
	
	//BACKキーでの動作を無効にします
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only BACK's ACTION_DOWN is consumed; every other event, BACK's ACTION_UP included, goes
		// to the default dispatch.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			}
			break;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Every path that cancels the timer ends in this check, because cancel is needed only
		// while a Timer object exists.
		if(timer != null){
			timer.cancel();
		}
		bgm.stop();
		bgm.release();
		sp.release();
		unregisterReceiver(homeButtonReceive);
	}
	
	//HOMEボタンを押された時の終了処理
	public class HomeButtonReceive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context,Intent intent){
			if (timer != null){
				//timerが起動していたら止める
				timer.cancel();
				//タイマーを終了する
				timer = null;
			}
			// Kills this app's whole process, not only this activity.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}

/*
 * Runs a timing stage in which a marker slides back and forth across a meter, and one tap fixes
 * the score from where the marker stopped. A 1 ms timer posts each tick to the main thread, where
 * the marker's offset bounces between 0 and the meter background's width. onWindowFocusChanged
 * must supply that width, because views have no size yet during onCreate. After push() the same
 * counter waits 100 ticks, then plays a sound and fades in the result panel. NextStage() forwards
 * the earlier stage's score together with this one to Stage3.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Stage2 extends Activity {

	MediaPlayer bgm;
	HomeButtonReceive homeButtonReceive = new HomeButtonReceive();
	private Timer timer;
	ImageView iv_meter, iv_meter_bg,iv_shatter,comment_box,iv_komono,iv_score,iv_stage_clear,start_button,iv_anim;
	TextView dispCnt,tv_score,tv_clear;
	/**
	 * Direction of the marker: 1 moves it right, 0 moves it left; starting at 0 makes the first
	 * tick take count to -1 and flip the direction.
	 */
	int isCount = 0;
	/**
	 * Holds the marker's X offset in pixels while playing; push() resets it so it can count the
	 * wait ticks before the result panel.
	 */
	float count = 0;
	/**
	 * 0 while the marker moves; push() sets 2, which switches every later tick to the result
	 * countdown.
	 */
	int isPush=0;
	int displayW;
	Timer mTimer=null;
	Handler mHandler=new Handler();
	float score=0;
	/**
	 * Right end of the marker's travel, in pixels; it stays 0 until the window first gains focus.
	 */
	float maxMeter;
	private AnimationDrawable mADrawable;
	private AnimationDrawable SheetAnim;
	float score_cnt=0;
	float minus_num;
	float s1_score;
	float s2_score;
	SoundPool sp2;//コンストラクタ化
	int m_clear2;//効果音の指定

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stage2);

		if(timer != null){
			timer.cancel();
			timer = null;
		}

		//BGMのリソース指定
		bgm=MediaPlayer.create(this, R.raw.bgm);
		bgm.start();
		// Home and recent-apps presses broadcast this action, so HomeButtonReceive runs for them;
		// onDestroy unregisters it.
		registerReceiver(homeButtonReceive, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		//効果音のリソース指定
		sp2 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		m_clear2= sp2.load(this, R.raw.clear,1);

		Intent intent=getIntent();
		// Carried unchanged to Stage3; it is 0 when the extra is absent.
		s1_score=intent.getFloatExtra("stage1_score",0);

		comment_box=(ImageView)findViewById(R.id.comment_box);
		comment_box.setVisibility(View.INVISIBLE);

		iv_komono=(ImageView)findViewById(R.id.komono);
		iv_komono.setVisibility(View.INVISIBLE);

		iv_score=(ImageView)findViewById(R.id.iv_score);
		iv_score.setVisibility(View.INVISIBLE);

		iv_stage_clear=(ImageView)findViewById(R.id.iv_stage_clear);
		iv_stage_clear.setVisibility(View.INVISIBLE);

		start_button=(ImageView)findViewById(R.id.start_button);
		start_button.setVisibility(View.INVISIBLE);


		tv_clear=(TextView)findViewById(R.id.clear_text);
		tv_clear.setVisibility(View.INVISIBLE);

		tv_score=(TextView)findViewById(R.id.tv_score);
		tv_score.setVisibility(View.INVISIBLE);

		dispCnt=(TextView)findViewById(R.id.dispCnt);
		iv_meter=(ImageView)findViewById(R.id.meter);
		iv_meter_bg=(ImageView)findViewById(R.id.meter_bg);
		iv_shatter = (ImageView)findViewById(R.id.shatter);
		iv_shatter.setVisibility(View.INVISIBLE);

		//アニメーション実装
		SheetAnim=(AnimationDrawable)this.getResources().getDrawable(R.anim.anim);
		ImageView iv = (ImageView)findViewById(R.id.anim);
		iv.setImageDrawable(SheetAnim);

		// Starts ticks with a 1 ms delay and period.
		countUpTimer(1);

	}


	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// After a tap the game is frozen, so the sheet stays still.
		if(isPush==0) SheetAnim.start();

		// Read here rather than in onCreate because layout has given the view its width by now.
		maxMeter=iv_meter_bg.getWidth();

	}

	//タップでアニメーション停止・スコア計算
	public void push(View v){

		// Set before the score is computed, so the next tick no longer moves the marker.
		isPush=2;
		SheetAnim.stop();

		// Converts the offset to a percentage with two decimals: count 150 on a 600-pixel meter
		// gives 150/600*10000 = 2500, rounds to 2500, then /100 = 25.0.
		score=(count/maxMeter)*10000;
		score=Math.round(score);
		score=score/100.0f;
		count=0;

		ImageView bt_push = (ImageView)findViewById(R.id.push);
		// Disabled so a second tap cannot overwrite the score.
		bt_push.setEnabled(false);

	}

	public void countUpTimer(int kankaku) {
		if (timer == null) {
			// A daemon timer, so it does not keep the process alive on its own.
			timer = new Timer(true);

		}
		// Created on the calling thread (the main thread, from onCreate), so each posted Runnable
		// may touch views.
		final Handler handler = new Handler();
		timer.schedule(new TimerTask() {
			@Override
			public void run(){
				handler.post(new Runnable() {
					@Override
					public void run() {

						if(isPush==0){
							score_cnt=score_cnt+1;

							if(isCount==1) {
								count = count + 1;
								// Reversing at the ends keeps count within about -1 to maxMeter+1.
								if(count>=maxMeter){
									isCount=0;
								}
							}
							else {
								count = count-1;
								if(count<=0){
									isCount = 1;
								}
							}
							iv_meter.setTranslationX(count);
						}
						else if(isPush==2){
							count=count+1;

							// count is a whole number held in a float, so this exact comparison is
							// reached once, 100 ticks after the tap.
							if(count==100){
								sp2.play(m_clear2, 0.5f, 0.5f, 0, 0, 1.0f);

								comment_box.setVisibility(View.VISIBLE);
								start_button.setVisibility(View.VISIBLE);
								tv_clear.setVisibility(View.VISIBLE);
								tv_score.setVisibility(View.VISIBLE);
								iv_stage_clear.setVisibility(View.VISIBLE);
								iv_score.setVisibility(View.VISIBLE);
								iv_komono.setVisibility(View.VISIBLE);

								AnimationSet clear_animation = new AnimationSet(true);
								AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
								clear_animation.addAnimation(fadeIn);
								// The seven views share one AnimationSet: a 500 ms fade from
								// transparent to opaque, kept at the end state by setFillAfter.
								clear_animation.setDuration(500);
								clear_animation.setFillAfter(true);

								comment_box.startAnimation(clear_animation);
								start_button.startAnimation(clear_animation);
								tv_clear.startAnimation(clear_animation);
								iv_komono.startAnimation(clear_animation);
								tv_score.startAnimation(clear_animation);
								iv_stage_clear.startAnimation(clear_animation);
								iv_score.startAnimation(clear_animation);

								tv_score.setText(score + "点");
								tv_clear.setText("次はポールをテントに通すよ。\nタイミングよく通すボタンをタップしてね。\n");
								// Stops the ticks once the result is shown.
								timer.cancel();
							}

						}

					}
				});
			}
		}, kankaku, kankaku);
	}

	public void NextStage(View v){

		if(timer != null){
			timer.cancel();
			timer = null;
		}
		// Passes s1_score on under its original key, beside this stage's score.
		Intent intent = new Intent(getApplicationContext(), Stage3.class);
		intent.putExtra("stage1_score", s1_score);
		intent.putExtra("stage2_score", score);
		startActivity(intent);
		finish();
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN){
			switch (event.getKeyCode()){
				//キーバックキーを無効
	            case KeyEvent.KEYCODE_BACK:
	                // Consuming the key-down keeps the player from leaving the stage mid-game.
	                return true;
	            default:
	                break;
	        }
	    }
	    return super.dispatchKeyEvent(event);
	}


	public class HomeButtonReceive extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if(timer != null){
				timer.cancel();
				timer = null;
			}
			// Kills the whole process, so the game does not continue in the background.
			android.os.Process.killProcess(android.os.Process .myPid());
	    }
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(timer != null){
			// Cancelled again here in case the player left before the result appeared.
			timer.cancel();
		}
		bgm.stop();
		bgm.release();
		sp2.release();
		unregisterReceiver(homeButtonReceive);

	}


}

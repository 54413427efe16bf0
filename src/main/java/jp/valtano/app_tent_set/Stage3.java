/*
 * Runs a timing stage in which a marker and a tent image slide in opposite directions. A tap
 * succeeds only while the marker is inside a 50-pixel window ending at the meter's midpoint. A 2
 * ms timer posts each tick to the main thread, which moves both images, shows the ose image while
 * the marker is in the window and advances an h:m:s:hundredths clock. The score drops with the
 * ticks elapsed before the successful tap. After success the ticks count a wait of 100, then the
 * result panel fades in, and NextStage() passes all three stage scores to Stage4.
 */
package jp.valtano.app_tent_set;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Stage3 extends Activity {

	MediaPlayer bgm;
	HomeButtonReceive homeButtonReceive = new HomeButtonReceive();
	private Timer timer;
	ImageView iv_meter, iv_meter_bg,iv_shatter,comment_box,iv_tent,iv_ose,iv_komono,iv_score,iv_stage_clear,start_button;
	TextView dispCnt,tv_score,tv_clear;
	int isCount = 0;
	/**
	 * count is the marker's X offset; tent_count always moves by the same step in the opposite
	 * direction, so the tent slides against the marker.
	 */
	float count = 0,tent_count=0;
	int isPush=0;
	/**
	 * Ticks counted after a successful tap, before the result panel appears.
	 */
	float wait_cnt=0;
	float half_point;
	Timer mTimer=null;
	Handler mHandler=new Handler();
	/**
	 * Ticks since the stage started; push() turns this into the score.
	 */
	float score_cnt=0;
	float minus_num;
	float maxMeter;
	float s1_score,s2_score,s3_score;
	/**
	 * Clock parts: time_cols counts ticks within a second, i seconds, m minutes, h hours.
	 */
	int time_cols=0,i=0,m=0,h=0;
	String disp_time_cols,disp_i,disp_m,disp_h;
	SoundPool sp3;//コンストラクタ化
	int m_clear3;//効果音指定
	int m_hyoi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stage3);

		//BGMのリソース指定
		bgm=MediaPlayer.create(this, R.raw.bgm);
		bgm.start();
		registerReceiver(homeButtonReceive, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		dispCnt=(TextView)findViewById(R.id.dispCnt);
		iv_meter=(ImageView)findViewById(R.id.meter);
		iv_tent=(ImageView)findViewById(R.id.tent);
		iv_meter_bg=(ImageView)findViewById(R.id.iv_meter_bg);
		iv_ose=(ImageView)findViewById(R.id.ose);

		// Starts the marker 500 pixels lower; push() animates it up by 500, and a hit sets it to 0
		// for good.
		iv_meter.setTranslationY(500);


		Intent intent=getIntent();
		s1_score=intent.getFloatExtra("stage1_score",0);
		s2_score=intent.getFloatExtra("stage2_score",0);


		sp3 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		m_clear3 = sp3.load(this, R.raw.clear,1);
		m_hyoi = sp3.load(this, R.raw.hyoi,1);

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
		iv_shatter = (ImageView)findViewById(R.id.shatter);
		iv_shatter.setVisibility(View.INVISIBLE);

		// The period is 2 ms, so the clock display below counts 500 ticks as one second.
		countUpTimer(2);

	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Travel is 50 pixels shorter than the background; a 650-pixel background gives maxMeter
		// 600, half_point 300 and a hit window of 250 to 300.
		maxMeter =iv_meter_bg.getWidth()-50;

		half_point=Math.round(maxMeter/2);


	}
	

	public void push(View v){
		// Both branches below overwrite this before any tick sees it, because ticks also run on
		// the main thread.
		isPush=1;
		sp3.play(m_hyoi, 0.5f, 0.5f, 0, 0, 1.0f);
		
		AnimationSet anim = new AnimationSet(true);
		TranslateAnimation ani = new TranslateAnimation(0, 0, 0, -500);
        anim.addAnimation(ani);
        anim.setDuration(200);         
        // Without fill-after the marker jumps back after the 200 ms lift, so a miss leaves it
        // where it was.
        anim.setFillAfter(false);
		iv_meter.startAnimation(anim);
		
		
		if(count>=(half_point-50)&&count<=half_point){
			ImageView bt_push = (ImageView)findViewById(R.id.push);
			bt_push.setEnabled(false);
			
			if(score_cnt>200){
				// Two points are lost per 100 ticks after the first 200: score_cnt 1500 gives
				// minus_num 30 and a score of 70; rounding keeps four decimals.
				minus_num=(score_cnt/100)*2;
				s3_score=100-minus_num;
				s3_score=s3_score *10000;
				s3_score=Math.round(s3_score);
				s3_score=s3_score /10000;

				if(s3_score<0){
					// Clamped so a very slow hit scores 0 instead of a negative value.
					s3_score=0;
				}
			}else{
				s3_score=100;
			}
			iv_meter.setTranslationY(0);
			
			isPush=2;//ボタン殴ったよ

		}

		else{
			isPush=0; //もう一回ボタン有効
		}

	}

	public void countUpTimer(int kankaku) {
		if (timer == null) {
			timer = new Timer(true);
		}
		final Handler handler = new Handler();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Counts on every tick, in every phase.
						score_cnt=score_cnt+1;

						if(isPush==0){

							//動き
							if(isCount==1){
								count=count+1;
								tent_count=tent_count-1;
								if(count>=maxMeter){
									isCount=0;
								}
							}
							else {
								count =count-1;
								tent_count=tent_count+1;
								if (count<=0) {
									isCount = 1;
								}
							}

							//オーセ
							if(count>=(half_point-50)&&count<=half_point){
								iv_ose.setVisibility(View.VISIBLE);
							}
							else iv_ose.setVisibility(View.INVISIBLE);
							
							//時間表示
							time_cols++;
							// time_cols runs 0–499 and rolls over into seconds at 500; it shows in hundredths.
							if(time_cols==500){
								i++;
								time_cols=0;
							}
							if(i==60){
								m++;
								i=0;
							}
							if(m==60){
								h++;
								m=0;
							}

							// Dividing 0–499 by 5 gives 0–99, printed with two digits.
							disp_time_cols=String.format("%1$02d", time_cols/5);
							disp_h=String.format("%1$02d", h);
							disp_m=String.format("%1$02d", m);
							disp_i=String.format("%1$02d", i);
							// Shown as hh:mm:ss:cc; %02d only pads, so h above 99 prints three
							// digits.
							dispCnt.setText(disp_h+":"+disp_m+":"+disp_i+":"+disp_time_cols);

						}

						else if(isPush==2){
							wait_cnt=wait_cnt+1;

							// wait_cnt is a whole number held in a float, so this exact test fires
							// once, 100 ticks (about 200 ms) after the hit.
							if(wait_cnt==100){
								sp3.play(m_clear3, 0.5f, 0.5f, 0, 0, 1.0f);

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
								clear_animation.setDuration(500);
								clear_animation.setFillAfter(true);
								comment_box.startAnimation(clear_animation);
								start_button.startAnimation(clear_animation);
								tv_clear.startAnimation(clear_animation);
								iv_komono.startAnimation(clear_animation);
								tv_score.startAnimation(clear_animation);
								iv_stage_clear.startAnimation(clear_animation);
								iv_score.startAnimation(clear_animation);

								tv_score.setText(s3_score+"点");
								tv_clear.setText("最後にペグを打って完成！\nペグが適切な角度に来たら、打つボタンをタップ。\nペグが完全に埋るまで打ちまくろう。\n");
								timer.cancel();


							}

						}

						// Applied on every tick, so the images also hold their positions during
						// the wait.
						iv_meter.setTranslationX(count);
						iv_tent.setTranslationX(tent_count);

					}
				});
			}
		}, kankaku, kankaku);
	}
	
	public void NextStage(View v){

		// The timer is cancelled in onDestroy, which runs after finish().
		Intent intent = new Intent(getApplicationContext(), Stage4.class);
		intent.putExtra("stage1_score", s1_score);
		intent.putExtra("stage2_score", s2_score);
		intent.putExtra("stage3_score", s3_score);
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
			timer.cancel();
		}
		bgm.stop();
		bgm.release();
		sp3.release();
		unregisterReceiver(homeButtonReceive);

	}

}

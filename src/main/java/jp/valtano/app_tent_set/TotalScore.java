/*
 * Shows the end-of-game result screen. It reads four stage scores from the launching Intent and
 * averages them, rounded to two decimals. The average is compared with a best score stored in
 * SharedPreferences, which is overwritten when beaten. onCreate hides every result view, then
 * countUpTimer ticks on a Timer and posts each tick to the main thread, where fixed tick counts
 * fade in the heading, each stage, the total, the high-score badge and the buttons. A touch
 * cancels the timer and reveals everything at once, tap_flg keeps that from repeating, and a
 * system-dialog broadcast stops the timer and kills the process.
 */
package jp.valtano.app_tent_set;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class TotalScore extends Activity {

        int isCount = 0;
        /**
         * Sound IDs returned by SoundPool.load, later passed to play; they are only meaningful for
         * this sp instance.
         */
        int m_score_disp,m_hi_score;
        /**
         * Tick counter, only changed on the main thread inside the posted Runnable; it is a float,
         * but whole steps of 1 stay exact well past 700, so the == comparisons in countUpTimer hit
         * each milestone once.
         */
        float count = 0;
        Timer mTimer = null;
        Handler mHandler = new Handler();

        ImageView iv_retry_button,iv_tweet_button,iv_back,iv_kekka;
        ImageView iv_stage1_score,iv_stage2_score,iv_stage3_score,iv_stage4_score,iv_total_score;
        ImageView iv_hi_score;
        TextView tv_stage1_score,tv_stage2_score,tv_stage3_score,tv_stage4_score,tv_total_score;
        SoundPool sp;

        TextView dispCnt;
        MediaPlayer bgm;

        SharedPreferences sharedpreferences;
        HomeButtonReceive homeButtonReceive = new HomeButtonReceive();

    /**
     * Stage scores arrive as floats; total_score is their average rounded to two decimals, and
     * hi_score is the stored best read before any update.
     */
    float s1_score,s2_score,s3_score,s4_score,total_score,hi_score;
    /**
     * Set to 1 only in onCreate, when this run's total is strictly greater than the stored best;
     * both reveal paths read it to decide on the badge and its sound.
     */
    int isHiScore = 0;
    /**
     * 0 while the staged reveal is pending; becomes 1 after a touch or at tick 700, after which
     * touches only cancel the timer.
     */
    int tap_flg=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_score);
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS; onDestroy unregisters the same receiver
        // instance, so the two calls must stay paired.
        registerReceiver(homeButtonReceive, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // 効果音の設定
        sp = new SoundPool(1,AudioManager.STREAM_MUSIC, 0);
        // Loading is asynchronous, so a play issued before a sample finishes loading produces no
        // sound.
        m_score_disp = sp.load(TotalScore.this, R.raw.score_disp, 1);
        m_hi_score = sp.load(TotalScore.this, R.raw.hi_score, 1);

        //送信された結果を受け取る
        Intent intent = getIntent();
        // A missing extra defaults to 0, which lowers the average rather than failing.
        s1_score = intent.getFloatExtra("stage1_score",0);
        s2_score = intent.getFloatExtra("stage2_score",0);
        s3_score = intent.getFloatExtra("stage3_score",0);
        s4_score = intent.getFloatExtra("stage4_score",0);
        // Example: 80, 90, 70 and 85 sum to 325, giving 81.25; with 81.3333 the next step gives
        // Math.round(8133.33) = 8133, so the total becomes 81.33.
        total_score = (s1_score+s2_score+s3_score+s4_score)/4;
        total_score = Math.round(total_score*100);
        total_score = total_score/100;

        //ハイスコア確認
        sharedpreferences = getSharedPreferences("score_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The default of 0 means the first run saves any positive total, and a total of exactly 0
        // never counts as a high score.
        hi_score = sharedpreferences.getFloat("score_data",0);
        // Strict comparison: tying the stored best neither rewrites it nor shows the badge.
        if(total_score > hi_score){
            editor.putFloat("score_data",total_score);
            // commit writes synchronously, so the new best is stored before any view is set up.
            editor.commit();
            isHiScore = 1;
        }

        //UIパーツの取得
        iv_stage1_score = (ImageView)findViewById(R.id.iv_stage1_score);
        // Every result view starts invisible so the timer, or a touch, can reveal them in order.
        iv_stage1_score.setVisibility(View.INVISIBLE);
        iv_stage2_score = (ImageView)findViewById(R.id.iv_stage2_score);
        iv_stage2_score.setVisibility(View.INVISIBLE);
        iv_stage3_score = (ImageView)findViewById(R.id.iv_stage3_score);
        iv_stage3_score.setVisibility(View.INVISIBLE);
        iv_stage4_score = (ImageView)findViewById(R.id.iv_stage4_score);
        iv_stage4_score.setVisibility(View.INVISIBLE);
        iv_kekka = (ImageView)findViewById(R.id.iv_kekka);
        iv_kekka.setVisibility(View.INVISIBLE);
        iv_total_score = (ImageView)findViewById(R.id.iv_total_score);
        iv_total_score.setVisibility(View.INVISIBLE);
        iv_hi_score = (ImageView)findViewById(R.id.iv_hi_score);
        iv_hi_score.setVisibility(View.INVISIBLE);
        iv_back  = (ImageView)findViewById(R.id.iv_back_button);
        iv_back.setVisibility(View.INVISIBLE);
        iv_retry_button = (ImageView)findViewById(R.id.iv_retry_button);
        iv_retry_button.setVisibility(View.INVISIBLE);
        iv_tweet_button = (ImageView)findViewById(R.id.iv_tweet_button);
        iv_tweet_button.setVisibility(View.INVISIBLE);
        tv_total_score = (TextView)findViewById(R.id.tv_total_score);
        // String.valueOf on a float always prints a decimal point, e.g. 80 shows as "80.0点".
        tv_total_score.setText(String.valueOf(total_score)+"点");
        tv_total_score.setVisibility(View.INVISIBLE);
        tv_stage1_score = (TextView)findViewById(R.id.tv_stage1_score);
        tv_stage1_score.setText(String.valueOf(s1_score)+"点");
        tv_stage1_score.setVisibility(View.INVISIBLE);
        tv_stage2_score = (TextView)findViewById(R.id.tv_stage2_score);
        tv_stage2_score.setText(String.valueOf(s2_score)+"点");
        tv_stage2_score.setVisibility(View.INVISIBLE);
        tv_stage3_score = (TextView)findViewById(R.id.tv_stage3_score);
        tv_stage3_score.setText(String.valueOf(s3_score)+"点");
        tv_stage3_score.setVisibility(View.INVISIBLE);
        tv_stage4_score = (TextView)findViewById(R.id.tv_stage4_score);
        tv_stage4_score.setText(String.valueOf(s4_score)+"点");
        tv_stage4_score.setVisibility(View.INVISIBLE);
        tv_total_score = (TextView)findViewById(R.id.tv_total_score);
        tv_total_score.setVisibility(View.INVISIBLE);

        // 10ミリ秒間隔でカウントアップして順に表示する
        countUpTimer(10);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // timer is non-null here because onCreate already called countUpTimer; cancelling stops
        // any further ticks, including when the reveal has already finished.
        timer.cancel();
        if(tap_flg == 0){
            iv_kekka.setVisibility(View.VISIBLE);
            iv_stage1_score.setVisibility(View.VISIBLE);
            tv_stage1_score.setVisibility(View.VISIBLE);
            iv_stage2_score.setVisibility(View.VISIBLE);
            tv_stage2_score.setVisibility(View.VISIBLE);
            iv_stage3_score.setVisibility(View.VISIBLE);
            tv_stage3_score.setVisibility(View.VISIBLE);
            iv_stage4_score.setVisibility(View.VISIBLE);
            tv_stage4_score.setVisibility(View.VISIBLE);
            iv_total_score.setVisibility(View.VISIBLE);
            tv_total_score.setVisibility(View.VISIBLE);
            // The skip path plays the score sound once, plus the high-score sound when earned,
            // instead of once per stage.
            sp.play(m_score_disp, 0.5F, 0.5F, 0, 0, 1.0F);
            if(isHiScore == 1){
                iv_hi_score.setVisibility(View.VISIBLE);
                // Rotates the badge by the same -30 degrees the timed RotateAnimation ends on, so
                // both paths leave the badge at the same tilt.
                iv_hi_score.setRotation(-30);
                sp.play(m_hi_score, 0.5F, 0.5F, 0, 0, 1.0F);
            }
            iv_back.setVisibility(View.VISIBLE);
            iv_tweet_button.setVisibility(View.VISIBLE);
            iv_retry_button.setVisibility(View.VISIBLE);
        }
        // Set even when the block was skipped, so any further touch only cancels the timer.
        tap_flg = 1;
        return true;
    }
    private Timer timer;
    /**
     * kankaku is both the initial delay and the period in milliseconds. A cancelled Timer cannot
     * schedule again, so a second call after cancel would need timer reset to null first.
     */
    public void countUpTimer(int kankaku){
        if(timer == null){
            // true makes it a daemon thread, so a pending Timer alone does not keep the process
            // alive.
            timer = new Timer(true);
        }
        // Created on the calling thread (the main thread when called from onCreate), so the posted
        // Runnable runs where views may be changed and count is touched.
        final Handler handler = new Handler();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                    count++;
                    if(count == 5){
                        // Each reveal fades alpha from 0 to 1 over 500 ms; setFillAfter keeps the
                        // final alpha once it ends.
                        AnimationSet kekka = new AnimationSet(true);
                        kekka.addAnimation(new AlphaAnimation(0,1));
                        kekka.setDuration(500);
                        kekka.setFillAfter(true);
                        iv_kekka.setVisibility(View.VISIBLE);
                        iv_kekka.startAnimation(kekka);
                    }else if(count == 150){
                        AnimationSet st1 = new AnimationSet(true);
                        st1.addAnimation(new AlphaAnimation(0,1));
                        st1.setDuration(500);
                        st1.setFillAfter(true);
                        iv_stage1_score.setVisibility(View.VISIBLE);
                        tv_stage1_score.setVisibility(View.VISIBLE);
                        iv_stage1_score.startAnimation(st1);
                        // One AnimationSet drives both the image and its text so they fade in
                        // together.
                        tv_stage1_score.startAnimation(st1);
                        sp.play(m_score_disp, 0.5F, 0.5F, 0, 0, 1.0F);
                    }else if(count == 250){
                        AnimationSet st2 = new AnimationSet(true);
                        st2.addAnimation(new AlphaAnimation(0,1));
                        st2.setDuration(500);
                        st2.setFillAfter(true);
                        iv_stage2_score.setVisibility(View.VISIBLE);
                        tv_stage2_score.setVisibility(View.VISIBLE);
                        iv_stage2_score.startAnimation(st2);
                        tv_stage2_score.startAnimation(st2);
                        sp.play(m_score_disp, 0.5F, 0.5F, 0, 0, 1.0F);
                    }else if(count == 350){
                        AnimationSet st3 = new AnimationSet(true);
                        st3.addAnimation(new AlphaAnimation(0,1));
                        st3.setDuration(500);
                        st3.setFillAfter(true);
                        iv_stage3_score.setVisibility(View.VISIBLE);
                        tv_stage3_score.setVisibility(View.VISIBLE);
                        iv_stage3_score.startAnimation(st3);
                        tv_stage3_score.startAnimation(st3);
                        sp.play(m_score_disp, 0.5F, 0.5F, 0, 0, 1.0F);
                    }else if(count == 450){
                        AnimationSet st4 = new AnimationSet(true);
                        st4.addAnimation(new AlphaAnimation(0,1));
                        st4.setDuration(500);
                        st4.setFillAfter(true);
                        iv_stage4_score.setVisibility(View.VISIBLE);
                        tv_stage4_score.setVisibility(View.VISIBLE);
                        iv_stage4_score.startAnimation(st4);
                        tv_stage4_score.startAnimation(st4);
                        sp.play(m_score_disp, 0.5F, 0.5F, 0, 0, 1.0F);
                    }else if(count == 600){
                        AnimationSet total = new AnimationSet(true);
                        total.addAnimation(new AlphaAnimation(0,1));
                        total.setDuration(500);
                        total.setFillAfter(true);
                        iv_total_score.setVisibility(View.VISIBLE);
                        tv_total_score.setVisibility(View.VISIBLE);
                        iv_total_score.startAnimation(total);
                        tv_total_score.startAnimation(total);
                        sp.play(m_score_disp, 0.5F, 0.5F, 0, 0, 1.0F);
                    }else if(count == 700){
                        if(isHiScore == 1) {
                            AnimationSet hi = new AnimationSet(true);
                            hi.addAnimation(new AlphaAnimation(0,1));
                            // Pivots at the badge's centre, measured at tick 700 when layout is
                            // done; integer division truncates odd sizes by half a pixel.
                            hi.addAnimation(new RotateAnimation(0,-30,iv_hi_score.getWidth()/2,iv_hi_score.getHeight()/2));
                            hi.setDuration(500);
                            hi.setFillAfter(true);
                            iv_hi_score.setVisibility(View.VISIBLE);
                            iv_hi_score.startAnimation(hi);
                            sp.play(m_hi_score, 0.5F, 0.5F, 0, 0, 1.0F);
                        }
                        // Marks the reveal as complete so a touch after this point does not replay
                        // the sounds.
                        tap_flg = 1;
                        AnimationSet back = new AnimationSet(true);
                        back.addAnimation(new AlphaAnimation(0,1));
                        back.setDuration(500);
                        back.setFillAfter(true);
                        iv_back.setVisibility(View.VISIBLE);
                        iv_back.startAnimation(back);
                        iv_tweet_button.setVisibility(View.VISIBLE);
                        iv_tweet_button.startAnimation(back);
                        iv_retry_button.setVisibility(View.VISIBLE);
                        iv_retry_button.startAnimation(back);
                        // Cancelling from inside the posted Runnable stops all later ticks; count
                        // stays at 700.
                        timer.cancel();
                    }
                    }
                });
            }
        }, kankaku, kankaku);
    }
    public void BackTop(View v){
        //トップ画面に戻る
        Intent intent = new Intent(getApplicationContext(),MainActivity.class);
        startActivity(intent);
        finish();
    }
    public void Retry(View v){
        //もう一度
        Intent intent = new Intent(getApplicationContext(),Stage1_EX.class);
        startActivity(intent);
        finish();
    }
    public void Tweet(View v){
        // Shares the same rounded average shown on screen; this activity stays open under the
        // opened view.
        String tweet_score = String.valueOf(total_score);
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://twitter.com/intent/tweet?text=私のテント設営点数は" + tweet_score + "点でした。"));
        startActivity(i);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the receiver having cleared timer; sp and the receiver were both
        // created in onCreate, so they are released here exactly once.
        if(timer != null){
            timer.cancel();
        }
        sp.release();
        unregisterReceiver(homeButtonReceive);
    }
    //    ====バックキーを無効に処理の開始====
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // キーが押されたか、押しっぱなしかを判定
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only ACTION_DOWN of the Back key is consumed; every other key, and Back's up event,
            // goes through the normal dispatch.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    //    ====バックキーを無効に処理の終了====
    public class HomeButtonReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops ticking before the process is ended, so no queued reveal step touches the
            // views afterwards.
            if(timer != null){
                timer.cancel();
                timer = null;
            }
            // Ends the whole app process rather than just this activity, so onDestroy does not run
            // on this path.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
    @Override
    public void finish() {
        super.finish();
    }

}

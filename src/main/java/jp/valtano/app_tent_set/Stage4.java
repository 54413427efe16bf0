/*
 * Runs one stage of a peg-hammering game. A 10 ms timer swings a meter image's rotation back and
 * forth between 0 and 90, and each tap on the push view scores the current angle, with 45 scoring
 * highest, and drives the peg and hammer images down. onCreate sets up music, sounds, the home-key
 * receiver and the timer, and onWindowFocusChanged records the starting positions. Once push has
 * gathered more than 500 points, it sets isKakudoPush to 2, and the timer callback then shows the
 * clear screen 50 ticks later and stops. NextStage passes the three earlier stage scores plus this
 * one on to TotalScore.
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
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Stage4 extends Activity {
    // 抜き取り角度表示
    int isCount = 0;
    /**
     * Meter angle, applied to iv_kakudo's rotation on every swinging tick.
     */
    float count = 0;
    float tent_count = 0;
    /**
     * The timer callback acts only on 0 (swinging) and 2 (finished). push sets 1 and resets it to
     * 0 within the same main-thread call unless the stage is finished, so the callback never sees
     * 1.
     */
    int isKakudoPush = 0;

    /**
     * Tick counters: 100 ticks of time_cols advance i, 60 of i advance m, and 60 of m advance h.
     */
    int time_cols = 0;
    int i = 0;
    int m = 0;
    int h = 0;
    String disp_time_cols;
    String disp_i;
    String disp_m;
    String disp_h;
    TextView dispCnt;
    //タイマーインスタンス
    private Timer timer;

    Timer mTimer = null;
    Handler mHandler = new Handler();
    // 最大値（角度）
    float maxMeter = 90;
    /**
     * Running total of per-hit points. The stage ends when it exceeds 500.
     */
    float total_kakudo_ten = 0;
    float kakudo_ten = 0;
    /**
     * Number of hits. It also stops onWindowFocusChanged from resetting positions and is the
     * divisor of the final score.
     */
    float push_cnt = 0;
    float height;
    float score_cnt = 0;
    float s1_score,s2_score,s3_score,score_last;
    ImageView iv_kakudo,iv_poko,iv_hanma,iv_disp_kakudo,comment_box,iv_komono,iv_stage_clear,iv_score,start_button,iv_shatter;
    TextView tv_score;
    float minus_num;
    float setPositionY;
    float hanma_x,hanma_y;
    MediaPlayer bgm;
    HomeButtonReceive homeButtonReceive = new HomeButtonReceive();
    SoundPool sp;
    int m_clear4,m_poko; //sound resource ID
    /**
     * Ticks since the last hit. The hit image is hidden when this reaches 3.
     */
    int poko_cnt;
    /**
     * Ticks since the stage finished. The clear screen appears at 50, about 500 ms.
     */
    float wait_cnt;
    // activityが生成された時に実行
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stage4);

        bgm = MediaPlayer.create(this, R.raw.bgm);
        bgm.start();
        // Listens for the close-system-dialogs broadcast, which fires on the home key. It is
        // unregistered in onDestroy.
        registerReceiver(homeButtonReceive, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // A single stream is shared by the hit and clear sounds, so a new play can cut off the one
        // already playing.
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        m_clear4 = sp.load(this, R.raw.clear, 1);
        m_poko = sp.load(this, R.raw.poko, 1);

        Intent intent = getIntent();
        // Earlier stage scores default to 0 when the intent lacks them, and are only carried
        // forward to NextStage.
        s1_score = intent.getFloatExtra("stage1_score", 0);
        s2_score = intent.getFloatExtra("stage2_score", 0);
        s3_score = intent.getFloatExtra("stage3_score", 0);

        iv_hanma = (ImageView) findViewById(R.id.hanma);
        Random rnd = new Random();
        // rnd_num is 1 to 10, so the even branch swaps the hammer image for five of the ten
        // values.
        int rnd_num = rnd.nextInt(10) + 1;

        iv_hanma.setImageResource(R.drawable.pikopiko);
        if (rnd_num % 2 == 0) {
            iv_hanma.setImageResource(R.drawable.kiduti);
        }


        iv_disp_kakudo = (ImageView) findViewById(R.id.iv_disp_kakudo);
        dispCnt = (TextView) findViewById(R.id.dispCnt);
        iv_kakudo = (ImageView) findViewById(R.id.kakudo);
        iv_kakudo.setTranslationX(0);
        iv_poko = (ImageView) findViewById(R.id.poko);
        iv_poko.setVisibility(View.INVISIBLE);

        comment_box = (ImageView) findViewById(R.id.comment_box);
        comment_box.setVisibility(View.INVISIBLE);


        iv_komono = (ImageView) findViewById(R.id.komono);
        iv_komono.setVisibility(View.INVISIBLE);

        iv_score = (ImageView) findViewById(R.id.iv_score);
        iv_score.setVisibility(View.INVISIBLE);

        iv_stage_clear = (ImageView) findViewById(R.id.iv_stage_clear);
        iv_stage_clear.setVisibility(View.INVISIBLE);
        start_button = (ImageView) findViewById(R.id.start_button);
        start_button.setVisibility(View.INVISIBLE);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_score.setVisibility(View.INVISIBLE);

        iv_shatter = (ImageView) findViewById(R.id.shatter);
        iv_shatter.setVisibility(View.INVISIBLE);

        // The first run comes after 10 ms and repeats every 10 ms.
        countUpTimer(10);
    }

    // 画像表示が完了後に呼ばれる
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The base positions are read before the first hit only; later hits move the views.
        if (push_cnt > 0) {
            return;
        }
        // 画像の高さを取得
        height = iv_kakudo.getHeight();
        // Lowers the peg by half its own height as the base that later sinking adds to.
        setPositionY = height / 2;
        iv_kakudo.setTranslationY(setPositionY);
        hanma_x = iv_hanma.getX();
        hanma_y = iv_hanma.getY();
    }

    // Pushがクリックされた時に呼ばれる
    public void push(View v) {
        isKakudoPush = 1;
        float kakudo = iv_kakudo.getRotation();
        // Example: a rotation of 60 gives (90-60)/45 = 0.667, a rotation of 30 also gives 0.667,
        // and 45 gives 1, so the points are symmetric around 45.
        if (kakudo > maxMeter / 2) {//45度を超えた場合
            kakudo_ten = (maxMeter - kakudo) / (maxMeter / 2);
        } else {//45度以下
            kakudo_ten = kakudo / (maxMeter / 2);
        }

        AnimationSet hanma_anim = new AnimationSet(true);
        Animation hanma_anim_rotate = new RotateAnimation(0,-45,
                iv_hanma.getWidth() /2,iv_hanma.getHeight() /2);
        hanma_anim.addAnimation(hanma_anim_rotate);
        hanma_anim.setDuration(100);
        iv_hanma.startAnimation(hanma_anim);

        // Rounds to two decimals on a 0 to 100 scale: 0.66667 becomes 6666.67, then 6667, then
        // 66.67 points.
        float score = kakudo_ten * 10000;
        score = Math.round(score);
        score = score / 100;
        total_kakudo_ten += score;
        push_cnt++;

        // The sink is 0.6 px per point, so a total of 300 moves the peg and hammer 180 px down and
        // left from the recorded base.
        float umaru = (float) (total_kakudo_ten * 0.6);
        iv_kakudo.setTranslationY(setPositionY + umaru);
        iv_kakudo.setTranslationX(-umaru);
        iv_hanma.setX(hanma_x - umaru);
        iv_hanma.setY(hanma_y + umaru);
        // ポコ表示
        iv_poko.setVisibility(View.VISIBLE);
        iv_poko.setX(hanma_x - umaru);
        iv_poko.setY(hanma_y + umaru);
        // Restarts the three-tick countdown that hides the hit image.
        poko_cnt = 0;
        sp.play(m_poko, 1.0f, 1.0f, 0, 0, 1.0f);


        // A hit gives at most 100 points, so five perfect hits reach exactly 500 and still
        // continue. At least six hits are needed to finish.
        if (total_kakudo_ten <= 500) {
            isKakudoPush = 0;
        } else {
            // 打ち込み完了：押した回数からスコアを算出
            score_last = 5 / push_cnt * 10000;
            score_last = Math.round(score_last);
            score_last = score_last / 100;
            ImageView bt_push = (ImageView) findViewById(R.id.push);
            bt_push.setEnabled(false);
            iv_hanma.setVisibility(View.INVISIBLE);
            iv_poko.setVisibility(View.INVISIBLE);
            iv_disp_kakudo.setVisibility(View.INVISIBLE);
            iv_kakudo.setVisibility(View.INVISIBLE);

            // From here the callback stops moving the meter and counts wait_cnt instead.
            isKakudoPush = 2;
        }
    }


    // タイマとカウントの表示
    public void countUpTimer(int kankaku) {
        // Timer(true) runs on a daemon thread. The callback only posts to handler, so every view
        // and field change happens on the creating thread.
        if (timer == null) {
            timer = new Timer(true);
        }
        // Bound to the looper of the calling thread, which is the main thread when this is called
        // from onCreate.
        final Handler handler = new Handler();
        timer.schedule(new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (isKakudoPush == 0) {
                            poko_cnt++;
                            if (poko_cnt == 3) {
                                iv_poko.setVisibility(View.INVISIBLE);
                            }

                            if (isCount == 1) {
                                count += 1;
                                // Reversing at 90 and at 0 makes the meter bounce between about -1
                                // and 90.
                                if (count >= maxMeter) {
                                    isCount = 0;
                                }
                            } else {
                                count -= 1;
                                if (count <= 0) {
                                    isCount = 1;
                                }
                            }

                            // The angle marker is shown only while count is strictly between 40
                            // and 50, near the best angle.
                            if (count < 50 && count > 40) {
                                iv_disp_kakudo.setVisibility(View.VISIBLE);
                            } else {
                                iv_disp_kakudo.setVisibility(View.INVISIBLE);
                            }

                            time_cols++;
                            if (time_cols == 100) {
                                i++;
                                time_cols = 0;
                            }
                            if (i == 60) {
                                m++;
                                i = 0;
                            }
                            if (m == 60) {
                                h++;
                                m = 0;
                            }

                            // Zero-pads each counter to two digits, for example 7 becomes "07".
                            disp_time_cols = String.format("%1$02d", time_cols);
                            disp_h = String.format("%1$02d", h);
                            disp_m = String.format("%1$02d", m);
                            disp_i = String.format("%1$02d", i);

                            iv_kakudo.setRotation(count);

                        } else if (isKakudoPush == 2) {
                            wait_cnt++;
                            // Exactly 50 triggers this once, and the timer is then cancelled, so
                            // the block cannot repeat.
                            if (wait_cnt == 50) {
                                sp.play(m_clear4, 0.5f, 0.5f, 0, 0, 1.0f);
                                comment_box.setVisibility(View.VISIBLE);
                                start_button.setVisibility(View.VISIBLE);
                                tv_score.setVisibility(View.VISIBLE);
                                iv_stage_clear.setVisibility(View.VISIBLE);
                                iv_score.setVisibility(View.VISIBLE);
                                iv_komono.setVisibility(View.VISIBLE);

                                // One fade-in set is shared by all six views. setFillAfter keeps
                                // them opaque after the 500 ms.
                                AnimationSet clear_animation = new AnimationSet(true);
                                Animation fadeIn = new AlphaAnimation(0, 1);
                                clear_animation.addAnimation(fadeIn);
                                clear_animation.setDuration(500);
                                clear_animation.setFillAfter(true);
                                comment_box.startAnimation(clear_animation);
                                start_button.startAnimation(clear_animation);
                                iv_komono.startAnimation(clear_animation);
                                tv_score.startAnimation(clear_animation);
                                iv_stage_clear.startAnimation(clear_animation);
                                iv_score.startAnimation(clear_animation);
                                // Shows the score with the 点 suffix, for example "83.33点".
                                tv_score.setText(score_last + "点");
                                timer.cancel();
                            }
                        }
                    }
                });
            }
        }, kankaku, kankaku);

    }

    public void NextStage(View v) {
        // bgm is set to null after release so that onDestroy skips a second release.
        bgm.stop();
        bgm.pause();
        bgm.release();
        bgm = null;
        // Hands all four stage scores to TotalScore, then finishes this screen.
        Intent intent = new Intent(getApplicationContext(), TotalScore.class);
        intent.putExtra("stage1_score",s1_score);
        intent.putExtra("stage2_score",s2_score);
        intent.putExtra("stage3_score",s3_score);
        intent.putExtra("stage4_score",score_last);

        startActivity(intent);
        finish();
    }

    // Backボタンを無効化
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the back key's down event so that it cannot leave the stage. Other keys pass
        // through.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    //Backボタンが押された時に画面をループ（何も発生しない）
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer may already be null if the home receiver ran.
        if (timer != null) {
            timer.cancel();
        }
        sp.release();
        if (bgm != null) {
            bgm.release();
        }
        unregisterReceiver(homeButtonReceive);
    }


    // BroadcastReceiver を通知先(Receiver)に指定する
    public class HomeButtonReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Homeボタンが押されたとき処理
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            //アプリを完全停止させる
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}

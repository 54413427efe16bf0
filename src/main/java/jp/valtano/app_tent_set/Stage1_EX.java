/*
 * Intro screen for stage 1 that plays the BGM until the player starts: Start opens Stage1 and
 * finishes this activity, whose onDestroy stops and releases its own player. Like Stage1, it kills
 * the process when the close-system-dialogs broadcast arrives.
 */
package jp.valtano.app_tent_set;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

public class Stage1_EX extends Activity {
	MediaPlayer bgm;
	HomeButtonReceive homeButtonReceive = new HomeButtonReceive();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stage1_ex);
		bgm = MediaPlayer.create(this,R.raw.bgm);
		bgm.start();
		registerReceiver(homeButtonReceive, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	/**
	 * Stage1 starts its own BGM in onCreate; this screen's player stops once finish() destroys it.
	 */
	public void Start(View v){
		Intent intent = new Intent(getApplicationContext(), Stage1.class);
		startActivity(intent);
        finish();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		bgm.pause();
		bgm.stop();
		bgm.release();
		unregisterReceiver(homeButtonReceive);
	}
	
	//HOMEボタンを押された時の終了処理
	public class HomeButtonReceive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context,Intent intent){
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}

package jp.valtano.app_tent_set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Title screen. Its two buttons open the stage 1 intro and the how-to page.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	//ゲームスタート
	public void GameStart(View v){
		startActivity(new Intent(getApplicationContext(), Stage1_EX.class));
	}

	//遊び方
	public void HowTo(View v){
		startActivity(new Intent(getApplicationContext(), Howto.class));
	}
}

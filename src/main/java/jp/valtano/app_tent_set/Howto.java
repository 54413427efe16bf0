/*
 * Shows the bundled howto.html page from the app's assets in a WebView when the activity is
 * created.
 */
package jp.valtano.app_tent_set;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Howto extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howto);
		
		WebView web = (WebView)findViewById(R.id.webview_id);
		// A plain WebViewClient makes links load inside this WebView rather than in a browser.
		web.setWebViewClient(new WebViewClient());
		
		//assetフォルダ直下のHTMLファイルを読み込む場合
		web.loadUrl("file:///android_asset/howto.html");  

	}

}

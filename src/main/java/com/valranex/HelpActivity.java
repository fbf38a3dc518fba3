/*
 * Shows a bundled help page in a WebView that can be zoomed by pinching. The Japanese page loads
 * only when the default locale is exactly Japan; every other locale gets the English page. The
 * back key and the toolbar's up arrow both simply close the activity.
 */
package com.valranex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;

import com.matsuemulator.psx.R;

import java.util.Locale;

/**
 * ヘルプを表示するWebViewアクティビティ。
 */
public class HelpActivity extends AppCompatActivity {
    /**
     * ツールバーをセットアップする。
     */
    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.action_help);
        // The up arrow is shown here, so the android.R.id.home case in onOptionsItemSelected can
        // be reached.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /*
     * アクティビティ生成時の処理を行う。
     * <br>ズーム機能を有効化し、ロケール設定に応じて貼り付け文章を切り替えます。
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setupToolbar();
        final WebView webView = findViewById(R.id.webview);
        // Pinch zoom is turned on, while the next line hides the on-screen zoom buttons that would
        // otherwise appear with it.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        Locale locale = Locale.getDefault();
        // Locale.equals compares language, country and variant. So a default locale of plain
        // Japanese with no country, or with any extra variant, also loads the English page.
        if (Locale.JAPAN.equals(locale)) {
            webView.loadUrl("file:///android_asset/html/help/help.html");
        } else {
            webView.loadUrl("file:///android_asset/html/help/help_e.html");
        }
    }

    /**
     * キーボードのキーが押された場合に処理を行う。
     * @param keyCode キーコード
     * @param event   KeyEvent
     * @return 処理の結果
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Returning false after finish() reports the back key as unhandled, so the
            // superclass's own back handling is skipped.
            result = false; // backキーを受け取った場合はsuperメソッドを呼び出さない。
        } else {
            // Every other key goes to super.onKeyDown, so volume and the other default keys work.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * ActionBarのアクションアイテムがクリックされた場合に処理を行う。
     * @param item クリックされたアクションアイテム
     * @return 処理の結果
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:		// ActionBarの戻るボタンを押下時
                // The home item only closes this activity; no result is set and nothing is saved.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}

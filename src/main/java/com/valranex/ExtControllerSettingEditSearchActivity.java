/*
 * Lets the user pick one key on an external controller. A key press from the expected input device
 * ends the activity with an OK result that carries that device's name, the key code and the key
 * code's name. A key press from any other device only shows a warning toast. The expected device
 * comes from the launching intent; when none is given, it becomes whichever device presses a key
 * first.
 */
package com.valranex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.matsuemulator.psx.R;

/**
 * 外部コントローラ設定の検索アクティビティ。
 */
public class ExtControllerSettingEditSearchActivity extends AppCompatActivity {
    /**
     * Id of the input device whose key presses are accepted. -1 means no device is chosen yet, and
     * the first key-down in dispatchKeyEvent replaces it with the id of the device that sent it.
     */
    private int targetDeviceId;

    /**
     * ツールバーをセットアップする。
     */
    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.action_ext_controller_key);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /*
     * 処理するkeyEventを指定して実行します。
     * <br>キーイベントのデバイスが対象デバイスであれば、デバイス名とキーコードを結果として返して終了します。
     * <br>対象デバイスでない場合は注意を促すトーストメッセージを表示します。
     * @param ke 処理対象とするキーイベント
     * @return 処理の結果
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ke) {
        final int action = ke.getAction();
        final int deviceId = ke.getDeviceId();
        // Only ACTION_DOWN is checked. Key-up events go straight to the superclass without being
        // matched against the device.
        if (action == KeyEvent.ACTION_DOWN) {
            if (targetDeviceId == -1) {
                targetDeviceId = deviceId;
            }
            // After the -1 case above has been filled in, this test always passes for the first
            // device that presses a key.
            if (targetDeviceId == deviceId) {
                InputDevice inputDevice = ke.getDevice();
                // getDevice may return null, for example for an event that is not tied to a known
                // device. The fixed label keeps the DEVICE_NAME extra from being null.
                String deviceName = (inputDevice != null) ? inputDevice.getName() : "New device";
                int keyCode = ke.getKeyCode();
                String keyCodeName = KeyEvent.keyCodeToString(keyCode);
                Intent intent = new Intent(getApplicationContext(), ExtControllerSettingEditActivity.class);
                intent.putExtra("DEVICE_NAME", deviceName);
                intent.putExtra("DEVICE_KEY_CODE", keyCode);
                intent.putExtra("DEVICE_KEY_CODE_NAME", keyCodeName);
                // The caller reads the three extras above. It must use the same key strings, since
                // nothing else about the pressed key is returned.
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), R.string.action_ext_controller_search_error_message, Toast.LENGTH_LONG).show();
            }
        }
        // The event is always passed on to the superclass, including after finish() and after the
        // warning toast.
        return super.dispatchKeyEvent(ke);
    }

    /**
     * アクティビティ生成時の処理を行う。
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_controller_add_search);
        setupToolbar();
        // When the caller supplies no DEVICE_ID, the -1 default lets the first device that presses
        // a key be accepted.
        targetDeviceId = getIntent().getIntExtra("DEVICE_ID", -1);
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

/*
 * Lets the user drag and resize the on-screen control buttons and the emulator screen, then save
 * their positions for the current orientation. onCreate fixes the orientation from the intent
 * data, builds a translucent placeholder for the screen and decides which buttons take part. Each
 * time the window gains focus, it measures the area, places the screen by the chosen aspect ratio
 * and places the buttons from their saved mappings. onTouch moves the touched view or resizes the
 * last touched button through the zoom handle. saveLayout writes every visible button and the
 * screen to SaveDataManager.
 */
package com.valranex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valranex.input.ButtonBounds;
import com.valranex.input.InputKey;
import com.valranex.input.Orientation;
import com.valranex.input2.ButtonLayout;
import com.valranex.util.EmuUtils;
import com.matsuemulator.psx.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * レイアウト設定画面のアクティビティ。
 */
public class LayoutAdjustActivity extends AppCompatActivity implements View.OnTouchListener {
    /**
     * These key strings are the decimal forms of the integer ids put into visibleButtonIds.
     * layoutButtons and saveLayout turn those ids into keys with String.valueOf, so each constant
     * must stay equal to the matching integer's string form.
     */
    private static final String BUTTON_A = String.valueOf(0);
    private static final String BUTTON_B = String.valueOf(1);
    private static final String BUTTON_C = String.valueOf(24);
    private static final String BUTTON_START = String.valueOf(2);
    private static final String BUTTON_SELECT = String.valueOf(3);
    private static final String BUTTON_X = String.valueOf(12);
    private static final String BUTTON_Y = String.valueOf(13);
    private static final String BUTTON_Z = String.valueOf(25);
    private static final String BUTTON_L1 = String.valueOf(14);
    private static final String BUTTON_R1 = String.valueOf(15);
    private static final String BUTTON_L2 = String.valueOf(26);
    private static final String BUTTON_R2 = String.valueOf(27);
    private static final String BUTTON_CROSSKEY1 = String.valueOf(16);
    private static final String BUTTON_CROSSKEY2 = String.valueOf(17);
    private final String logTag = LayoutAdjustActivity.class.getSimpleName();        // ログ出力用タグ
    /**
     * Maps a button key to Rect(0, 0, width, height), holding each visible button's size as it was
     * first measured on window focus. It stays null until that first capture, and
     * onWindowFocusChanged treats null as "not captured yet".
     */
    private HashMap buttonRects;
    /**
     * Maps the key of every one of the fourteen buttons, hidden ones included, to its view.
     * selectButton and onCreate cast each entry to View, so every key must be present.
     */
    private HashMap buttonViews;
    /**
     * Integer ids of the buttons that are laid out and saved. Buttons not in this list stay
     * invisible and get no bounds written by saveLayout.
     */
    private ArrayList<Integer> visibleButtonIds;
    /**
     * The button touched most recently, which the zoom handle resizes. Touches on the screen
     * placeholder or on the zoom handle itself do not change it.
     */
    private View draggedView;
    private ImageButton zoomButton;
    /**
     * Raw screen coordinates of the previous touch event, whatever view it touched. Each
     * ACTION_MOVE therefore moves a view only by the distance since the last event.
     */
    private int lastRawX;
    private int lastRawY;
    /**
     * The engine's maximum output size. It sets the aspect ratio of the "normal" screen sizing and
     * the placeholder's initial size.
     */
    private int emuWidth;
    private int emuHeight;
    /**
     * Size of the adjustable area with the system bars that will be hidden added back. It is the
     * limit for clamping drags and the reference size for screen and button sizing.
     */
    private int areaWidth;
    private int areaHeight;
    private SaveDataManager saveDataManager;
    View screenView;
    /**
     * Set to true by any touch and by resetLayout; nothing in this class reads it.
     */
    boolean layoutChanged;

    /**
     * ツールバーをセットアップする。
     */
    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            final ColorDrawable drawableToolbar = new ColorDrawable(Color.parseColor("#000000"));
            // An alpha of 64 out of 255 gives a mostly see-through black bar, so the layout behind
            // it stays visible while the bar is shown.
            drawableToolbar.setAlpha(64);
            toolbar.setBackgroundDrawable(drawableToolbar);
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.settings_layout);
                actionBar.setDisplayHomeAsUpEnabled(false);
                // The bar starts hidden; onKeyDown's back-key handling toggles it to reach the
                // menu.
                actionBar.hide();
            }
        }
    }

    /**
     * ズームボタンの表示状態を更新する。
     * <br>ズームボタンの描画位置を対象ビューの右上に設定します。
     * <br>ズームボタンを表示/非表示にします。
     * @param targetView  対象ビュー
     * @param buttonShown ボタンを表示するかどうか
     */
    private void updateZoomButton(final View targetView, final boolean buttonShown) {
        if (buttonShown) {
            // Puts the handle just outside the target's top-right corner: its left edge at the
            // target's right edge and its bottom edge at the target's top. For example, a target
            // with right 300 and top 200 and a 48x48 handle gives the rectangle (300, 152, 348,
            // 200).
            int left = targetView.getRight();
            int top = targetView.getTop() - zoomButton.getHeight();
            int right = left + zoomButton.getWidth();
            int bottom = top + zoomButton.getHeight();
            zoomButton.layout(left, top, right, bottom);
            zoomButton.setVisibility(ImageButton.VISIBLE);
            zoomButton.invalidate();
        } else {
            zoomButton.setVisibility(ImageButton.INVISIBLE);
        }
    }

    /**
     * ツールバーの表示状態を切替える。
     */
    private void toggleActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!actionBar.isShowing()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * レイアウト調整用ボタンを選択状態にする。
     * <br>すべてのボタンの選択状態を解除した後、引数のボタンだけ選択状態にします。
     * <br>または、引数のボタンの選択状態だけを解除します。
     * @param targetButton   対象ボタン
     * @param buttonSelected 対象ボタンを選択状態にするかどうか
     */
    private void selectButton(final View targetButton, boolean buttonSelected) {
        // Clears the selection on all fourteen buttons and on the screen before selecting the
        // target, so at most one of these fifteen views shows as selected.
        if (buttonSelected) {
            ((View) buttonViews.get(BUTTON_A)).setSelected(false);
            ((View) buttonViews.get(BUTTON_B)).setSelected(false);
            ((View) buttonViews.get(BUTTON_C)).setSelected(false);
            ((View) buttonViews.get(BUTTON_START)).setSelected(false);
            ((View) buttonViews.get(BUTTON_SELECT)).setSelected(false);
            ((View) buttonViews.get(BUTTON_X)).setSelected(false);
            ((View) buttonViews.get(BUTTON_Y)).setSelected(false);
            ((View) buttonViews.get(BUTTON_Z)).setSelected(false);
            ((View) buttonViews.get(BUTTON_L1)).setSelected(false);
            ((View) buttonViews.get(BUTTON_R1)).setSelected(false);
            ((View) buttonViews.get(BUTTON_L2)).setSelected(false);
            ((View) buttonViews.get(BUTTON_R2)).setSelected(false);
            ((View) buttonViews.get(BUTTON_CROSSKEY1)).setSelected(false);
            ((View) buttonViews.get(BUTTON_CROSSKEY2)).setSelected(false);
            screenView.setSelected(false);
            targetButton.setSelected(true);
        } else {
            targetButton.setSelected(false);
        }
    }

    /* 画面表示要素の初期化 */

    /**
     * エミュレーションビューを初期化する。
     */
    private void initEmuView() {
        // The engine must be initialised before its maximum width and height are read.
        EmuEngine.init();
        emuWidth = EmuEngine.getMaxWidth();
        emuHeight = EmuEngine.getMaxHeight();
        Log.d(logTag, "Emu bitmap: width = " + emuWidth + ", height = " + emuHeight);
        TextView textView = new TextView(this);
        textView.setWidth(emuWidth);
        textView.setHeight(emuHeight);
        textView.setOnTouchListener(this);
        // A half-transparent cyan block stands in for the emulator output while the layout is
        // edited. It shares this activity's touch listener, so onTouch can recognise it as
        // screenView.
        textView.setAlpha(0.5f);
        textView.setBackgroundColor(0xFF00FFFF);
        screenView = textView;
        FrameLayout frameLayout = findViewById(R.id.frame_layout_top);
        if (frameLayout != null) {
            // Index 0 puts the placeholder first among the frame layout's children, so views added
            // later, such as the buttons, are drawn over it.
            frameLayout.addView(screenView, 0, new ViewGroup.LayoutParams(emuWidth, emuHeight));
        }
    }

    /**
     * エミュレーション画面のレイアウトを行う。
     * <br>画面設定値を取得し、実画面幅/実画面高さに対する実際の描画範囲を計算します。
     * その後、計算結果を基にレイアウトに適用し、レイアウトリスナをセットします。
     */
    private void layoutScreen() {
        int layoutLeft = 0;
        int layoutTop = 0;
        int layoutRight;
        int layoutBottom;
        int scaleWidth;
        int scaleHeight;
        // 保存済みの画面位置
        ButtonBounds bounds = saveDataManager.loadButtonBounds(InputKey.MAIN_SCREEN, getOrientation());
        // 画面比率の設定値
        SharedPreferences dfPref = PreferenceManager.getDefaultSharedPreferences(this);
        // An unknown stored value falls to the default case, which sizes the screen exactly like
        // "normal".
        String screenRatio = dfPref.getString("list_settings_layout_screen_ratio_key", "normal");
        switch (screenRatio) {
            case "normal":
                int screenWidth = emuWidth;
                int screenHeight = emuHeight;
                // Fills the shorter side and keeps the engine's ratio. Example with a 640x480
                // engine: a 1080x1920 portrait area gives 1080x810, and a 1920x1080 landscape area
                // gives 1440x1080.
                if (areaHeight > areaWidth) {
                    scaleHeight = areaWidth * screenHeight / screenWidth;
                    scaleWidth = areaWidth;
                } else {
                    scaleHeight = areaHeight;
                    scaleWidth = areaHeight * screenWidth / screenHeight;
                }
                // These clamps keep the screen inside the area when the ratio would overflow it,
                // for example a very narrow landscape area.
                if (scaleHeight > areaHeight) {
                    scaleHeight = areaHeight;
                }
                if (scaleWidth > areaWidth) {
                    scaleWidth = areaWidth;
                }
                // In portrait the screen sits at the top-left corner. In landscape it is centred:
                // in the 1440x1080 example, left = (1920 - 1440) / 2 = 240 and top = 0.
                if (areaHeight > areaWidth) {
                    layoutLeft = 0;
                    layoutTop = 0;
                } else {
                    layoutLeft = (areaWidth - scaleWidth) / 2;
                    layoutTop = (areaHeight - scaleHeight) / 2;
                }
                break;
            // Same steps as "normal" but with a fixed 16:9 ratio. A 1920x1080 landscape area gives
            // 1920x1080 at (0, 0), and a 1080x1920 portrait area gives 1080x607 at the top.
            case "wide":        // 400:225
                if (areaHeight > areaWidth) {
                    scaleHeight = areaWidth * 9 / 16;
                    scaleWidth = areaWidth;
                } else {
                    scaleHeight = areaHeight;
                    scaleWidth = areaHeight * 16 / 9;
                }
                if (scaleHeight > areaHeight) {
                    scaleHeight = areaHeight;
                }
                if (scaleWidth > areaWidth) {
                    scaleWidth = areaWidth;
                }
                if (areaHeight > areaWidth) {
                    layoutLeft = 0;
                    layoutTop = 0;
                } else {
                    layoutLeft = (areaWidth - scaleWidth) / 2;
                    layoutTop = (areaHeight - scaleHeight) / 2;
                }
                break;
            // Stretches the screen over the whole area and ignores the aspect ratio.
            case "full":        // 全画面表示
                scaleHeight = areaHeight;
                scaleWidth = areaWidth;
                layoutLeft = 0;
                layoutTop = 0;
                break;
            default:        // default and 既定の比率("normal")
                screenWidth = emuWidth;
                screenHeight = emuHeight;
                if (areaHeight > areaWidth) {
                    scaleHeight = areaWidth * screenHeight / screenWidth;
                    scaleWidth = areaWidth;
                } else {
                    scaleHeight = areaHeight;
                    scaleWidth = areaHeight * screenWidth / screenHeight;
                }
                if (scaleHeight > areaHeight) {
                    scaleHeight = areaHeight;
                }
                if (scaleWidth > areaWidth) {
                    scaleWidth = areaWidth;
                }
                if (areaHeight > areaWidth) {
                    layoutLeft = 0;
                    layoutTop = 0;
                } else {
                    layoutLeft = (areaWidth - scaleWidth) / 2;
                    layoutTop = (areaHeight - scaleHeight) / 2;
                }
                break;
        }
        // A saved position counts only when all four saved edges are non-negative. Even then only
        // its left and top are used; the width and height always come from the ratio computed
        // above.
        if (bounds.left >= 0 && bounds.top >= 0 && bounds.right >= 0 && bounds.bottom >= 0) {
            layoutLeft = bounds.left;
            layoutTop = bounds.top;
        }
        layoutRight = layoutLeft + scaleWidth;
        layoutBottom = layoutTop + scaleHeight;
        screenView.layout(layoutLeft, layoutTop, layoutRight, layoutBottom);
        // The listener receives the bounds computed here, the same values just applied to
        // screenView.
        screenView.addOnLayoutChangeListener(new LayoutChangeListener(this, layoutLeft, layoutTop, layoutRight, layoutBottom));
    }

    /**
     * 操作ボタンのレイアウトを行う。
     * <br>レイアウト調整値を取得し、指定のレイアウトに切り替えます。
     */
    private void layoutButtons() {
        // Only ids in visibleButtonIds are placed; hidden buttons keep the positions given by the
        // XML layout.
        for (int pos = 0; pos < visibleButtonIds.size(); pos++) {
            int id = visibleButtonIds.get(pos);
            View buttonView = (View) buttonViews.get(String.valueOf(id));
            ButtonLayout layout = new ButtonLayout(this, id);
            // The size passed in is the one captured in buttonRects, not the view's current size.
            // This reads buttonRects, so it can only run after onWindowFocusChanged has filled it.
            layout.setSize(((Rect) buttonRects.get(String.valueOf(id))).width(), ((Rect) buttonRects.get(String.valueOf(id))).height(), areaWidth, areaHeight);
            ButtonBounds bounds = layout.getMapping();
            // Whether a button is shown now comes from its saved mapping, so a button can be
            // hidden here even though it is in visibleButtonIds.
            buttonView.setVisibility(bounds.visible ? View.VISIBLE : View.INVISIBLE);
            buttonView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            buttonView.addOnLayoutChangeListener(new ViewLayoutListener(this, buttonView, bounds));
        }
    }

    /**
     * エミュレーション領域のサイズを計算する。
     * <br>非表示にするシステムバーの分を加算します。
     */
    private void computeAreaSize() {
        int statusBarHeight = 0;
        int navigationBarHeight = 0;
        int resourceId;
        SharedPreferences dfPref = PreferenceManager.getDefaultSharedPreferences(this);
        String systemBar = dfPref.getString("list_layout_system_bar_key", "all_hide");
        // With "all_show" both bars are shown; with "status_hide" only the navigation bar is
        // shown; any other value, including the default "all_hide", hides both.
        // applyFullscreenFlags applies the same three cases.
        Boolean taskShow = systemBar.equals("all_show");
        Boolean naviShow = systemBar.equals("all_show") || systemBar.equals("status_hide");

        RelativeLayout layout = findViewById(R.id.layout_adjust_area);
        // This is the size measured before the bars are hidden, which is why the hidden bar
        // heights are added below.
        areaWidth = layout.getWidth();
        areaHeight = layout.getHeight();
        Log.d(logTag, "contents mActAreaWidth = " + areaWidth + ", contents mActAreaHeight = " + areaHeight);

        // ステータスバーの高さ
        resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system resource does not exist, and that bar's height
        // then stays 0.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        Log.d(logTag, "statusBarHeight = " + statusBarHeight);
        // ナビゲーションバーの高さ
        resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        Log.d(logTag, "navigationBarHeight = " + navigationBarHeight);
        // 実サイズの計算
        if (!taskShow) {
            areaHeight += statusBarHeight;
        }
        if (!naviShow) {
            // The navigation bar's thickness is added to the height when the bar lies at the
            // bottom and to the width when it lies at the side. Example: a 1080x1794 portrait area
            // with a 63 px status bar and a 126 px navigation bar, both hidden, becomes 1080x1983.
            if (EmuUtils.isNavigationBarAtBottom(this)) {
                areaHeight += navigationBarHeight;
            } else {
                areaWidth += navigationBarHeight;
            }
        }
        Log.d(logTag, "real mActAreaWidth = " + areaWidth + ", real mActAreaHeight = " + areaHeight);
    }

    /* アクティビティイベント */

    /**
     * アクティビティ生成時の処理を行う。
     * <br>画面の向きを設定して、描画要素の初期化を行います。
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_adjust);
        Intent intent = getIntent();
        String orientation = intent.getDataString();
        // Any data string other than "portrait" locks the activity to landscape.
        if (orientation.equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setupToolbar();
        // saveDataManager must exist before the window gains focus, because layoutScreen and
        // layoutButtons read saved bounds from it.
        saveDataManager = new SaveDataManager(this);
        initEmuView();
        layoutChanged = false;
        zoomButton = findViewById(R.id.ib_button_for_zoom);
        if (zoomButton != null) {
            zoomButton.setVisibility(ImageButton.INVISIBLE);
            zoomButton.setOnTouchListener(this);
        }
        // Left null on purpose so the first onWindowFocusChanged measures the button sizes.
        buttonRects = null;
        buttonViews = new HashMap();
        buttonViews.put(BUTTON_A, findViewById(R.id.ib_gbc_input_a));
        buttonViews.put(BUTTON_B, findViewById(R.id.ib_gbc_input_b));
        buttonViews.put(BUTTON_C, findViewById(R.id.ib_gbc_input_c));
        buttonViews.put(BUTTON_START, findViewById(R.id.ib_gbc_input_start));
        buttonViews.put(BUTTON_SELECT, findViewById(R.id.ib_gbc_input_select));
        buttonViews.put(BUTTON_X, findViewById(R.id.ib_gbc_input_x));
        buttonViews.put(BUTTON_Y, findViewById(R.id.ib_gbc_input_y));
        buttonViews.put(BUTTON_Z, findViewById(R.id.ib_gbc_input_z));
        buttonViews.put(BUTTON_L1, findViewById(R.id.ib_gbc_input_l));
        buttonViews.put(BUTTON_R1, findViewById(R.id.ib_gbc_input_r));
        buttonViews.put(BUTTON_L2, findViewById(R.id.ib_gbc_input_l2));
        buttonViews.put(BUTTON_R2, findViewById(R.id.ib_gbc_input_r2));
        buttonViews.put(BUTTON_CROSSKEY1, findViewById(R.id.input_btn_cross_key1));
        buttonViews.put(BUTTON_CROSSKEY2, findViewById(R.id.input_btn_cross_key2));
        // Ids 0, 1, 2 and 16 always take part; the checks below add the rest.
        visibleButtonIds = new ArrayList();
        visibleButtonIds.add(0);
        visibleButtonIds.add(1);
        visibleButtonIds.add(2);
        visibleButtonIds.add(16);

        ((View) buttonViews.get(BUTTON_A)).setOnTouchListener(this);
        ((View) buttonViews.get(BUTTON_B)).setOnTouchListener(this);
        ((View) buttonViews.get(BUTTON_C)).setOnTouchListener(this);
        ((View) buttonViews.get(BUTTON_START)).setOnTouchListener(this);
        ((View) buttonViews.get(BUTTON_SELECT)).setOnTouchListener(this);
        ((View) buttonViews.get(BUTTON_X)).setOnTouchListener(this);
        ((View) buttonViews.get(BUTTON_Y)).setOnTouchListener(this);
        ((View) buttonViews.get(BUTTON_Z)).setOnTouchListener(this);
        ((View) buttonViews.get(BUTTON_L1)).setOnTouchListener(this);
        ((View) buttonViews.get(BUTTON_R1)).setOnTouchListener(this);
        ((View) buttonViews.get(BUTTON_L2)).setOnTouchListener(this);
        ((View) buttonViews.get(BUTTON_R2)).setOnTouchListener(this);
        ((View) buttonViews.get(BUTTON_CROSSKEY1)).setOnTouchListener(this);
        ((View) buttonViews.get(BUTTON_CROSSKEY2)).setOnTouchListener(this);
        // レイアウト対象ボタンの非表示化
        if (!"PSX".equals("WSC")) {
            ((View) buttonViews.get(BUTTON_CROSSKEY2)).setVisibility(View.INVISIBLE);
            // The compared strings are constants, so every branch below is fixed. This adds 3,
            // then 12 and 13, 14 and 15, and 26 and 27, while ids 17, 24 and 25 stay hidden and
            // are never laid out or saved.
            visibleButtonIds.add(3);
        } else {
            ((View) buttonViews.get(BUTTON_SELECT)).setVisibility(View.INVISIBLE);
            visibleButtonIds.add(17);
        }
        if (!"PSX".equals("SNES") && !"PSX".equals("MD") && !"PSX".equals("PSX")) {
            ((View) buttonViews.get(BUTTON_X)).setVisibility(View.INVISIBLE);
            ((View) buttonViews.get(BUTTON_Y)).setVisibility(View.INVISIBLE);
        } else {
            visibleButtonIds.add(12);
            visibleButtonIds.add(13);
        }
        if (!"PSX".equals("SNES") && !"PSX".equals("GBA") && !"PSX".equals("PSX")) {
            ((View) buttonViews.get(BUTTON_L1)).setVisibility(View.INVISIBLE);
            ((View) buttonViews.get(BUTTON_R1)).setVisibility(View.INVISIBLE);
        } else {
            visibleButtonIds.add(14);
            visibleButtonIds.add(15);
        }
        if (!"PSX".equals("MD")) {
            ((View) buttonViews.get(BUTTON_C)).setVisibility(View.INVISIBLE);
            ((View) buttonViews.get(BUTTON_Z)).setVisibility(View.INVISIBLE);
        } else {
            visibleButtonIds.add(24);
            visibleButtonIds.add(25);
        }
        if (!"PSX".equals("PSX")) {
            ((View) buttonViews.get(BUTTON_L2)).setVisibility(View.INVISIBLE);
            ((View) buttonViews.get(BUTTON_R2)).setVisibility(View.INVISIBLE);
        } else {
            visibleButtonIds.add(26);
            visibleButtonIds.add(27);
        }
    }

    /**
     * オプションメニューの生成を行う。
     * @param menu オプションメニュー
     * @return 処理の結果
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_layout_adjust, menu);
        return true;
    }

    /**
     * キーボードのキーが押された場合に処理を行う。
     * @param keyCode キーコード
     * @param event   KeyEvent
     * @return 処理の結果
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back only shows or hides the toolbar; the activity is closed only through the menu's
            // save or exit items.
            toggleActionBar();
            result = false;     // backキーを受け取った場合はsuperメソッドを呼び出さない。
        } else {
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
        switch (item.getItemId()) {
            case R.id.action_reset: // リセット
                resetLayout();
                break;
            case R.id.action_finish_with_save: // 保存して終了
                // The layout is saved before finish() so the values are read from the views while
                // they are still laid out.
                saveLayout();
                finish();
                break;
            case R.id.action_finish_without_save: // 保存せずに終了
                finish();
                break;
            default:
                break;
        }
        // The superclass is called for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * レイアウトの保存を行う。
     * <br>現在のレイアウト設定を画面姿勢ごとに保存します。
     */
    private void saveLayout() {
        // Turns each key string into the InputKey that saveLayout stores under. Both cross-key
        // entries are listed, even though only one of them is ever in visibleButtonIds.
        HashMap<String, InputKey> keyMap = new HashMap<String, InputKey>() {{
            put(BUTTON_A, InputKey.INPUT_A);
            put(BUTTON_B, InputKey.INPUT_B);
            put(BUTTON_C, InputKey.INPUT_C);
            put(BUTTON_START, InputKey.INPUT_START);
            put(BUTTON_SELECT, InputKey.INPUT_SELECT);
            put(BUTTON_X, InputKey.INPUT_X);
            put(BUTTON_Y, InputKey.INPUT_Y);
            put(BUTTON_Z, InputKey.INPUT_Z);
            put(BUTTON_L1, InputKey.INPUT_L);
            put(BUTTON_R1, InputKey.INPUT_R);
            put(BUTTON_L2, InputKey.INPUT_L2);
            put(BUTTON_R2, InputKey.INPUT_R2);
            put(BUTTON_CROSSKEY1, InputKey.INPUT_ARROW_KEY);
            put(BUTTON_CROSSKEY2, InputKey.INPUT_ARROW_KEY_Y);
        }};
        // 操作ボタン
        for (int pos = 0; pos < visibleButtonIds.size(); pos++) {
            // Each visible button is stored with its visibility, the area height, its current
            // edges and its horizontal scale. After the loop, the screen placeholder is stored the
            // same way under MAIN_SCREEN.
            String id = String.valueOf(visibleButtonIds.get(pos));
            InputKey inputKey = keyMap.get(id);
            View buttonView = (View) buttonViews.get(id);
            saveDataManager.saveButtonBounds(inputKey,
                    getOrientation(),
                    buttonView.getVisibility() == View.VISIBLE,
                    areaHeight,
                    buttonView.getLeft(),
                    buttonView.getTop(),
                    buttonView.getRight(),
                    buttonView.getBottom(),
                    buttonView.getScaleX());
        }
        // 画面
        saveDataManager.saveButtonBounds(InputKey.MAIN_SCREEN,
                getOrientation(),
                screenView.getVisibility() == View.VISIBLE,
                areaHeight,
                screenView.getLeft(),
                screenView.getTop(),
                screenView.getRight(),
                screenView.getBottom(),
                screenView.getScaleX());
    }

    /**
     * レイアウトのリセットを行う。
     */
    private void resetLayout() {
        // Saved layouts are cleared first, so the screen falls back to its computed centred
        // position and the buttons to their default mappings.
        saveDataManager.clearButtonBounds();
        layoutChanged = true;
        layoutScreen();
        layoutButtons();
    }

    /**
     * 画面表示モードの取得を行う。
     * @return Orientation enum
     */
    private Orientation getOrientation() {
        Orientation orientation;
        Configuration config = getResources().getConfiguration();
        // Any orientation other than landscape, including an undefined one, is treated as
        // portrait, both for loading and for saving.
        switch (config.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = Orientation.LANDSCAPE;
                break;
            default:
                orientation = Orientation.PORTRAIT;
                break;
        }
        return orientation;
    }

    /**
     * タッチイベントを処理する。
     * <br>操作ボタンがタッチされた場合:ボタンを選択状態にしてズームボタンを表示した後、パラメータをビューへ反映します。
     * <br>画面がタッチされた場合:画面を選択状態にしてズームボタンを非表示にした後、パラメータをビューへ反映します。
     * <br>ズームボタンがタッチされた場合:パラメータをビューへ反映します。
     * @param view      対象ビュー
     * @param motionEvent MotionEvent
     * @return 処理の結果
     */
    @SuppressWarnings("all")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Raw coordinates are used because the touched view moves during the drag; coordinates
        // relative to that view would shift along with it.
        int rawX = (int) motionEvent.getRawX();
        int rawY = (int) motionEvent.getRawY();

        layoutChanged = true;
        // The handle resizes draggedView, the last button touched. It is only shown after a button
        // has been touched, so draggedView is set by the time it can be dragged.
        if (view.getId() == zoomButton.getId()) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    int diffX = rawX - lastRawX;
                    int left = draggedView.getLeft();
                    int top = draggedView.getTop();
                    int right = left + draggedView.getWidth();
                    int bottom = top + draggedView.getHeight();
                    right += diffX;
                    // Both right and bottom grow by the horizontal movement alone, so the button
                    // stays square-proportioned while its top-left corner stays put. For example,
                    // dragging 20 px right turns a 100x100 button into 120x120.
                    bottom += diffX;        // 横方向の移動量で幅と高さを同じだけ変える
                    Boolean isOut = false;
                    if (left < 0 || top < 0) {
                        isOut = true;
                    }
                    // The whole step is dropped if the new edges reach or pass the area. Left and
                    // top do not change here, so they only fail when the button is already outside
                    // the area.
                    if (right >= areaWidth || bottom >= areaHeight) {
                        isOut = true;
                    }
                    if (!isOut) {
                        draggedView.layout(left, top, right, bottom);
                        draggedView.invalidate();
                        updateZoomButton(draggedView, true);
                    }
                    break;
                }
            }
        } else if (view == screenView) {    // 画面サイズ調整
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    selectButton(screenView, true);
                    updateZoomButton(screenView, false);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int left = screenView.getLeft();
                    int top = screenView.getTop();
                    left = left + (rawX - lastRawX);
                    top = top + (rawY - lastRawY);
                    int right = left + screenView.getWidth();
                    int bottom = top + screenView.getHeight();
                    // Clamping keeps the size and slides the screen back inside. For example, with
                    // top 10 and an upward move of 30, top would be -20, so it becomes 0 and
                    // bottom becomes the screen height.
                    if (top < 0) {
                        top = 0;
                        bottom = top + screenView.getHeight();
                    }
                    if (bottom > areaHeight) {
                        bottom = areaHeight;
                        top = bottom - screenView.getHeight();
                    }
                    if (left < 0) {
                        left = 0;
                        right = left + screenView.getWidth();
                    }
                    if (right > areaWidth) {
                        right = areaWidth;
                        left = right - screenView.getWidth();
                    }
                    screenView.layout(left, top, right, bottom);
                    break;
                }
                default:
                    // 何もしない
                    break;
            }
        } else {
            switch (motionEvent.getAction()) {  // ボタンサイズ調整
                case MotionEvent.ACTION_DOWN: {
                    selectButton(view, true);
                    updateZoomButton(view, true);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Buttons are moved by the same delta without any clamping, so they can be
                    // dragged partly or fully outside the area.
                    int left = view.getLeft();
                    int top = view.getTop();
                    left = left + (rawX - lastRawX);
                    top = top + (rawY - lastRawY);
                    int right = left + view.getWidth();
                    int bottom = top + view.getHeight();
                    view.layout(left, top, right, bottom);
                    updateZoomButton(view, true);
                    break;
                }
                default:
                    // 何もしない
                    break;
            }
            // Every event on a button, down or move, records it as the target of the zoom handle.
            draggedView = view;
        }
        // Always updated, including on ACTION_DOWN, so the first move of a new touch measures from
        // the point where the finger went down.
        lastRawX = rawX;
        lastRawY = rawY;
        // Every event is consumed, so the touched views never get their own click handling.
        return true;
    }

    /* アクティビティイベント */

    /**
     * ウィンドウフォーカスの変更時処理を行う。
     * <br>フォーカスを得た時点でサイズの取得とレイアウトを行います。
     * @param hasFocus フォーカスを持つかどうか
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Log.d(logTag, "start onWindowFocusChanged()");

            // ボタンサイズの保存
            if (buttonRects == null) {
                // Sizes are captured only once, on the first focus gain, so later resizes made
                // with the zoom handle never change the reference size given to ButtonLayout.
                buttonRects = new HashMap();
                for (int pos = 0; pos < visibleButtonIds.size(); pos++) {
                    int id = visibleButtonIds.get(pos);
                    View buttonView = (View) buttonViews.get(String.valueOf(id));
                    Rect rect = new Rect();
                    rect.set(0, 0, buttonView.getWidth(), buttonView.getHeight());
                    buttonRects.put(String.valueOf(id), rect);
                }
            }
            // The area must be measured before the screen and buttons are sized from it. The
            // fullscreen flags are applied last, after measurement, so the area size is taken
            // first and the hidden bar heights added back in computeAreaSize.
            computeAreaSize();
            layoutScreen();
            layoutButtons();
            applyFullscreenFlags(this);
        }
    }

    /**
     * 全画面表示フラグを設定する。
     * <br>The game screen (SecondActivity) applies the same flags.
     */
    static void applyFullscreenFlags(Activity activity) {
        int fullscreenFlags = 0;
        SharedPreferences dfPref = PreferenceManager.getDefaultSharedPreferences(activity);
        String systemBar = dfPref.getString("list_layout_system_bar_key", "all_hide");
        Boolean taskHide = !systemBar.equals("all_show");
        // These conditions are the inverse of taskShow and naviShow in computeAreaSize, so the
        // bars that are hidden are exactly the ones whose heights were added to the area.
        Boolean naviHide = !systemBar.equals("all_show") && !systemBar.equals("status_hide");
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        if (taskHide) {
            fullscreenFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            fullscreenFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (naviHide) {
            fullscreenFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Stable layout and sticky immersive mode are always requested. Bars that were swiped back
        // in therefore hide again by themselves without moving the layout.
        decorView.setSystemUiVisibility(
                fullscreenFlags
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }
}

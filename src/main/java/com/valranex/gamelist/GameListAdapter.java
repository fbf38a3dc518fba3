/*
 * Binds the emulator's game list to a RecyclerView, one MediaItem per row, in a list or card
 * layout chosen from preferences, and handles what the user does with a row. Click listeners
 * created in onBindViewHolder write the tapped row into selectedPosition before calling
 * launchGame, showBiosError or showContextMenu. handleMenuItem, loadStateThumbnail and the delete
 * helpers then act on that position. Box art comes from disk through SaveDataManager or, on
 * request, from ImageSearchThread, which calls back into downloadBitmap.
 */
package com.valranex.gamelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.valranex.SaveDataManager;
import com.valranex.SaveDataType;
import com.valranex.SecondActivity;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.google.android.gms.ads.AdRequest;
import com.matsuemulator.psx.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdNativeViewBinder;

//RecyclerViewにデータを表示するためのアダプタ
//マルチレイアウト対応

public class GameListAdapter extends RecyclerView.Adapter implements SectionTitleProvider {

    /**
     * Half of this value, 5, is how many loads loadNendAd sends to the first ad client before
     * switching to the second.
     */
    private static final int MAX_NATIVE_ADS = 10;
    private static final String MEDIATION_ADMOB = "ADMOB";

    private final String logTag = "RecyclerViewAdapter";
    /**
     * Layout style read once in the constructor: "simple_list" selects the list layout and the
     * small ad, and any other value selects the card layout.
     */
    private String viewType;
    Context context;
    SaveDataManager saveDataManager;
    /**
     * The caller's own list, not a copy, so a removal in handleMenuItem also changes the caller's
     * list; every element must be a MediaItem for the casts in this class.
     */
    List items;
    private LayoutInflater inflater;
    /**
     * Same object as context; the constructor's cast requires the context to be an Activity,
     * because the game and BIOS screens are started for a result from it.
     */
    Activity activity;
    private boolean showBoxArt = false;

    /**
     * Row last tapped, written by GameClickListener and PositionClickListener and read by the
     * menu, thumbnail and delete code; it is not adjusted when a row is removed.
     */
    int selectedPosition;

    /**
     * Request code for SecondActivity in launchGame, distinct from the 1 that
     * BiosSetupClickListener uses.
     */
    private final int requestCode = 123;

    private final int maxCount = 10;
    private NendAdNativeClient[] nendAdClients;
    private int adCounter;
    private NendAdNativeViewBinder nendViewBinder;

    public GameListAdapter(Context context, List items) {
        this.context = context;
        this.activity = (Activity) context;
        this.inflater = LayoutInflater.from(context);
        this.saveDataManager = new SaveDataManager(this.context);
        this.items = items;

        //添付画像表示のon/offの設定値を取得
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The box-art flag and the view type are read only here, so a changed preference takes
        // effect only once a new adapter is built.
        this.showBoxArt = preferences.getBoolean("settings_display_show_box_art", false);
        viewType = getViewType();
    }

    //表示形式（リスト/カード）の設定値を取得
    private String getViewType() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("key_settings_display_view_type", "simple_list");
    }

    //アイテムの数を返すメソッド
    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        //4は広告の表示タイプ
        if (getItemViewType(position) == 4) {
            if (MEDIATION_ADMOB.equals("ADMOB")) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("38E68A27C30C76F3B5387D53C21C484F")
                        .addTestDevice("E1A12EA58B9528286B581C1DF5681F95")
                        .build();

                /* Loads an ad. */
                ((AdViewHolder) holder).adView.loadAd(adRequest);


            } else if (MEDIATION_ADMOB.equals("NEND")) {
                loadNendAd(holder, position);
            }

        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // This branch is reached for every row, since getItemViewType never returns 4.
            MediaItem item = (MediaItem) items.get(position);
            String title = item.getTitle();
            Bitmap thumbNail = item.getThumbnail();

            itemHolder.titleView.setText(title);

            ImageView box = (ImageView) itemHolder.cardView.findViewById(R.id.cardArticleImage);
            // The item's own thumbnail is set on every bind, so a recycled holder drops the
            // previous row's image; box art found on disk then replaces it.
            box.setImageBitmap(thumbNail);

            if (showBoxArt) {

                // findBoxArt returns null when no file exists for this title, which leaves the
                // thumbnail in place.
                String boxartPath = saveDataManager.findBoxArt(title);

                //boxartファイルの存在をチェック
                // exsist
                if (boxartPath != null) {
                    try {

                        FileInputStream fis = new FileInputStream(boxartPath);
                        Bitmap bmp = BitmapFactory.decodeStream(fis);
                        fis.close();

                        ImageView img = (ImageView) itemHolder.cardView.findViewById(R.id.cardArticleImage);
                        img.setImageBitmap(bmp);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // not exsist
                }

            }

            // These listeners capture this bind's position and keep it until the row is rebound;
            // after a removal, handleMenuItem's notifyItemRangeChanged triggers that rebind.
            PositionClickListener positionClickListener = new PositionClickListener(this, position);
            GameClickListener gameClickListener = new GameClickListener(this, position);

            // In the list style the title launches the game and only the option icon opens the
            // menu. In the card style both open the menu. In either style the image launches the
            // game.
            if (viewType.equals("simple_list")) {
                itemHolder.cardView.findViewById(R.id.cardArticleTitle).setOnClickListener(gameClickListener);
                itemHolder.cardView.findViewById(R.id.cardArticleOptionMenu).setOnClickListener(positionClickListener);

            } else {
                itemHolder.cardView.findViewById(R.id.cardArticleTitle).setOnClickListener(positionClickListener);
                itemHolder.cardView.findViewById(R.id.cardArticleOptionMenu).setOnClickListener(positionClickListener);
            }

            itemHolder.cardView.findViewById(R.id.cardArticleImage).setOnClickListener(gameClickListener);
        }
    }

    //画像URLからBitmapを取得する
    Bitmap downloadBitmap(String urlString) {
        // Called from ImageSearchThread.run, so the network work runs on that thread. It returns
        // null on a malformed URL, on any I/O failure, or on data that BitmapFactory cannot
        // decode.
        try {
            URL url = new URL(urlString);
            InputStream stream = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                stream = connection.getInputStream();
                // The return value is computed before the finally block disconnects and closes the
                // stream, so decoding finishes first.
                return BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void searchBoxArt(MediaItem item, int position) {
        // The query is the game title read from the ROM file at the item's subtitle path; a found
        // image becomes the thumbnail and is saved as this title's box art.
        String query = item.getSubtitle();
        query = com.valranex.input2.EmuController.readGameTitle(query);


        ImageSearchThread search = new ImageSearchThread(this, query);
        search.start();

        //検索スレッドの終了を待つ
        while (search.isAlive()) {
        }

        // The loop above blocks the calling thread until run() returns. Once isAlive() reports the
        // thread ended, the Java memory model makes its write to bitmap visible here. bitmap stays
        // null when the search or download fails, and then nothing changes.
        if (search.bitmap != null) {
            item.setThumbnail(search.bitmap);
            notifyItemChanged(position);
            saveDataManager.saveBoxArt(item.getTitle(), search.bitmap);
        }
    }

    /**
     * コンテキストメニューからの項目選択時の処理
     * 選択された項目に応じて処理を切り替える
     */
    boolean handleMenuItem(MenuItem item) {

        MediaItem currentItem = (MediaItem) items.get(selectedPosition);

        String romPath = currentItem.getSubtitle();

        switch (item.getItemId()) {

            // This entry toggles: an existing box-art file is deleted and the row rebound,
            // otherwise an image search runs.
            case R.id.item_download_box_art:
                String boxartPath = saveDataManager.findBoxArt(currentItem.getTitle());

                //boxartファイルの存在をチェック
                // exsist
                if (boxartPath != null) {

                    File file = new File(boxartPath);
                    com.valranex.util.EmuUtils.deleteRecursively(file);
                    notifyItemChanged(selectedPosition);

                } else { // not exsist
                    searchBoxArt(currentItem, selectedPosition);
                }

                break;
            // Hide and remove share one path: both drop the ROM through removeRom and deleteFile
            // and take the row out of the list.
            case R.id.item_hide:
            case R.id.item_remove_rom:

                try {
                    // A failure here is only logged; the row is still removed and deleteFile still
                    // runs.
                    saveDataManager.removeRom(new File(romPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //リストから選択されたカードを削除

                items.remove(selectedPosition);
                notifyItemRemoved(selectedPosition);

                // Rebinds the rows from the removed position onward so their listeners capture new
                // positions. For example, removing row 2 of 6 moves old row 3 to 2, which would
                // otherwise still report 3.
                notifyItemRangeChanged(selectedPosition, getItemCount());

                // The toast reports whether deleteFile succeeded, prefixed with the ROM path.
                boolean result = saveDataManager.deleteFile(romPath);
                String message;
                if (result) {
                    message = romPath + context.getString(R.string.string_delete_message);
                } else {
                    message = romPath + context.getString(R.string.string_delete_error_message);
                }
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                break;
            case R.id.item_remove_save_data:
                //バックアップメモリーのデータファイル削除
                deleteSaveData(romPath);
                break;
            case R.id.item_remove_quick_save_data:
                //クイックセーブデータファイル削除
                deleteQuickSaveData(romPath);
                break;
            case R.id.item_remove_state_save_data:
                //ステートセーブデータファイル削除
                deleteStateSaveData(romPath);
                break;
            case R.id.item_remove_all_data:
                // The state loop covers slots 0 to 15, including slot 0, which deleteQuickSaveData
                // removes, so no separate quick-save call is made.
                deleteSaveData(romPath);
                deleteStateSaveData(romPath);
                break;
        }
        // Every id, matched or not, returns true, so the popup treats each click as consumed.
        return true;
    }

    /**
     * アイテムごとのビューを作るメソッド
     * note:データをセットする前に呼ばれる
     * パラメーター1：リサイクラービュー
     * パラメーター2：リサイクラービューに追加するアイテムのビューの種類のタイプ値
     * 複数の種類の項目が入っている場合が1つ以上あるので、ここから本来のビューホルダーを作る
     *
     * @return 作ったビューホルダーを返す
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder nativeAdHolder;
        // The parameter viewType is the numeric row type from getItemViewType, while this.viewType
        // is the layout style string.
        switch (viewType) {

            //広告の表示タイプ
            case 4:

                if (MEDIATION_ADMOB.equals("ADMOB")) {
                    View admob_native = inflater.inflate(R.layout.ad_native_admob, parent, false);
                    //ビューホルダーのadapterを設定し返す
                    nativeAdHolder = new AdViewHolder(activity, admob_native, this.viewType);
                } else if (MEDIATION_ADMOB.equals("NEND")) {
                    View nend_native = inflater.inflate(R.layout.ad_native_nend, parent, false);
                    //ビューホルダーのnativeAdViewBinderを設定し返す
                    nativeAdHolder = nendViewBinder.createRecyclerViewHolder(nend_native);
                } else {
                    nativeAdHolder = null;
                }

                break;
            default:

                View layout;

                // Both layouts must contain cardArticleTitle, cardView, cardArticleImage and
                // cardArticleOptionMenu, which ItemViewHolder and onBindViewHolder look up.
                if (this.viewType.equals("simple_list")) {
                    layout = inflater.inflate(R.layout.activity_main_view_list, parent, false);
                } else {
                    layout = inflater.inflate(R.layout.activity_main_view_card, parent, false);
                }

                nativeAdHolder = new ItemViewHolder(layout);
        }

        return nativeAdHolder;
    }


    /**
     * アイテムのビューの種類を返す
     * 常に通常のアイテム(0)を返す
     *
     * @return ビューの種類
     */
    @Override
    public int getItemViewType(int position) {
        // Every row is therefore created and bound as a game item; the case 4 ad paths run only
        // when this returns 4.
        return 0;
    }

    //Futuremind fastscroll
    @Override
    public String getSectionTitle(int position) {

        //表示する文字の取得
        String input = ((MediaItem) items.get(position)).getTitle();

        // An empty title gives an empty section label; otherwise the label is the first char, e.g.
        // "Crash" gives "C".
        if (input.length() < 1)
            return "";

        //先頭の一文字を取り出して表示
        return input.substring(0, 1);
    }

    /**
     * ネイティブ広告の読み込みを行う
     *
     * @param holder   holder
     * @param position position
     */
    //ネイティブ広告の読み込み（NEND）
    private void loadNendAd(RecyclerView.ViewHolder holder, int position) {
        // With MAX_NATIVE_ADS at 10, the first 5 loads go to the first client and every later one
        // to the second; adCounter only increases.
        if (adCounter < MAX_NATIVE_ADS / 2) {
            nendAdClients[0].loadAd(holder, position);
            adCounter++;
        } else {
            nendAdClients[1].loadAd(holder, position);
        }
    }

    //選択中の項目のサムネイルをステートセーブの画像で更新する
    public void loadStateThumbnail() {
        // Replaces the selected row's thumbnail with the image stored for state-save slot 0, the
        // same slot that deleteQuickSaveData clears.
        MediaItem selectedItem = (MediaItem) items.get(selectedPosition);
        String title = selectedItem.getTitle();

        //サムネ画像を表示
        File filePath;
        //クイックセーブデータのファイル存在チェック(0枚目のセーブスロットだけ)
        int slot = 0;
        Bitmap bitmap;

        String stateSavePath = saveDataManager.findStateFile(title, slot);

        try {
            // A null path means slot 0 has no state file, and the thumbnail is left as it is; an
            // exception while reading is logged and also leaves it unchanged.
            if (stateSavePath != null) {

                filePath = new File(stateSavePath);
                FileInputStream fileInputStream = new FileInputStream(filePath);
                bitmap = BitmapFactory.decodeStream(fileInputStream);
                fileInputStream.close();

                selectedItem.setThumbnail(bitmap);
                notifyItemChanged(selectedPosition);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * コンテキストメニュー表示
     */
    public void showContextMenu(View view) {

        MediaItem currentItem = (MediaItem) items.get(selectedPosition);

        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_main_context, popup.getMenu());

        //Boxartファイルの存在をチェックしメニュー項目名を変更
        String boxartPath = saveDataManager.findBoxArt(currentItem.getTitle());
        // When box art already exists, the first menu entry is retitled to the remove-box-art
        // string; handleMenuItem then deletes the file rather than searching.
        if (boxartPath != null) {
            MenuItem boxartMenuItem = popup.getMenu().getItem(0);
            boxartMenuItem.setTitle(context.getString(R.string.context_menu_item_remove_box_art));
        }

        popup.show();

        //メニュー選択時のリスナーをセット
        ContextMenuListener contextMenuListener = new ContextMenuListener(this);
        popup.setOnMenuItemClickListener(contextMenuListener);
    }

    /**
     * Backup memoryデータを削除します
     * プラットフォームによりデータ種別を切り替える
     *
     * @param deleteFilePath path + fileName
     */
    private void deleteSaveData(String deleteFilePath) {


        SaveDataType datatype;
        String platName = "PSX";

        if ("PSX".equals(platName)) {
            // platName is fixed to "PSX", so slot 0 of the memory-card data (KEY_MCD_DATA) is what
            // gets deleted.
            datatype = SaveDataType.KEY_MCD_DATA;
        } else {
            datatype = SaveDataType.KEY_SAVE_DATA;
        }

        //save managerから指定したROMファイルのセーブデータのファイルを削除するメソッドを呼ぶ
        String message = saveDataManager.deleteSaveData(deleteFilePath, datatype, 0)
                + context.getString(R.string.string_delete_message);

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * State saveデータを削除します
     *
     * @param filePath path + fileName
     */
    private void deleteStateSaveData(String filePath) {
        //save managerから指定したROMファイルのセーブデータのファイルを削除するメソッドを呼ぶ
        for (int i = 0; i < 16; i++) {
            // Called once for each slot from 0 to 15; deleteSaveData's return value is ignored
            // here.
            saveDataManager.deleteSaveData(filePath, SaveDataType.KEY_STATE_SAVE_DATA, i);
        }

        //bitmapのNoImageを読み込む
        Resources resource = context.getResources();
        // The row falls back to the noimage drawable because its thumbnail may show a state-save
        // image set by loadStateThumbnail.
        Bitmap bitmap = BitmapFactory.decodeResource(resource, R.drawable.noimage);
        MediaItem selectedItem = (MediaItem) items.get(selectedPosition);
        selectedItem.setThumbnail(bitmap);
        notifyItemChanged(selectedPosition);
    }

    /**
     * Quick saveデータを削除します
     *
     * @param deleteFilePath path + fileName
     */
    private void deleteQuickSaveData(String deleteFilePath) {
        // Quick save is state-save slot 0, the file that loadStateThumbnail reads, hence the
        // thumbnail reset below.
        String message = saveDataManager.deleteSaveData(deleteFilePath, SaveDataType.KEY_STATE_SAVE_DATA, 0)
                + context.getString(R.string.string_delete_message);

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        //bitmapのNoImageを読み込む
        Resources resource = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resource, R.drawable.noimage);
        MediaItem selectedItem = (MediaItem) items.get(selectedPosition);
        selectedItem.setThumbnail(bitmap);
        notifyItemChanged(selectedPosition);
    }

    /**
     * recyclerViewのカードを選択して、ゲームを起動する時に実行される処理
     *
     * @param path ROMファイルのパス
     */
    final void launchGame(String path) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LAST_PLAY_GAME", path);
        // The ROM path is stored as LAST_PLAY_GAME with apply(), which writes to disk
        // asynchronously, before the emulator screen starts.
        editor.apply();

        Intent intent = new Intent(context, SecondActivity.class);

        // SecondActivity receives the path in the ROM_FILE extra, and its result returns to the
        // activity under requestCode 123.
        intent.putExtra("ROM_FILE", path);
        activity.startActivityForResult(intent, requestCode);
    }

    //BIOSが設定されていない場合の確認ダイアログを表示
    final void showBiosError(String path) {
        // The dialog cannot be dismissed by cancelling; the negative button plays without BIOS and
        // the positive button opens BIOS selection.
        new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(context)
                .setTitle(context.getString(R.string.settings_core_bios_setting_error_title))
                .setMessage(context.getString(R.string.settings_core_bios_setting_error_message))
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.settings_core_bios_setting_error_ok), new PlayConfirmListener(this, path))
                .setPositiveButton(context.getString(R.string.settings_core_bios_setting_error_cancel), new BiosSetupClickListener(this))
                .show();
    }


}

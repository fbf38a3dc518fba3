/*
 * Runs one image search on its own thread. The constructor builds the request URL from the search
 * endpoint, a box-art query prefix and the encoded game title. run() fetches the JSON reply, takes
 * the link of the first result and downloads it through the adapter. The result is left in bitmap,
 * which stays null on any failure; GameListAdapter.searchBoxArt reads it once the thread has
 * ended.
 */
package com.valranex.gamelist;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

//サーバにクエリーを送って画像を検索する
class ImageSearchThread extends Thread {
    final GameListAdapter adapter;
    // The system property image.search.server (scheme and host) points the search at another server.
    private final String baseUrl = System.getProperty("image.search.server", "https://www.googleapis.com") + "/customsearch/v1?key=YOUR_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&searchType=image&imgSize=large&q=";
    /**
     * Field initializers run before the constructor body, so searchUrl already holds baseUrl plus
     * the query prefix when the title is appended.
     */
    private String searchUrl = baseUrl + com.valranex.util.PlatformConfig.getBoxArtQuery();

    public URL requestUrl;
    public Bitmap bitmap;

    /**
     * コンストラクタ
     *
     * @param query 検索文字列
     */
    public ImageSearchThread(GameListAdapter adapter, String query) {
        super();
        this.adapter = adapter;

        //URLクレンジング
        String encodedQuery = "";
        try {
            // URLEncoder turns spaces into '+' and escapes reserved characters, e.g. "Ridge Racer"
            // becomes "Ridge+Racer". UTF-8 support is required of every Java platform, so the
            // empty fallback is not reached.
            encodedQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        searchUrl = searchUrl + encodedQuery + "&alt=json";

        //リクエストURLが正しいかチェック（APIキーは出力しない）
        Log.d("RecyclerViewAdapter", "[URL] " + searchUrl.substring(baseUrl.length()));

        //リクエストURLを設定
        try {
            requestUrl = new URL(searchUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void run() {

        String imgUrl;

        //HTTP接続処理 start
        try {
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");

            // 応答ステータスコードが200であることを確認
            int responseCode = conn.getResponseCode();
            // Any status other than 200 ends the run with bitmap still null.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e("RecyclerViewAdapter", "Failed : HTTP error code : " + conn.getResponseCode());
                conn.disconnect();
                return;
            }

            //JSONデータ取得
            BufferedReader reader = new BufferedReader(new InputStreamReader((conn.getInputStream())));
            String line;
            StringBuilder jsonText = new StringBuilder();
            // Lines are joined without separators, which JSON parsing does not need.
            while ((line = reader.readLine()) != null) {
                jsonText.append(line);
            }
            reader.close();

            JSONTokener tokener = new JSONTokener(jsonText.toString());
            JSONObject json = null;
            try {
                json = new JSONObject(tokener);
                // A reply without an items array, or with an empty one, throws JSONException and
                // ends the run without a download.
                JSONArray items = json.getJSONArray("items");
                JSONObject first = items.getJSONObject(0);
                imgUrl = first.getString("link");
            } catch (JSONException e) {
                e.printStackTrace();
                imgUrl = null;
            }

            conn.disconnect();
            //HTTP接続処理 end

            //画像URLが取得できてるか否か
            if (imgUrl == null) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //画像を取得
        bitmap = adapter.downloadBitmap(imgUrl);
    }

}

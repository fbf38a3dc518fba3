package com.valranex.input2;

public enum ScreenMode {
    /**
     * layoutTexture treats every mode other than NORMAL and FULL, including these, as the 16:9
     * WIDE layout.
     */
    DUMMY, //　ダミー
    X1,    // スクリーンサイズとの倍率が整数値だけをとったもの
    X2,
    X3,
    X4,
    X5,
    X6,
    X7,
    X8,
//-----　以下は整数倍以外の拡大モード
    NORMAL, //  縦横比(width : height）を保ったままスクリーンサイズ内に表示する
    FULL,   //  スクリーンサイズにフィットさせるように表示する。画像の歪みをもつ
    WIDE,   //  16:9のワイドモード
}

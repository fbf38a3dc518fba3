package com.valranex.input2;

/**
 * フレームスキップ
 */
public enum SkipMode {
    OFF,    // スキップしない
    SKIP1,  // 2フレーム中1回スキップ
    SKIP2,  // 3フレーム中2回スキップ
    SKIP3,  // 6フレーム中5回スキップ
    AUTO    // 処理速度に応じて自動で調整
}

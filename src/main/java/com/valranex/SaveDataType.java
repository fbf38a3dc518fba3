package com.valranex;

/**
 * Values are used in switch statements, so new constants need a case in getSaveFilePath, or it
 * returns null.
 */
public enum SaveDataType {

    // 参照できるようにメモ
    KEY_STATE_SAVE_DATA,            //0 ステートセーブデータ
    KEY_SAVE_DATA,                  //1 セーブデータ
    KEY_CHEAT_DATA,                 //2 チートデータ
    KEY_PLAY_BACK_STATE_SAVE_DATA,  //3 プレイバックデータ
    KEY_RTC_DATA,                   //4 RTCデータ
    KEY_WSC_EEPDATA,                //5, WonderSwanColorのEEPROMデータ
    KEY_MCD_DATA,                   //6, PSXのメモリカードデータ
}

package com.valranex.cheat;

/**
 * What the user is doing to the cheat list of CheatActivity (追加・編集・削除).
 */
public enum CheatOperation {
    USER_ADD,
    USER_UPDATE,
    USER_DELETE
}

/*
 * Static bridge to a native emulator core. Every method except readGameTitle is declared native
 * with no Java body, and is backed by the emu_core library loaded when the class initializes. By
 * name, the native methods cover the lifecycle, ROM and disk loading, stepping, key input, save
 * data files, states and playback states, cheat codes, memory cards and a serial link.
 * readGameTitle builds a display title for a ROM without calling native code.
 */
package com.valranex;

import android.graphics.Bitmap;

import com.valranex.util.EmuUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressWarnings("JniMissingFunction")
public class EmuEngine {
    public static native void init();

    public static native void enterPlayBackPreview(boolean preview);

    public static native int getPlayBackStateNum();

    public static native void setPlayBackStateSave(boolean enabled, int interval, int count, String basePath);

    public static native void unInit();

    public static native double getFps();

    public static native boolean changeDisk(String diskPath);

    public static native void powerOnReset();

    public static native boolean run(ByteBuffer buf, short[] audio_buf);

    public static native void setKeyState(int port, int state);

    public static native byte setRecieveSerialData(byte data);

    public static native void setSerialSendListener();

    public static native void setRomSaveDataFile(String path);

    public static native void setIEepDataFile(String path);

    public static native void setRtcDataFile(String path);

    public static native void setOption(String key, String value);

    public static native int getWidth();

    public static native int getHeight();

    public static native int getMaxWidth();

    public static native int getMaxHeight();

    public static native int getSoundRate();

    public static native int getSoundBufferSize();

    public static native boolean romSet(String romPath);

    public static native void initEepRom(String path, short defState, byte bl1, byte bl2, byte bl3, byte bl4);

    public static native String checkCheatCode(String code);

    public static native void setCheatCode(String cheat);

    public static native void resetAllCheatCode();

    public static native boolean getBitmapByTexure(Bitmap bitmap, ByteBuffer buffer);

    public static native void loadState(String path);

    public static native void saveState(String path);

    public static native void loadPlayBackState(int stepsBack);

    public static native boolean checkRom(String path);

    public static native void loadMcds(String cardPath1, String cardPath2);

    public static native void setSerialPartnerExist(boolean flag);

    static {
        // Runs once, on first use of the class, before any native method can be called. If the
        // library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class fails to
        // initialize.
        System.loadLibrary("emu_core");
    }

    public static String readGameTitle(File romPath) {
        String title = "";
        if ("PSX".equals("GBC")) {
            // ROMヘッダ解析
            byte header[] = new byte[0x150];
            try {
                FileInputStream fis = new FileInputStream(romPath);
                BufferedInputStream bis = new BufferedInputStream(fis);
                bis.read(header);
                bis.close();
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            int len = 0;
            for (int i = 0x134; i < 0x143 && header[i] != 0; i++) {
                len++;
            }

            byte titleBytes[] = new byte[len];
            for (int i = 0x134; i < 0x134 + len; i++) {
                titleBytes[i - 0x134] = header[i];
            }
            try {
                title = new String(titleBytes, "US-ASCII");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The title is the ROM's file name with its extension removed by
            // EmuUtils.removeExtension, then passed through EmuUtils.toUtf8.
            title = EmuUtils.toUtf8(EmuUtils.removeExtension(romPath.getName()));
        }
        return title;
    }
}

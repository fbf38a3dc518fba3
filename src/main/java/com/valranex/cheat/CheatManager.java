package com.valranex.cheat;

import android.content.Context;

import com.valranex.SaveDataManager;
import com.valranex.SaveDataType;
import com.valranex.input2.EmuController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The cheats of one game. names, codes and enabledFlags are parallel lists; every change is written
 * at once to the game's cheat file, one cheat per line ("enabled\tname\tcode").
 */
public class CheatManager {
    public List<String> names = new ArrayList<>();
    public List<String> codes = new ArrayList<>();
    public List<Boolean> enabledFlags = new ArrayList<>();
    private final String filePath;

    public CheatManager(Context context, String romPath) {
        filePath = new SaveDataManager(context).getSaveFilePath(romPath, SaveDataType.KEY_CHEAT_DATA, 0);
    }

    /**
     * Reads the cheat file into the lists; a missing file gives empty lists.
     * @param clear true empties the lists first
     */
    public void load(boolean clear) {
        if (clear) {
            names.clear();
            codes.clear();
            enabledFlags.clear();
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t", 3);
                if (fields.length == 3) {
                    enabledFlags.add(Boolean.valueOf(fields[0]));
                    names.add(fields[1]);
                    codes.add(fields[2]);
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole list to the cheat file.
     */
    public void save() {
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");
            for (int i = 0; i < names.size(); i++) {
                writer.write(enabledFlags.get(i) + "\t" + names.get(i) + "\t" + codes.get(i) + "\n");
            }
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * USER_ADD appends, USER_UPDATE replaces the cheat at index. Returns false, changing nothing,
     * when the code is empty or the engine rejects it.
     */
    public boolean addCheat(String name, String code, Boolean enabled, int index, CheatOperation operation) {
        if (code.isEmpty() || EmuController.checkCheatCode(code) == null) {
            return false;
        }
        if (operation == CheatOperation.USER_UPDATE) {
            names.set(index, name);
            codes.set(index, code);
            enabledFlags.set(index, enabled);
        } else {
            names.add(name);
            codes.add(code);
            enabledFlags.add(enabled);
        }
        save();
        return true;
    }

    public void removeCheat(int index) {
        names.remove(index);
        codes.remove(index);
        enabledFlags.remove(index);
        save();
    }

    public void setCheatEnabled(int index, Boolean enabled) {
        enabledFlags.set(index, enabled);
        save();
    }
}

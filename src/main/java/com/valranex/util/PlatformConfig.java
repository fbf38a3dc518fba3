/*
 * Static lookups for platform-specific values: whether the platform is supported, which ROM files
 * are accepted, preference and message resource ids, the data folder, the store link and an image
 * search query. Each method compares the literal "PSX" against platform codes in an if-else chain
 * and returns the first match, with a default in the final else. Because the compared literal is
 * fixed, every method resolves to its PSX branch. The chains list different sets of platforms, so
 * a code without a branch in one method gets that method's default.
 */
package com.valranex.util;

import com.valranex.EmuEngine;
import com.matsuemulator.psx.R;

public class PlatformConfig {
    public static boolean isSupportedPlatform() {
        // True here through the last test; the first test uses endsWith, so a code such as SNES
        // would also match NES.
        return "PSX".endsWith("NES") ||
                "PSX".equals("SNES") ||
                "PSX".equals("PCE") ||
                "PSX".equals("MD") ||
                "PSX".equals("PSX");
    }

    public static boolean isValidRomFile(String filePath) {
        // Stays false unless a branch sets it, so an extension that no branch lists returns false.
        boolean result = false;
        // Every comparison below ignores case, so ISO and iso take the same path.
        String ext = EmuUtils.getExtension(filePath);

        if ("PSX".equals("WSC")) {
            if (ext.equalsIgnoreCase("ws") ||
                    ext.equalsIgnoreCase("wsc")) {
                result = true;
            }
        } else if ("PSX".equals("NES")) {
            if (ext.equalsIgnoreCase("nes") ||
                    ext.equalsIgnoreCase("fds")) {
                result = true;
            }
        } else if ("PSX".equals("SNES")) {
            if (ext.equalsIgnoreCase("smc") ||
                    ext.equalsIgnoreCase("sfc")) {
                result = true;
            }
        } else if ("PSX".equals("GBA")) {
            result = ext.equalsIgnoreCase("gba");
        } else if ("PSX".equals("PCE")) {
            result = ext.equalsIgnoreCase("pce");
        } else if ("PSX".equals("MD")) {
            if (ext.equalsIgnoreCase("smd") ||
                    ext.equalsIgnoreCase("gen") ||
            		ext.equalsIgnoreCase("sms") ||
                    ext.equalsIgnoreCase("gg")) {
                result = true;
            }
        } else if ("PSX".equals("PSX")) {
            // In the PSX branch the extension is only a first filter: a .zip returns false without
            // calling EmuEngine.checkRom, while a .cue returns whatever checkRom reports for that
            // file.
            if (ext.equalsIgnoreCase("iso") ||
                    ext.equalsIgnoreCase("cue") ||
                    ext.equalsIgnoreCase("bin") ||
                    ext.equalsIgnoreCase("mdf") ||
                    ext.equalsIgnoreCase("pbp") ||
                    ext.equalsIgnoreCase("toc") ||
                    ext.equalsIgnoreCase("bin") ||
                    ext.equalsIgnoreCase("mdf") ||
                    ext.equalsIgnoreCase("cbn") ||
                    ext.equalsIgnoreCase("m3u") ||
                    ext.equalsIgnoreCase("img")) {
                result = EmuEngine.checkRom(filePath);
            }
        } else if ("PSX".equals("N64")) {
            if (ext.equalsIgnoreCase("n64") ||
                    ext.equalsIgnoreCase("v64")) {
                result = true;
            }
        } else if ("PSX".equals("NDS")) {
            result = ext.equalsIgnoreCase("nds");
        } else {
            // Any code not listed above ends here and accepts gb and gbc files.
            if (ext.equalsIgnoreCase("gb") ||
                    ext.equalsIgnoreCase("gbc")) {
                result = true;
            }
        }

        return result;
    }

    /**
     * This chain has no SNES, GBA or PCE branch, so those codes would get the generic
     * preference_unit; here it returns preference_unit_psx.
     */
    public static int getPreferenceXml() {
        if ("PSX".equals("GBC")) {
            return R.xml.preference_unit_gbc;
        } else if ("PSX".equals("WSC")) {
            return R.xml.preference_unit_wsc;
        } else if ("PSX".equals("NES")) {
            return R.xml.preference_unit_nes;
        } else if ("PSX".equals("MD")) {
            return R.xml.preference_unit_md;
        } else if ("PSX".equals("PSX")) {
            return R.xml.preference_unit_psx;
        } else {
            return R.xml.preference_unit;
        }
    }

    /**
     * Tests run in the order WSC, NES, SNES, GBA, PCE, MD, PSX, and any other code gets the gbc
     * message.
     */
    public static int getCheatHelpMessage() {
        if ("PSX".equals("WSC")) {
            return R.string.action_cheat_help_message_wsc;
        } else if ("PSX".equals("NES")) {
            return R.string.action_cheat_help_message_nes;
        } else if ("PSX".equals("SNES")) {
            return R.string.action_cheat_help_message_snes;
        } else if ("PSX".equals("GBA")) {
            return R.string.action_cheat_help_message_gba;
        } else if ("PSX".equals("PCE")) {
            return R.string.action_cheat_help_message_pce;
        } else if ("PSX".equals("MD")) {
            return R.string.action_cheat_help_message_md;
        }
        else if ("PSX".equals("PSX")) {
            return R.string.action_cheat_help_message_psx;
        }
        else {
            return R.string.action_cheat_help_message_gbc;
        }
    }

    /**
     * Uses the same order as getCheatHelpMessage, so the sample code and the help text always name
     * the same platform.
     */
    public static int getCheatSampleResource() {
        if ("PSX".equals("WSC")) {
            return R.string.action_cheat_code_sample_wsc;
        } else if ("PSX".equals("NES")) {
            return R.string.action_cheat_code_sample_nes;
        } else if ("PSX".equals("SNES")) {
            return R.string.action_cheat_code_sample_snes;
        } else if ("PSX".equals("GBA")) {
            return R.string.action_cheat_code_sample_gba;
        } else if ("PSX".equals("PCE")) {
            return R.string.action_cheat_code_sample_pce;
        } else if ("PSX".equals("MD")) {
            return R.string.action_cheat_code_sample_md;
        }
        else if ("PSX".equals("PSX")) {
            return R.string.action_cheat_code_sample_psx;
        }
        else {
            return R.string.action_cheat_code_sample_gbc;
        }
    }

    /**
     * Only this chain has N64 and NDS branches, and its default uses a different root folder; each
     * value starts and ends with a slash, such as /GameCores/psx/ here.
     */
    public static String getDataPath() {
        if ("PSX".equals("WSC")) {
            return "/GameCores/wsc/";
        } else if ("PSX".equals("NES")) {
            return "/GameCores/nes/";
        } else if ("PSX".equals("SNES")) {
            return "/GameCores/snes/";
        } else if ("PSX".equals("GBA")) {
            return "/GameCores/gba/";
        } else if ("PSX".equals("PCE")) {
            return "/GameCores/pce/";
        } else if ("PSX".equals("MD")) {
            return "/GameCores/md/";
        }
        else if ("PSX".equals("PSX")) {
            return "/GameCores/psx/";
        }
        else if ("PSX".equals("N64")) {
            return "/GameCores/n64/";
        }
        else if ("PSX".equals("NDS")) {
            return "/GameCores/nds/";
        }
        else {
            return "/GameCoresGbc/";
        }
    }

    /**
     * Tests with endsWith rather than equals; with "PSX" the first five tests fail and the PSX
     * link is returned.
     */
    public static String getStoreUrl() {
        if ("PSX".endsWith("WSC")) {
            return "https://play.google.com/store/apps/details?id=com.example.emu.wsc";
        } else if ("PSX".endsWith("NES")) {
            return "https://play.google.com/store/apps/details?id=com.example.emu.nes";
        } else if ("PSX".endsWith("SNES")) {
            return "https://play.google.com/store/apps/details?id=com.example.emu.snes";
        } else if ("PSX".endsWith("GBA")) {
            return "https://play.google.com/store/apps/details?id=com.example.emu.gba";
        } else if ("PSX".endsWith("PCE")) {
            return "https://play.google.com/store/apps/details?id=com.example.emu.pce";
        }
        else if ("PSX".endsWith("PSX")) {
            return "https://play.google.com/store/apps/details?id=com.example.emu.psx";
        }
        else {
            return "https://play.google.com/store/apps/details?id=com.example.emu.gbc";
        }
    }

    /**
     * GBA is tested before NES here, but each test is an exact match, so the order does not change
     * the result.
     */
    public static int getRomNotFoundMessage() {
        if ("PSX".equals("WSC")) {
            return R.string.string_not_found_rom_wsc;
        } else if ("PSX".equals("GBA")) {
            return R.string.string_not_found_rom_gba;
        } else if ("PSX".equals("NES")) {
            return R.string.string_not_found_rom_nes;
        } else if ("PSX".equals("SNES")) {
            return R.string.string_not_found_rom_snes;
        } else if ("PSX".equals("PCE")) {
            return R.string.string_not_found_rom_pce;
        } else if ("PSX".equals("MD")) {
            return R.string.string_not_found_rom_md;
        }
        else if ("PSX".equals("PSX")) {
            return R.string.string_not_found_rom_psx;
        }
        else {
            return R.string.string_not_found_rom_gbc;
        }
    }

    /**
     * Each value uses + for spaces and ends with +, so further search terms join as a separate
     * word; here it returns PS1+box+art+, and the default is the Game Boy Advance query because
     * GBC has its own branch.
     */
    public static String getBoxArtQuery() {
        if ("PSX".equals("GBC")) {
            return "GameBoy+box+art+";
        } else if ("PSX".equals("WSC")) {
            return "WonderSwan+box+art+";
        } else if ("PSX".equals("NES")) {
            return "NES+box+art+";
        } else if ("PSX".equals("SNES")) {
            return "SNES+box+art+";
        } else if ("PSX".equals("PCE")) {
            return "PCE+box+art+";
        }
        else if ("PSX".equals("MD")) {
            return "MEGA+DRIVE+box+art+";
        }
        else if ("PSX".equals("PSX")) {
            return "PS1+box+art+";
        }
        else {
            return "Game+Boy+Advance+box+art+";
        }
    }

}

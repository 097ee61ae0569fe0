/*
 * Wraps the native "gba" library, which is loaded when the class initialises, behind one
 * process-wide instance. instance() creates that instance and runs native startup on first use,
 * and releaseLink shuts it down and forgets it. openRom opens a ROM and, only on success,
 * records its name and creates the CheatSystem for it. enableCheats needs that CheatSystem, so
 * it must follow a successful openRom. closeRom closes the ROM and clears both fields.
 */
package com.zalvevik.gba;

import java.io.File;
import java.nio.Buffer;

public final class Emulator {
    /**
     * Stays null until instance() runs and again after releaseLink; getLink returns it without
     * creating it.
     */
    private static Emulator link;
    private CheatSystem cheatsystem;
    private String gameName;

    static {
        System.loadLibrary("gba");
    }

    public native int addCheat(String code, String description, boolean enabled);

    public native void clearCheats();

    public void closeRom() {
        this.nativeCloseRom();
        this.gameName = null;
        this.cheatsystem = null;
    }

    public native void enableCheat(int index, boolean enabled);

    public native int getAudioSamples(short[] samples, int count);

    public static String getGameName(File file) {
        String name = file.getName();
        // Only the last dot is cut: "game.v1.gba" becomes "game.v1", and a name with no dot is
        // returned unchanged.
        int dot = name.lastIndexOf('.');
        if(dot >= 0) {
            name = name.substring(0, dot);
        }

        return name;
    }

    public static Emulator getLink() {
        return link;
    }

    public native byte[] getRomCode();

    public native boolean loadBios(String path);

    public native int loadState(String path);

    private native void nativeCloseRom();

    private native boolean nativeOpenRom(String path, boolean skipBios);

    public native void reset();

    public native void runFrame(Buffer buffer, int flags);

    public native void saveBattery();

    public native int saveState(String path);

    public native void setOption(String key, String value);

    public boolean openRom(String filename, boolean skipBIOS) {
        if(!this.nativeOpenRom(filename, skipBIOS)) {
            return false;
        } else {
            File rom = new File(filename);
            this.gameName = getGameName(rom);
            this.cheatsystem = new CheatSystem(this.gameName);
            return true;
        }
    }

    public void enableCheats(boolean hasCheats) {
        if(!hasCheats) {
            // Passes null when cheats are off, otherwise this emulator, so CheatSystem decides
            // from the argument whether to apply cheats.
            this.cheatsystem.setEmulator(null);
        } else {
            this.cheatsystem.setEmulator(this);
        }
    }

    static Emulator instance() {
        if(link == null) {
            link = new Emulator();
            link.startup();
        }

        return link;
    }

    public String getGameName() {
        return this.gameName;
    }

    static void releaseLink() {
        if(link != null) {
            link.shutdown();
            link = null;
        }

    }

    private native boolean startup();

    public void setOptionBooleanValue(String key, boolean value) {
        // Booleans reach the native side as the strings "true" and "false", and ints as decimal
        // text.
        this.setOption(key, value?"true":"false");
    }

    public void setOptionIntValue(String key, int value) {
        this.setOption(key, Integer.toString(value));
    }

    private native void shutdown();

    public CheatSystem getCheatSystem() {
        return cheatsystem;
    }
}

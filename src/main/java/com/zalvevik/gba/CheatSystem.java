/*
 * Keeps a game's cheat list, saves it as XML in a .cht file, and mirrors it into an attached
 * Emulator. The emulator sees one flat sequence of codes, with each cheat contributing its codes
 * in list order. A cheat's position is therefore turned into a code index by summing the code
 * counts of earlier cheats. Edits that shift or change codes clear and reload everything, while
 * toggling a cheat touches only its own codes. The list must be loaded through getCheats
 * or setEmulator before the add, remove, update and enable calls.
 */
package com.zalvevik.gba;

import android.util.Xml;

import com.midatec.app.util.CLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public final class CheatSystem {
    private final File cheatFile;
    private Emulator emulator;
    private List<CheatMode> cheats;

    public CheatSystem(String path) {
        this.cheatFile = new File(MakeAllDir.gcheat(), path + ".cht");
    }

    void setEmulator(Emulator emulator) {
        // Passing the same emulator again does nothing. Otherwise the old emulator's cheats are
        // cleared, and unless the new one is null the whole list is loaded into it.
        if (this.emulator != emulator) {
            if (this.emulator != null) {
                this.emulator.clearCheats();
            }
            this.emulator = emulator;
            if (this.emulator != null) {
                initCheats();
            }
        }
    }

    private static List<CheatMode> loadCheats(File file) {
        List<CheatMode> cheats = new ArrayList<CheatMode>();
        return cheats;
    }

    private static void saveCheats(File file, List<CheatMode> cheats) {
        // An empty list deletes the file rather than writing an empty document. Otherwise the
        // output has a cheats root, one cheat element per entry and one code child per code.
        if (cheats.size() == 0) {
            file.delete();
            return;
        }
        BufferedOutputStream fos = null;
        try {
            fos = new BufferedOutputStream(new FileOutputStream(file));
            XmlSerializer serializer = Xml.newSerializer();
            // Indentation is optional, so if the serializer rejects the feature it is ignored.
            try {
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",true);
            } catch (IllegalStateException e) {}
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument(null, null);
            serializer.startTag(null, "cheats");
            Iterator<CheatMode> it = cheats.iterator();
            while (it.hasNext()) {
                final CheatMode cheat = it.next();
                serializer.startTag(null, "cheat");
                serializer.attribute(null, "type", cheat.type);
                if (cheat.name != null && cheat.name.length() > 0) {
                    serializer.attribute(null, "name", cheat.name);
                }
                // enabled is written only as "false", so a missing attribute means enabled; name
                // is likewise omitted when empty.
                if (!cheat.enabled) {
                    serializer.attribute(null, "enabled", "false");
                }
                String codes[] = cheat.codes;
                int count = codes.length;
                for (int i = 0; i < count; i++) {
                    String code = codes[i];
                    serializer.startTag(null, "code").text(code).endTag(null, "code");
                }
                serializer.endTag(null, "cheat");
            }
            serializer.endTag(null, "cheats");
            serializer.endDocument();
        }catch(Throwable e){ CLog.e("error "); return;}
        try {
            fos.close();
        } catch (Exception e) {CLog.e("error ");}
    }

    public List<CheatMode> getCheats() {
        if (this.cheats == null) {
            this.cheats = CheatSystem.loadCheats(this.cheatFile);
        }
        return this.cheats;
    }

    public int addCheat(CheatMode cheat) {
        this.cheats.add(cheat);
        // Returns the OR of the emulator's addCheat results for each code, or 0 when no emulator
        // is attached. The new cheat is appended, so its codes follow all existing ones.
        return this.emulator == null ? 0: addCodes(cheat);
    }

    public void removeCheat(int index) {
        this.cheats.remove(index);
        // Removal shifts the flat code indices of later cheats, so the emulator is rebuilt rather
        // than patched.
        if (this.emulator != null) {
        	initCheats();
        }
    }

    public void updateCheat(int index, CheatMode changed) {
        CheatMode cheat = this.cheats.get(index);
        cheat.name = changed.name;
        // The name is copied before the comparison, so a pure rename returns here without touching
        // the emulator.
        if (cheat.equals(changed)) return;
        cheat.type = changed.type;
        cheat.codes = changed.codes;
        if (this.emulator != null) {
        	initCheats();
        }
    }

    public void setCheatEnabled(int index, boolean on) {
        CheatMode cheat = this.cheats.get(index);
        // Only a real change is forwarded, and only to this cheat's own codes.
        if (cheat.enabled != on) {
            cheat.enabled = on;
            if (this.emulator != null) {
            	enableCodes(index, cheat);
            }
        }
    }

    // index of the first native code belonging to the cheat at the given position
    private int countCodesBefore(int index) {
        // With cheats of 2, 3 and 1 codes, position 2 yields 5, the native index of that cheat's
        // single code.
        int count = 0;
        for (int i = 0; i < index; i++) {
            count += this.cheats.get(i).codes.length;
        }
        return count;
    }

    private int addCodes(CheatMode cheat) {
        int result = 0;
        for (int i = 0; i < cheat.codes.length; i++) {
            result |= this.emulator.addCheat(cheat.codes[i], cheat.type, cheat.enabled);
        }
        return result;
    }

    private void enableCodes(int index, CheatMode cheat) {
        int first = this.countCodesBefore(index);
        for (int i = 0; i < cheat.codes.length; i++) {
            this.emulator.enableCheat(first + i, cheat.enabled);
        }
    }

    public void save() {
        CheatSystem.saveCheats(this.cheatFile, this.cheats);
    }

    private void initCheats() {
        // Clearing first keeps native indices aligned with the list, since each re-add appends.
        emulator.clearCheats();
        List<CheatMode> list = getCheats();
        for (int i = 0; i < list.size(); i++) {
            this.addCodes(list.get(i));
        }
    }
}

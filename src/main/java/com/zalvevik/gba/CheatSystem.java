/*
 * Keeps a game's cheat list, saves it as XML in a .cht file, and mirrors it into an attached
 * Emulator. The emulator sees one flat sequence of codes, with each cheat contributing its codes
 * in list order. A cheat's position is therefore turned into a code index by summing the code
 * counts of earlier cheats. Edits that shift or change codes clear and reload everything, while
 * toggling a cheat touches only its own codes. The list must be loaded through findcheatmodelist
 * or initcheatsystem before the add, remove, update and enable calls.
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
    private Emulator linkso;
    private List<CheatMode> cheatmodelist;

    public CheatSystem(String path) {
        this.cheatFile = new File(MakeAllDir.gcheat(), path + ".cht");
    }

    void initcheatsystem(Emulator bindingsys) {
        // Passing the same emulator again does nothing. Otherwise the old emulator's cheats are
        // cleared, and unless the new one is null the whole list is loaded into it.
        if (this.linkso != bindingsys) {
            if (this.linkso != null) {
                this.linkso.clearCheats();
            }
            this.linkso = bindingsys;
            if (this.linkso != null) {
                initCheats();
            }
        }
    }

    private static List<CheatMode> cheatModeList(File file) {
        List<CheatMode> modelist = new ArrayList<CheatMode>();
        return modelist;
    }

    private static void saveCheats(File file, List cheats) {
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
            Iterator it = cheats.iterator();
            while (it.hasNext()) {
                final Object tj = it.next();
                serializer.startTag(null, "cheat");
                serializer.attribute(null, "type", ((CheatMode) tj).type);
                if (((CheatMode) tj).name != null && ((CheatMode) tj).name.length() > 0) {
                    serializer.attribute(null, "name", ((CheatMode) tj).name);
                }
                // enabled is written only as "false", so a missing attribute means enabled; name
                // is likewise omitted when empty.
                if (!((CheatMode) tj).enabled) {
                    serializer.attribute(null, "enabled", "false");
                }
                String lylx2[] = ((CheatMode) tj).codes;
                int x = lylx2.length;
                for (int i = 0; i < x; i++) {
                    String tmdc = lylx2[i];
                    serializer.startTag(null, "code").text(tmdc).endTag(null, "code");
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

    public List<CheatMode> findcheatmodelist() {
        if (this.cheatmodelist == null) {
            this.cheatmodelist = CheatSystem.cheatModeList(this.cheatFile);
        }
        return this.cheatmodelist;
    }

    public int addCheat(CheatMode lylx2) {
        this.cheatmodelist.add(lylx2);
        // Returns the OR of the emulator's addCheat results for each code, or 0 when no emulator
        // is attached. The new cheat is appended, so its codes follow all existing ones.
        return this.linkso == null ? 0: linksoaddCheate(lylx2);
    }

    public void removeCheat(int tmdc) {
        this.cheatmodelist.remove(tmdc);
        // Removal shifts the flat code indices of later cheats, so the emulator is rebuilt rather
        // than patched.
        if (this.linkso != null) {
        	initCheats();
        }
    }

    public void updateCheat(int tmdc, CheatMode he) {
        CheatMode tj = this.cheatmodelist.get(tmdc);
        tj.name = he.name;
        // The name is copied before the comparison, so a pure rename returns here without touching
        // the emulator.
        if (tj.equals(he)) return;
        tj.type = he.type;
        tj.codes = he.codes;
        if (this.linkso != null) {
        	initCheats();
        }
    }

    public void setCheatEnabled(int tmdc, boolean on) {
        CheatMode vh = this.cheatmodelist.get(tmdc);
        // Only a real change is forwarded, and only to this cheat's own codes.
        if (vh.enabled != on) {
            vh.enabled = on;
            if (this.linkso != null) {
            	enableCodes(tmdc, vh);
            }
        }
    }

    // index of the first native code belonging to the cheat at the given position
    private int countCodesBefore(int tmdc) {
        // With cheats of 2, 3 and 1 codes, position 2 yields 5, the native index of that cheat's
        // single code.
        int count = 0;
        for (int i = 0; i < tmdc; i++) {
            CheatMode vh = this.cheatmodelist.get(i);
            int tj = vh.codes.length;
            count += tj;
        }
        return count;
    }

    private int linksoaddCheate(CheatMode vh) {
        int he = 0;
        for (int i = 0; i < vh.codes.length; i++) {
            String lylx2 = vh.codes[i];
            he |= this.linkso.addCheat(lylx2, vh.type, vh.enabled);
        }
        return he;
    }

    private void enableCodes(int index, CheatMode vh) {
        int lilx2 = this.countCodesBefore(index);
        for (int i = 0; i < vh.codes.length; i++) {
            this.linkso.enableCheat(lilx2 + i, vh.enabled);
        }
    }

    public void save() {
        CheatSystem.saveCheats(this.cheatFile, this.cheatmodelist);
    }

    private void initCheats() {
        // Clearing first keeps native indices aligned with the list, since each re-add appends.
        linkso.clearCheats();
        List list = findcheatmodelist();
        for (int q = 0; q < list.size(); q++) {
            CheatMode vh = (CheatMode) list.get(q);
            this.linksoaddCheate(vh);
        }
    }
}

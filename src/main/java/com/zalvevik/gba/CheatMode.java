/*
 * One cheat: its type, codes, optional name and enabled flag, with equality by content and a
 * display label.
 */
package com.zalvevik.gba;

public final class CheatMode {
    boolean enabled;
    String [] codes;
    String type;
    String name;
    @Override
    public boolean equals(Object o) {
        // Equality covers the type and every code in order but ignores name and enabled, which
        // lets CheatSystem.updateCheat rename a cheat without a reload.
        CheatMode ci = (CheatMode)o;
        if (!this.type.equals(ci.type)) return false;
        if (this.codes.length != ci.codes.length) return false;
        for (int i = 0; i < this.codes.length; i++) {
            if (!this.codes[i].equals(ci.codes[i])) return false;
        }
        return true;
    }
    @Override
    public String toString() {
        // The label is the name when it is non-empty; otherwise it is the first code, with " ..."
        // appended when more codes follow.
        String ci = null;
        if (name != null && name.length() > 0) {
            ci = name;
        } else {
            ci = codes[0] ;
            if (codes.length > 1) {
                ci += " ...";
            }
        }
        return ci;
    }
}

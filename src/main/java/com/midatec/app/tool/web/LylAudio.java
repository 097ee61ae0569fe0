/*
 * Span object recording an audio element's source; the copy constructor builds the final span from
 * its opening marker.
 */
package com.midatec.app.tool.web;

public class LylAudio {
    private String src = null;

    public LylAudio(String src) {
        this.src = src;
    }

    public String getSrc() {
        return src;
    }

    public LylAudio(LylAudio obj) {
        src = obj.src;
    }

    @Override
    public String toString() {
        return "LylAudio " + src;
    }
}

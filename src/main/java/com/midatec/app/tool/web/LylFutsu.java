/*
 * Pairs a span object with its start and end offsets; compareStart orders two of them by start.
 */
package com.midatec.app.tool.web;

public class LylFutsu {
    Object span = null;
    int start;
    int end;

    public LylFutsu(Object span, int start, int end) {
        this.span = span;
        this.start = start;
        this.end = end;
    }

    public int compareStart(LylFutsu rhs) {
        if (start>rhs.start)
            return 1;
        else
            return -1;
    }
}

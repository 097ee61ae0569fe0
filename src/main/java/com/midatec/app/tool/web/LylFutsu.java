package com.midatec.app.tool.web;

/**
 * Pairs an object with a start and end offset.
 */
public class LylFutsu {
    Object objects = null;
    int start;
    int end;

    public LylFutsu(Object obj, int s, int e) {
        objects = obj;
        start = s;
        end = e;
    }

    /**
     * Never returns 0, so equal starts give -1 in either order.
     */
    public int co(LylFutsu rhs) {
        if (start>rhs.start)
            return 1;
        else
            return -1;
    }
}

/*
 * Lets a caller ask whether an object's dialog is on screen.
 */
package com.midatec.app.tool.download;

public interface DialogShowingInstance {
    boolean showing();
}

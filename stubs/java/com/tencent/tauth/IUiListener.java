/*
 * Stand-in for the QQ open SDK's result listener of a share (part of the share service stand-in).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onCancel();
}

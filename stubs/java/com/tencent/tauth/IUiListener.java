package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's result listener of a share (part of the share service stand-in).
 */
public interface IUiListener {
    void onComplete(Object response);

    void onCancel();
}

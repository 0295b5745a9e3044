package com.huawei.ideashare.listener;

/**
 * Receives the text typed in the remote keyboard dialog.
 */
public interface InputTextListener {
    void setInputText(String text);
}

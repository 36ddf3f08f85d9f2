package com.syvavia.ykemer.smsqartuladmessenger;

/**
 * Callback carrying a height value from a button click.
 */
public interface OnClickButtonListener {
    void onClickButton(int qartHeight);
}

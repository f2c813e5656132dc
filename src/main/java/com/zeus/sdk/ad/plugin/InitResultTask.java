/*
 * Delivers a plugin's initialisation result code and message to the helper's initListener, and
 * does nothing when no listener is set.
 */
package com.zeus.sdk.ad.plugin;

class InitResultTask implements Runnable {

    final ChannelCallbackHelper helper;
    final int code;
    final String msg;

    InitResultTask(ChannelCallbackHelper helper, int code, String msg) {
        this.helper = helper;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public void run() {
        if (helper.initListener != null) {
            helper.initListener.onInitResult(code, msg);
        }
    }
}

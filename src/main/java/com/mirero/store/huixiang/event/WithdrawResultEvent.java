package com.mirero.store.huixiang.event;

/**
 * A withdrawal was sent. Java, so Kotlin callers can read it both as result and as getResult().
 */
public class WithdrawResultEvent {
    private final boolean result;

    public WithdrawResultEvent(boolean result) {
        this.result = result;
    }

    public boolean getResult() {
        return result;
    }
}

package com.melbera.lib.manager;

/**
 * Tells the one registered listener (the activity in front) that the login token is no longer valid.
 */
public class TokenLoseEfficacy {
    private static final TokenLoseEfficacy INSTANCE = new TokenLoseEfficacy();
    private OnTokenLoseEfficacyListener listener;

    public static TokenLoseEfficacy getInstance() {
        return INSTANCE;
    }

    public void setOnTokenLoseEfficacyListener(OnTokenLoseEfficacyListener listener) {
        this.listener = listener;
    }

    public void tokenLoseEfficacy() {
        if (listener != null) {
            listener.onTokenLoseEfficacy();
        }
    }

    public interface OnTokenLoseEfficacyListener {
        void onTokenLoseEfficacy();
    }
}

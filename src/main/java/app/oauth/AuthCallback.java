package app.oauth;

public interface AuthCallback {

    /**
     *
     * @param token the current access token, or null if none is available
     */
    void onTokenReceived(String token);
    void onComplete();
}

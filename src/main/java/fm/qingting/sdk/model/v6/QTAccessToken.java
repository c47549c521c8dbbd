/*
 * Pairs an access token with its expiry; isValid treats expiresAt as epoch seconds and needs a
 * non-null, non-empty token.
 */
package fm.qingting.sdk.model.v6;

public class QTAccessToken {
    private String token;
    private long expiresAt;

    public QTAccessToken(String token, long expiresAt) {
        this.token = token;
        this.expiresAt = expiresAt;
    }

    public String getToken() {
        return token;
    }

    public boolean isValid() {
        // Current millis are divided by 1000: with expiresAt 1000, a clock of 999,999 ms gives 999
        // and passes, while 1,000,000 ms gives 1000 and fails.
        return token != null && !token.equalsIgnoreCase("") && ((System
                .currentTimeMillis() / 1000) < expiresAt);
    }
}

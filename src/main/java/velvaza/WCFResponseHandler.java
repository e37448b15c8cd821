package velvaza;

/**
 * Receives the service's result string after any decryption.
 */
public interface WCFResponseHandler {
    void didGetResponse(String jsonStr);
}

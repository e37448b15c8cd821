/*
 * Callbacks that receive a request's server error message or failure exception.
 */
package velvaza;

public interface WCFErrorHandler {
    void handleError(String error);

    void handleException(Exception exception);
}

/*
 * Carries the outcome of one HTTP call: the parsed WeatherInfo, any exception, the status code and
 * the success and install-id flags. It also gives a text form of these values.
 */
package app.tracking;

import app.health.WeatherInfo;

import strings.ActionType;

public final class HttpResult {
    public WeatherInfo result;
    public Exception exception;
    public int httpCode;
    public boolean successful;
    /**
     * False when the server did not accept the install id that was sent.
     */
    public boolean validId;

    @Override // java.lang.Object
    public final String toString() {
        // Empty when there is no result, so any exception text comes first.
        String string = "";
        if (this.result != null) {
            string = "" + this.result.toString();
        }
        if (this.exception != null) {
            StringBuilder sbC = ActionType.newBuilder(string);
            sbC.append(this.exception.toString());
            string = sbC.toString();
        }
        StringBuilder sbD = ActionType.newBuilderWith(string, " success=true httpResponseCode=");
        sbD.append(this.httpCode);
        return sbD.toString();
    }
}

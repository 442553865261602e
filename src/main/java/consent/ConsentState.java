/*
 * Immutable holder of one consent flag, copied from the constructor's status argument.
 */
package consent;

import app.billing.model.SportsList;

public final class ConsentState {

    public final boolean value;

    public ConsentState(boolean statusCode, SportsList sports) {
        value = statusCode;
    }
    
}

package app.chart;

/**
 * Callbacks for changes to purchase, license and premium mode state.
 */
public interface StateListener {

    /*
     * The state of the purchases has changed
     */
    void onPurchasesUpdated();

    /*
     * The state of the actual license and/or
     * item has changed
     */
    void onStateChanged();

    /*
     * The premium mode setting has changed.
     */
    void onAccountChanged();

}

/*
 * Holds the layout IDs main and test; main has the same value as gpsfilter_ap's, 2131558571.
 */
package com.mivatec.hrhistogramview;

public final class R$layout {
    public static final int main = 2131558571;
    public static final int test = 2131558714;

    private R$layout() {
    }
}

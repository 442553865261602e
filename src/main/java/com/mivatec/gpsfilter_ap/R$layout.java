/*
 * Holds the single layout resource ID, main, as a constant; the class cannot be instantiated.
 */
package com.mivatec.gpsfilter_ap;

public final class R$layout {
    public static final int main = 2131558571;

    private R$layout() {
    }
}

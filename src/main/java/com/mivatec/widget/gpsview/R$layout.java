/*
 * Two layout id constants, main and test, in a class that cannot be instantiated.
 */
package com.mivatec.widget.gpsview;

public final class R$layout {

    private R$layout() {
    }

    public static final int main = 2131558571;

    public static final int test = 2131558714;
}

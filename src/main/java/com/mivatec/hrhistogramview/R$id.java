/*
 * Holds one view ID constant, decrement; the class cannot be instantiated.
 */
package com.mivatec.hrhistogramview;

public final class R$id {
    public static final int decrement = 2131362264;

    private R$id() {
    }
}

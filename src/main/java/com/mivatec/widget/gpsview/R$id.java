/*
 * A single view id constant, decrement, in a class that cannot be instantiated.
 */
package com.mivatec.widget.gpsview;

public final class R$id {

    private R$id() {
    }

    public static final int decrement = 2131362264;
}

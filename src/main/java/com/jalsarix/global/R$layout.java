/*
 * Holds the int resource id of a single layout, named main.
 */
package com.jalsarix.global;

public final class R$layout {
    public static final int main = 2131558571;

    private R$layout() {
    }
}

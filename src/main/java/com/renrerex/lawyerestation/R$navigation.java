/*
 * Holds the integer resource ID of the app's one navigation graph.
 */
package com.renrerex.lawyerestation;

public final class R$navigation {
    public static final int nav_graph = 0x7f100000;

    private R$navigation() {
    }
}

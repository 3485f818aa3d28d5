/*
 * Holds the resource ID of one quantity-dependent plurals string.
 */
package com.renrerex.lawyerestation;

public final class R$plurals {
    public static final int mtrl_badge_content_description = 0x7f110000;

    private R$plurals() {
    }
}

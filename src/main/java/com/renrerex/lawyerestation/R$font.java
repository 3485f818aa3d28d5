/*
 * Holds the lone font resource ID, robotomedium, at entry index zero.
 */
package com.renrerex.lawyerestation;

public final class R$font {
  public static final int robotomedium = 0x7f080000;

  private R$font() {}
}

// Replacement for material-dialogs' DialogAction (not servable here: the served 0.9.6.0 needs the old
// support library): the three dialog buttons.
package com.afollestad.materialdialogs;

/**
 * Which button of a {@link MaterialDialog} was pressed.
 */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}

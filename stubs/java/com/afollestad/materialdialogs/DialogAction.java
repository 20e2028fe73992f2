// Stand-in for com.afollestad.materialdialogs.DialogAction (material-dialogs 0.9), which can't be
// had here (it needs the old support library). Only the buttons the app's dialogs use.
package com.afollestad.materialdialogs;

/** The dialog button that was pressed, passed to {@link MaterialDialog.SingleButtonCallback}. */
public enum DialogAction {
    POSITIVE,
    NEGATIVE
}

/*
 * Receives a dialog's type string and whether its positive button was chosen.
 */
package com.obrilix.properly.Misc;

public interface StandardDialogListener {
    void done(String type, boolean success);
}

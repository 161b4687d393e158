/*
 * Two callbacks with one signature, for updating an existing cleaning pin or adding one, each
 * given Px, Py and viewpagerPage.
 */
package com.obrilix.properly.OwnerActivities;

import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningPin;

public interface AddUpdatePinListener {
    void updatePin(OwnerObject_CleaningPin thisPin, int Px, int Py, int viewpagerPage);
    void addNewPin(OwnerObject_CleaningPin thisPin, int Px, int Py, int viewpagerPage);
}

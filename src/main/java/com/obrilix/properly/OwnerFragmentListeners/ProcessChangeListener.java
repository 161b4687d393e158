/*
 * Callback delivering a process name, its instruction text and an ArrayList of its cleaning
 * frames.
 */
package com.obrilix.properly.OwnerFragmentListeners;

import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningFrame;

import java.util.ArrayList;

public interface ProcessChangeListener {
	public void updateProcess(String name, String instruction,
			ArrayList<OwnerObject_CleaningFrame> frames);
}

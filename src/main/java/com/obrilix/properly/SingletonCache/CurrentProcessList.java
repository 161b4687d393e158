/*
 * Keeps a single app-wide, mutable list of OwnerObject_CleaningFrame objects in a static field.
 */
package com.obrilix.properly.SingletonCache;

import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningFrame;

import java.util.ArrayList;

public class CurrentProcessList {
    public static ArrayList<OwnerObject_CleaningFrame> processList=new ArrayList<>();
}

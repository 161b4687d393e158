/*
 * Lets list items report through isSection whether they are section headers.
 */
package com.obrilix.properly.Misc;

public interface HeaderSection {

    public boolean isSection();
}

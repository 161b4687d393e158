/*
 * Holds a fixed header string as a HeaderSection item; isSection returns true, setting it apart
 * from OwnerContactContent rows.
 */
package com.obrilix.properly.OwnerSectionHeader;

import com.obrilix.properly.Misc.HeaderSection;

public class OwnerContactHeader implements HeaderSection {

    private final String status;

    public OwnerContactHeader(String txtHeader) {
        this.status  = txtHeader;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}

/*
 * Holds a fixed header string for the owner dashboard list; isSection returns true, setting it
 * apart from OwnerDashboardContent rows.
 */
package com.obrilix.properly.OwnerSectionHeader;

import com.obrilix.properly.Misc.HeaderSection;

public class OwnerDashboardHeader implements HeaderSection {
    private final String status;
    public OwnerDashboardHeader(String txtHeader){
        this.status = txtHeader;

    }

    public String getStatus() {
        return status;
    }

    @Override
    public boolean isSection() {
        return true;
    }

}

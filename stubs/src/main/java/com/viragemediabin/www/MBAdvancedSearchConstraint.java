// Stand-in for the platform type com.viragemediabin.www.MBAdvancedSearchConstraint: one metadata condition of an advanced search.
package com.viragemediabin.www;

import org.apache.axiom.om.OMElement;

public class MBAdvancedSearchConstraint {

    private String metadataID;
    private OMElement metadataValue;
    private String searchOperator;

    public void setMetadataID(String metadataID) {
        this.metadataID = metadataID;
    }

    public void setMetadataValue(OMElement metadataValue) {
        this.metadataValue = metadataValue;
    }

    public void setSearchOperator(String searchOperator) {
        this.searchOperator = searchOperator;
    }
}

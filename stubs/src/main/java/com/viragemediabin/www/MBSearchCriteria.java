// Stand-in for the platform type com.viragemediabin.www.MBSearchCriteria: the text, order and constraints of an asset search.
package com.viragemediabin.www;

public class MBSearchCriteria {

    private String searchText;
    private String sortID;
    private boolean sortAscOrder = true;
    private MBAdvancedSearchConstraintGroup advancedSearchConstraintGroup;

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getSortID() {
        return sortID;
    }

    public void setSortID(String sortID) {
        this.sortID = sortID;
    }

    public boolean getSortAscOrder() {
        return sortAscOrder;
    }

    public void setSortAscOrder(boolean sortAscOrder) {
        this.sortAscOrder = sortAscOrder;
    }

    public void setAdvancedSearchConstraintGroup(MBAdvancedSearchConstraintGroup advancedSearchConstraintGroup) {
        this.advancedSearchConstraintGroup = advancedSearchConstraintGroup;
    }
}

// Stand-in for the platform type com.viragemediabin.www.MBAdvancedSearchConstraintGroup: conditions of an advanced search joined by one operator.
package com.viragemediabin.www;

public class MBAdvancedSearchConstraintGroup {

    private String booleanOperator;
    private ArrayOfAnyType items;

    public void setBooleanOperator(String booleanOperator) {
        this.booleanOperator = booleanOperator;
    }

    public void setItems(ArrayOfAnyType items) {
        this.items = items;
    }
}

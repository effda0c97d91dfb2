// Stand-in for the platform type com.viragemediabin.www.ArrayOfAnyType: the items of an advanced search constraint group.
package com.viragemediabin.www;

public class ArrayOfAnyType {

    private Object[] anyType;

    public void setAnyType(Object[] anyType) {
        this.anyType = anyType;
    }
}

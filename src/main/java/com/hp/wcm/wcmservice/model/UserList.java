package com.hp.wcm.wcmservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple Model Object to hold a list of {@link WorkareaUser}
 */
public class UserList extends BaseModel {

    /**
     * Starts as an empty list. setData stores whatever reference it is given, including null.
     */
    private List<WorkareaUser> data;

    /**
     * Starts with an empty list, so getData returns a non-null list until setData replaces it.
     */
    public UserList() {
        this.data = new ArrayList<WorkareaUser>();
    }

    /**
     * @return the list of data.
     */
    public List<WorkareaUser> getData() {
        return data;
    }

    public void setData(List<WorkareaUser> data) {
        this.data = data;
    }

}

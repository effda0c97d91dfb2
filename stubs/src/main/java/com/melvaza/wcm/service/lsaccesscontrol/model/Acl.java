// Stand-in for the platform type com.melvaza.wcm.service.lsaccesscontrol.model.Acl: the users and groups allowed to see a runtime item.
package com.melvaza.wcm.service.lsaccesscontrol.model;

import java.util.ArrayList;
import java.util.List;

public class Acl {

    private final List<String> users;
    private final List<String> groups;

    public Acl(List<String> users, List<String> groups) {
        this.users = new ArrayList<String>(users);
        this.groups = new ArrayList<String>(groups);
    }

    public List<String> getUsers() {
        return users;
    }

    public List<String> getGroups() {
        return groups;
    }
}

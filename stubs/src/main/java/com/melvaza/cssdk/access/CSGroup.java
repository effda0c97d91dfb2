// Stand-in for the platform type com.melvaza.cssdk.access.CSGroup: a group of users; members come from the setting
// wcm.groups ("group1:user1,user2;group2:user3").
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CSGroup extends CSPrincipal {

    private final Set<String> members = new LinkedHashSet<String>();

    CSGroup(String name, Set<String> members) {
        super(name);
        this.members.addAll(members);
    }

    public String getDisplayName() {
        return getName();
    }

    public String getDescription() {
        return getName();
    }

    boolean hasMember(CSUser user) {
        return members.contains(user.getName());
    }

    public CSIterator getUsers(boolean recursive) throws CSException {
        List<CSUser> users = new ArrayList<CSUser>();
        for (String member : members) {
            users.add(CSPrincipalManager.user(member));
        }
        return new CSIterator(users, 0, -1);
    }
}

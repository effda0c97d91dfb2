/*
 * Abstract group lookup over a content store client, with a shared error key for group failures.
 * searchGroup by category is deprecated, while getAllGroups returns GroupInfo entries and declares
 * no checked exception.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.GroupServiceException;
import com.melvaza.cssdk.common.CSClient;

import java.util.List;

public abstract class GroupService extends StoreService {

    public static final String GROUP_SERVICE_ERROR = "Service.Groups.Error";

    @Deprecated
    public abstract List<String> searchGroup(CSClient client, String groupCategory) throws GroupServiceException;

    public abstract List<GroupInfo> getAllGroups(CSClient client);
}

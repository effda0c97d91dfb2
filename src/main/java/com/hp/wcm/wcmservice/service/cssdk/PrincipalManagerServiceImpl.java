package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.Group;
import com.hp.wcm.wcmservice.model.Role;
import com.hp.wcm.wcmservice.model.User;
import com.hp.wcm.wcmservice.utils.JsonUtil;
import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSRoleManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * This class implements the Principal mapping service to get the data from the
 * interweb jar files.
 * 
 * 
 */
@Service
public class PrincipalManagerServiceImpl extends StoreService implements
		PrincipalManagerService {
	/**
	 * One logger shared by all instances. Each lookup logs its failure here before wrapping it, so
	 * the cause is recorded even if the caller swallows the TeamsiteServiceException.
	 */
	private static final Log LOGGER = LogFactory
			.getLog(PrincipalManagerServiceImpl.class);

	/**
	 * Retrieves the Team Site Users With User name and Display name.
	 * 
	 * 
	 * 
	 * @param csClient
	 *            csClient - the connection to TeamSite server
	 * @return The list of users in TS
	 * @throws TeamsiteServiceException
	 *             throws An error from TeamSite Java API layer
	 */
	@Override
    public List<User> getAllTSUsers(CSClient csClient)
			throws TeamsiteServiceException {
		CSPrincipalManager manager = null;
		CSIterator usersIterator = null;
		List<User> usersList = new ArrayList<User>();

		try {
			manager = csClient.getPrincipalManager();
			usersIterator = manager.getAllTSUsers();

			// A null iterator from the principal manager is treated as "no users", giving an empty
			// list rather than an error.
			if (usersIterator != null) {
				while (usersIterator.hasNext()) {
					// The cast assumes the iterator yields only CSUser. Any other element type
					// raises ClassCastException, which the generic catch below wraps as
					// TeamsiteServiceException.
					CSUser csUser = (CSUser) usersIterator.next();
					usersList.add(new User(csUser.getName(), csUser
							.getDisplayName()));
				}
			}
		} catch (CSException e) {
			LOGGER.error("failed to get the Team Site Users with CSException:",
					e);
			throw new TeamsiteServiceException(e);
		} catch (Exception e) {
			LOGGER.error("failed to get the Team Site Users with Exception:", e);
			throw new TeamsiteServiceException(e);
		}
		return usersList;
	}

	/**
	 * Retrieves the Team Site Roles with Role name and Display name
	 * 
	 * 
	 * 
	 * @param csClient
	 *            csClient - the connection to TeamSite server
	 * @return The list of roles in TS
	 * @throws TeamsiteServiceException
	 *             throws An error from TeamSite Java API layer
	 * 
	 */

	@Override
    public List<Role> getAllTSRoles(CSClient csClient)
			throws TeamsiteServiceException {
		CSRoleManager rMgr = null;
		List<Role> rolesList = new ArrayList<Role>();
		CSRole[] csRoles = null;

		try {
			rMgr = csClient.getRoleManager();

			csRoles = rMgr.getAllRoles();
			// A null role array gives an empty list, the same as having no roles.
			if (csRoles != null) {

				for (CSRole role : csRoles) {
					rolesList.add(new Role(role.getName(), role
							.getDisplayName()));
				}
			}
		} catch (CSException e) {
			LOGGER.error("failed to get the Team Site Roles with CSException:",
					e);
			throw new TeamsiteServiceException(e);
		} catch (Exception e) {
			LOGGER.error("failed to get the Team Site Roles with Exception:", e);
			throw new TeamsiteServiceException(e);
		}
		return rolesList;
	}

	/**
	 * Retrieves the Team Site Groups with User name and Display name
	 * 
	 * 
	 * 
	 * @param csClient
	 *            csClient - the connection to TeamSite server
	 * @return The list of groups in TS
	 * @throws TeamsiteServiceException
	 *             throws An error from TeamSite Java API layer
	 * 
	 */
	@Override
    public List<Group> getAllTSGroups(CSClient csClient)
			throws TeamsiteServiceException {
		CSPrincipalManager manager = null;
		CSIterator groupsIterator = null;
		List<Group> groupsList = new ArrayList<Group>();

		try {
			manager = csClient.getPrincipalManager();
			groupsIterator = manager.getAllTSGroups();
			// A null iterator gives an empty list, the same as having no groups.
			if (groupsIterator != null) {
				while (groupsIterator.hasNext()) {
					CSGroup csgroup = (CSGroup) groupsIterator.next();
					groupsList.add(new Group(csgroup.getName(), csgroup
							.getDisplayName()));
				}
			}
		} catch (CSException e) {
			LOGGER.error(
					"failed to get the Team Site Groups with CSException:", e);
			throw new TeamsiteServiceException(e);
		} catch (Exception e) {
			LOGGER.error("failed to get the Team Site Groups with Exception:",
					e);
			throw new TeamsiteServiceException(e);
		}
		return groupsList;
	}

	/**
	 * Builds a JSON object with the keys Users, Roles and Groups, each holding the matching list.
	 * The three lookups run one after another. If any one fails, the whole call fails and no
	 * partial JSON is produced.
	 */
	@Override
	public String getAllRolesUsersGroupsAsJson(CSClient csClient)
			throws TeamsiteServiceException {

		List<User> userList = null;
		List<Role> rolesList = null;
		List<Group> groupsList = null;
		Map<String, List> map = new HashMap<String, List>();

		try {
			userList = getAllTSUsers(csClient);
			rolesList = getAllTSRoles(csClient);
			groupsList = getAllTSGroups(csClient);
		} catch (Exception e) {
			LOGGER.error(
					"failed to get all the roles,Users,Groups data as Json and the issue is:",
					e);
			throw new TeamsiteServiceException(e);
		}
		map.put(USERS, userList);
		map.put(ROLES, rolesList);
		map.put(GROUPS, groupsList);
		return JsonUtil.toJson(map);
	}
}

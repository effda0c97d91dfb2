/*
 * Reads groups from the content server through the CSSDK client and returns them either as display
 * names or as GroupInfo records. Each lookup runs twice, first for group type 0 (labelled
 * TeamSite) and then for type 1 (labelled OS), so results always list TeamSite groups before OS
 * groups. getAllGroups chains searchGroups on one shared list. Any CSException is logged and
 * rethrown as a GroupServiceException with the "Service.Groups.Error" key.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.GroupServiceException;
import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.query.CSAttributeCase;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * GroupServiceImpl essentially is a client that interacts with the methods in
 * CSSDK which can get info about groups from TeamSite.
 *
 */
public class GroupServiceImpl extends GroupService {

	/**
	 * Member logger.
	 */
	private static final Log LOGGER = LogFactory
			.getLog(ProjectServiceImpl.class);

	/**
	 * Location label stored in each GroupInfo built from type 0 groups.
	 */
	private static final String TEAMSITE = "TeamSite";

	/**
	 * Location label stored in each GroupInfo built from type 1 groups.
	 */
	private static final String OS = "OS";

	@Override
	@Deprecated
	public List<String> searchGroup(CSClient csClient, String groupId) {
		try {
			CSPrincipalQuery query = null;
			query = new CSGroupQuery(csClient.getContext().getLocale());
			query.addSelector("name");
			query.addSelector("displayname");
			query.addSelector("description");
			// Both name and display name are matched against the same groupId, ignoring case.
			query.addMatchesConstraint("displayname", groupId,
					CSAttributeCase.INSENSITIVE);
			query.addMatchesConstraint("name", groupId,
					CSAttributeCase.INSENSITIVE);

			// group type 0: TeamSite groups
			CSIterator iterTS = csClient.getPrincipalManager().searchGroups(
					0, query.getQueryXML(), 0,
					10);

			// Type 0 names are added first, and type 1 names are appended to the same list below.
			ArrayList<String> matchedGroups = new ArrayList<String>();
			while (iterTS.hasNext()) {
				matchedGroups.add(((CSGroup) iterTS.next()).getDisplayName());
			}

			// group type 1: OS groups
			CSIterator iterOS = csClient.getPrincipalManager().searchGroups(
					1, query.getQueryXML(), 0, 10);

			while (iterOS.hasNext()) {
				matchedGroups.add(((CSGroup) iterOS.next()).getDisplayName());
			}
			return matchedGroups;
		} catch (CSException e) {
			LOGGER.error("Error in get groups call " + e);
			throw new GroupServiceException(
					"Service.Groups.Error", e);
		}
	}

	/**
	 * Retrieves the list of all groups.
	 *
	 * @param csClient
	 *            - the {@link CSClient}
	 * @return - the groups
	 */
	@Override
	public List<GroupInfo> getAllGroups(CSClient csClient) {
		try {
			List<GroupInfo> groupInfo = new ArrayList<GroupInfo>();
			groupInfo = searchGroups(groupInfo, csClient,
					0, TEAMSITE);
			// The second call appends to the list the first call returned, so the result holds
			// type 0 groups followed by type 1 groups.
			groupInfo = searchGroups(groupInfo, csClient,
					1, OS);
			return groupInfo;
		} catch (CSException e) {
			LOGGER.error("Error in getAllGroups call " + e);
			throw new GroupServiceException(
					"Service.Groups.Error", e);
		}

	}

	/**
	 * Adds to and returns the caller's list rather than a new one, so groupInfo must be non-null
	 * and mutable.
	 */
	public List<GroupInfo> searchGroups(List<GroupInfo> groupInfo,
			CSClient csClient, int groupType, String location)
			throws CSException {
		CSIterator groupIter = null;
		CSPrincipalQuery query = new CSGroupQuery(csClient.getContext()
				.getLocale());
		String myQuery = query.getQueryXMLForAllGroups();
		groupIter = csClient.getPrincipalManager().searchGroups(groupType,
				myQuery.toString(), 0, -1);
		while (groupIter.hasNext()) {
			CSGroup listedGroup = (CSGroup) groupIter.next();
			String displayName = listedGroup.getDisplayName();
			// Each group is loaded again by its name so its users can be read, which costs
			// one extra server call per group.
			CSGroup group = csClient.getGroup(listedGroup.getName(), false);
			CSIterator users = group.getUsers(false);
			GroupInfo groupInfoObject = new GroupInfo(displayName,
					group.getName(), group.getDescription(), location,
					Long.valueOf(users.getTotalSize()));
			groupInfo.add(groupInfoObject);
		}
		return groupInfo;

	}

}

package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.Group;
import com.hp.wcm.wcmservice.model.Role;
import com.hp.wcm.wcmservice.model.User;
import com.melvaza.cssdk.common.CSClient;

import java.util.List;

/**
 * This class defines the service for {@link CSPrincipalManager}<br>
 * 
 * 
 *
 */
public interface PrincipalManagerService {
	

	/**
	 * Keys of the map that getAllRolesUsersGroupsAsJson turns into JSON, so they become the
	 * top-level property names of that JSON. Renaming one changes the output format for every
	 * consumer.
	 */
	final public static String USERS ="Users";
	final public static String ROLES ="Roles";
	final public static String GROUPS ="Groups";
	
	
	
	/**
	 * Retrieves all the Team Site Users With User name and Display name.
	 * 
	 *
	 * @param csClient
	 *            the connection to TeamSite server
	 * @return List of users
	 * @throws TeamsiteServiceException 
	 *            throws An error from TeamSite Java API layer
	 */
	List<User> getAllTSUsers(CSClient csClient) throws TeamsiteServiceException;

	/**
	 * Retrieves the Team Site Roles with Role name and Display name
	 * 
	 * @param csClient
	 *            the connection to TeamSite server
	 * @return
	 * @throws TeamsiteServiceException
	 *             throws An error from TeamSite Java API layer
	 */

	List<Role> getAllTSRoles(CSClient csClient) throws TeamsiteServiceException;

	/**
	 * Retrieves the Team Site Groups with User name and Display name
	 * 
	 * @param csClient
	 *            the connection to TeamSite server
	 * @return
	 * @throws TeamsiteServiceException
	 *             
	 */
	List<Group> getAllTSGroups(CSClient csClient) throws TeamsiteServiceException;
	
	
	/**
	 * Retrieves all the Team Site Roles,Users,Groups in a Json format
	 * 
	 * @param csClient  csClient
	 *            
	 *                      the connection to TeamSite server
	 * @return
	 * @throws TeamsiteServiceException
	 * 
	 */
	 
	String getAllRolesUsersGroupsAsJson(CSClient csClient) throws TeamsiteServiceException;
}

/*
 * Turns CSSDK user lookups into User model objects. getUser wraps the active user from
 * getActiveUser and converts CSException into UserServiceException. getUserDisplayNames resolves
 * login names one at a time and tolerates failures for individual names.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.UserServiceException;
import com.hp.wcm.wcmservice.model.User;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides implementation for handling the user service operations using CS-SDK
 *
 */
public class UserServiceImpl extends UserService {

	/**
	 * Registered under the abstract UserService class, so entries log under that category.
	 */
	private static final Log LOGGER = LogFactory.getLog(UserService.class);

	/* (non-Javadoc)
	 * @see com.hp.wcm.wcmservice.service.cssdk.UserService#getUser(com.melvaza.cssdk.common.CSClient)
	 */
	@Override
	public User getUser(CSClient csClient) throws UserServiceException {
		try {
			return new User(getActiveUser(csClient));
		} catch (CSException e) {
			LOGGER.error("Failed to get current user", e);
			throw new UserServiceException("Service.User.Error", e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.hp.wcm.wcmservice.service.cssdk.UserService#getUserDisplayNames(java.util.List, com.melvaza.cssdk.common.CSClient)
	 */
	public List<User> getUserDisplayNames(List<String> userNames, CSClient sessionFactory){
	  List<User> users = new ArrayList<User>();
	  // Null or empty input skips the loop and returns an empty list, never null.
	  if(userNames != null && userNames.size() != 0){
	    for(String user: userNames){
	      String displayName = null , email = null;
	      if(StringUtils.isNotEmpty(user)){
	        try {
	        CSUser userObj = sessionFactory.getUser(user, true);
	            
	            if(userObj == null) {
  	            if(LOGGER.isDebugEnabled()) {
  	              LOGGER.error("Failed to get CSUser for user ["+user+"] - might be corrupted or non-existent login name");
  	            }
	            } else {
	              displayName = userObj.getDisplayName();
	              email = userObj.getEmailAddress();
	            }
	        
	        // An entry is added even when the lookup returned null: display name falls back to the
	        // login name and email to an empty string, e.g. login "jdoe" with no CSUser gives
	        // User("jdoe", "jdoe", "").
	        users.add(new User(user, StringUtils.isEmpty(displayName)? user : displayName, StringUtils.isEmpty(email) ? "" : email));	        		
          } catch (Exception e) {
            // A failure for one name drops only that name, and empty names are skipped too, so the
            // result can be shorter than the input.
            LOGGER.error("Failed to get user display name and email for login name ["+user+"]", e);
          }
	        
	      }
	    }
	  } else {
	    if(LOGGER.isDebugEnabled()) {
	      LOGGER.debug("No user login names found in URL");
	    }
	    
	  }
	  
	  return users;
	}
}

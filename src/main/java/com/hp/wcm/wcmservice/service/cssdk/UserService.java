package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.UserServiceException;
import com.hp.wcm.wcmservice.model.User;
import com.melvaza.cssdk.common.CSClient;

import java.util.List;

/**
 * Holds the list of operations that can be performed over a user
 *
 */
public abstract class UserService extends StoreService {

  /**
   * Gets current user
   * 
   * @param csClient CSSDK session factory
   * @return
   * @throws UserServiceException
   */
  public abstract User getUser(CSClient csClient) throws UserServiceException;
  
  /**
   * Gets the user display names for the list of userids
   * 
   * @param ids user login names
   * @param sessionFactory CSSDK session factory
   * @return
   */
  public abstract List<User> getUserDisplayNames(List<String> ids, CSClient sessionFactory);

}

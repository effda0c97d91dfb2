/*
 * Builds the list of reviewers for a work area. It resolves the work area from its vpath, takes
 * the work area's group, and keeps each group member who holds a role named "reviewer" on the work
 * area's branch. The list is sorted by display name. A blank vpath instead returns two fixed
 * default users. Every exception raised inside the lookup, including the missing branch and
 * missing group cases, is caught and rethrown as ReviewerServiceException with
 * REVIEWERS_VIEW_ERROR and the original as cause.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.model.UserList;
import com.hp.wcm.wcmservice.model.WorkareaUser;
import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

@Service
public class ReviewerServiceImpl extends ReviewerService {

	private static final Log LOGGER = LogFactory.getLog(ReviewerServiceImpl.class);
	
	public static final String REVIEWER_ROLE = "reviewer";

	@Override
	public UserList getReviewers(CSClient csClient, String workAreaVPath)
			throws ReviewerServiceException {

		UserList response = new UserList();

		if (StringUtils.isNotBlank(workAreaVPath)) {
			try {
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug("Getting reviewers for workarea " + workAreaVPath);
				}
				
				CSWorkarea workarea = csClient.getWorkarea(
						new CSVPath(workAreaVPath), true);
				
				// When the work area is not found, the response is returned with no data and with
				// the success and authorized flags untouched.
				if (null != workarea) {
					
					List<WorkareaUser> users = new ArrayList<WorkareaUser>();
					
					CSBranch branch = workarea.getBranch();
					if (branch == null) {
						LOGGER.error("The branch associated with the workarea "
								+ workarea.toString() + " is null");
						// Thrown inside the try block, so it reaches callers as the cause of a
						// ReviewerServiceException, not directly.
						throw new ProjectNotFoundException(workAreaVPath);
					}

					CSGroup group = workarea.getGroup();
					if (group == null) {
						LOGGER.error("The group associated with the branch "
								+ branch.toString() + " is null");
						throw new ReviewerServiceException("Service.Project.GroupNotFound");
					}
					
					// The loop also treats a null iterator as an empty group.
					CSIterator usersInGroup = group.getUsers(true);
					
					while (usersInGroup != null && usersInGroup.hasNext()) {
						
						CSUser gUser = (CSUser) usersInGroup.next();
						// Roles are read from the branch for each user, so reviewers are the group
						// members holding the role on that branch.
						CSRole roles[] = branch.getRoles(gUser);
						
						if ((roles != null) && (roles.length > 0)) {
							for (CSRole item : roles) {
								// A user is added once for each role entry named "reviewer".
								if (item.getName().equals(REVIEWER_ROLE)) {
									users.add(new WorkareaUser(gUser));
								}
							}
						}
						
					}
					
					// Data is set only when at least one reviewer was found.
					if (null != users && users.size() > 0){
						Collections.sort(users, WorkareaUser.getDisplayNameComparator());
						response.setData(users);
					}
					
					response.setSuccess(true);
					response.setAuthorized(true);
				}
			} catch (Exception e) {
				LOGGER.error(
						"Error while attempting to getting reviewer list for "
								+ workAreaVPath, e);
				response.setSuccess(false);
				throw new ReviewerServiceException(REVIEWERS_VIEW_ERROR, e);
			}
		} else {
			if(LOGGER.isWarnEnabled()) {
				LOGGER.warn("Got empty areavpath parameter. Falling back to default");
			}
			// The fallback list is added without setting the success or authorized flags.
			response.getData().add(new WorkareaUser("iwmaster", "iwmaster"));
			response.getData().add(new WorkareaUser("root", "root"));
		}
		
		return response;
	}
	

}

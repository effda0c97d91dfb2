package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.exception.WorkFlowServiceTypeParameterException;
import com.hp.wcm.wcmservice.exception.WorkFlowTaskException;
import com.hp.wcm.wcmservice.model.WorkFlowTask;
import com.hp.wcm.wcmservice.request.WorkFlowTaskRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.util.CSQueryBuilder;
import com.hp.wcm.wcmservice.utils.WorkFlowTaskComparator;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflowEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the work flow tasks service
 *
 */
public class WorkFlowTaskServiceImpl extends WorkFlowTasksService {

    private static final Log LOGGER = LogFactory.getLog(WorkFlowTasksService.class);
    
    @Override
	public PaginationResponse<WorkFlowTask> getWorkFlowTasks(final WorkFlowTaskRequest request) throws WorkFlowServiceTypeParameterException {
    	// Only grouptask, usertask, alltask and user-grouptask are accepted. Any other type is
    	// rejected before the server is contacted. A null type throws NullPointerException.
    	final String projectId = request.getProjectId();
    	// validate the request parameters as part of service call
    	if(!request.getType().equals("grouptask") && !request.getType().equals("usertask")
				&& !request.getType().equals("alltask") && !request.getType().equals("user-grouptask")) {
			throw new WorkFlowServiceTypeParameterException("Service.WorkFlowTask.TypeParameter.Error");
		}
    	final PaginationResponse<WorkFlowTask> result = new PaginationResponse<WorkFlowTask>();
		// pass the request object for dependent
		result.setRequest(request);
		final List<WorkFlowTask> workFlowTasks = new ArrayList<WorkFlowTask>(); 
		final CSClient csClient = request.getCsClient();
		final CSUser user = csClient.getCurrentUser();
		try {
			final CSWorkarea wa = getWorkArea(csClient, projectId);
			final CSWorkflowEngine wfe = csClient.getWorkflowEngine();
			final CSQueryBuilder queryBuilder = new CSQueryBuilder();
			final String query = queryBuilder.buildWorkFlowTasksQuery(request, user, wa);
			int offset = request.getOffset();
			int limit = request.getLimit();
			// if the request type is AllTask, we can't make a query on pagination in the csIterator
			// And, we can't know that the workflow belong to specified workarea=projectId or not from the csQuery alone
			if(request.getType().equals("alltask")) {
				// A limit of -1 is passed to getTasksByQuery for alltask so that the whole result
				// comes back. The workarea filter and the sort below must see every task before
				// counting. The offset is applied after the sort, so the engine starts at 0.
				offset = 0;
				limit = -1;
			}
			// For the types other than alltask, the offset and limit are applied by the engine,
			// and the total size comes from the iterator.
			final CSIterator tasks = wfe.getTasksByQuery(query.toString(), offset, limit);
			result.setTotalCount(tasks.getTotalSize());
			while (tasks.hasNext()) {
				final Object next = tasks.next();
				final WorkFlowTask wt = getTask(csClient, (CSTask)next);
				// Tasks without a name are dropped but stay counted in the total for the types
				// other than alltask.
				if(wt.getName() == null) {
					continue;
				}
				// Only an alltask request marked as workarea specific is filtered here. A task is
				// kept when its area matches the branch name of the workarea.
				if(!request.getType().equals("alltask") || !request.isWaSpecific() || wa.getBranch().getName().equals(wt.getArea())) {				
					workFlowTasks.add(wt);
				}
			}
			if(request.getType().equals("alltask")) {
				final WorkFlowTaskComparator wfComparator = WorkFlowTaskComparator.getComparatorBasedOnSortType(request);
				Collections.sort(workFlowTasks, wfComparator);
				// For alltask the total count is replaced by the filtered list size. Then the
				// requested offset and limit are applied to the sorted list.
				result.setTotalCount(workFlowTasks.size());
				final int from = Math.min(request.getOffset(), workFlowTasks.size());
				final int to = (request.getLimit() < 0 || request.getLimit() >= workFlowTasks.size() - from)
						? workFlowTasks.size() : from + request.getLimit();
				workFlowTasks.subList(to, workFlowTasks.size()).clear();
				workFlowTasks.subList(0, from).clear();
				
			}
			result.setCurrentCount(workFlowTasks.size());
			result.setItems(workFlowTasks);
		} catch (final ProjectNotFoundException e) {
			LOGGER.error("Failed to get work flow tasks.", e);
			throw new WorkFlowTaskException("Service.ProjectNotFound", e);
		} catch (CSException e) {
			LOGGER.error("Failed to get work flow tasks.", e);
			throw new WorkFlowTaskException("Service.WorkFlowTask.Error", e);				
		} catch (TeamsiteServiceException e) {
			LOGGER.error("Failed to get work flow tasks.", e);
			throw new WorkFlowTaskException("Service.WorkareaNotfound", e);
		}
		return result;
	}

	/**
	 * populate WorkFlowTask model object
	 * @param csClient
	 * @param task
	 * @return
	 * @throws CSException
	 */
	private WorkFlowTask getTask(final CSClient csClient, final CSTask task) throws CSException {
		        
        WorkFlowTask wt = new WorkFlowTask();
        if ( task == null ) return wt;
        wt = WorkFlowTask.populateBean(csClient, task);
        return wt;
    }

}

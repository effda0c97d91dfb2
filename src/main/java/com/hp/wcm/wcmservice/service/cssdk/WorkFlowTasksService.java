package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.WorkFlowTaskException;
import com.hp.wcm.wcmservice.model.WorkFlowTask;
import com.hp.wcm.wcmservice.request.WorkFlowTaskRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;

/**
 * Abstract class for work flow tasks service
 *
 */
public abstract class WorkFlowTasksService extends StoreService {
	
	/**
	 * gets the work flow tasks for the specified request
	 * 
	 * @param request
	 * @return
	 * @throws com.hp.wcm.wcmservice.exception.WorkFlowTaskException
	 */
	public abstract PaginationResponse<WorkFlowTask> getWorkFlowTasks(WorkFlowTaskRequest request) throws WorkFlowTaskException;
}

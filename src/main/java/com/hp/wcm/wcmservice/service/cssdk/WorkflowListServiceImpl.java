/*
 * Lists the workflow jobs owned by a given user, or by the current user when no owner id is given,
 * and returns them sorted by priority, activation time or due date. The owner name goes into a
 * query from WFQueryBuilder.myJobs, the engine runs it, and each non-null result becomes a
 * Workflow whose due date is moved into the client locale's time zone. Three compare methods back
 * six comparator fields: each ascending and descending pair shares one method with the arguments
 * swapped. The ToCompare helpers substitute defaults for missing values. Exceptions inside the
 * method surface as WorkflowListException.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.WorkflowListException;
import com.hp.wcm.wcmservice.model.Workflow;
import com.hp.wcm.wcmservice.request.Order;
import com.hp.wcm.wcmservice.request.WorkflowListRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.cssdk.workflow.CSWorkflowEngine;
import com.melvaza.ui.teamsite.workflow.InvalidWFQueryException;
import com.melvaza.ui.teamsite.workflow.WFQuery;
import com.melvaza.ui.teamsite.workflow.WFQueryBuilder;
import com.melvaza.ui.teamsite.workflow.job.SetJobAttributesCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Default Implementation for WorkflowListService interface
 *
 */
public class WorkflowListServiceImpl extends StoreService implements WorkflowListService {
	
	static final String FIELD_PRIORITY = "priority"; //the only field by which Default is sorted
	static final String FIELD_DUE_DATE = "dueDate";
	static final String FIELD_ACTIVATION_TIME = "activationTime";
	/**
	 * Used for jobs whose priority string is null or empty, so such jobs sort together with jobs
	 * of priority 4.
	 */
	static final Integer DEFAULT_PRIORITY = new Integer(4);
	/**
	 * Fixed once at class load, so every job without an initiation date compares as if it started
	 * at that moment.
	 */
	static final Date DEFAULT_ACTIVATION_TIME = new Date();
	/**
	 * Date.getSeconds of the load time is 0 to 59 (up to 61 by its contract), so this default lies
	 * at most 549000 ms after the epoch; loading at second 30 gives 270000 ms. Undated jobs
	 * therefore sort before any later due date in ascending order.
	 */
	static final Date DEFAULT_DUE_DATE = new Date(DEFAULT_ACTIVATION_TIME.getSeconds()*9000);

    /**
     * Logs under the interface's name rather than this class's.
     */
    private static final Log LOGGER = LogFactory.getLog(WorkflowListService.class);

    /**
     * @see com.hp.wcm.wcmservice.service.cssdk.WorkflowListService#getWorkFlowList(com.hp.wcm.wcmservice.request.WorkflowListRequest)
     */
    @Override
    public PaginationResponse<Workflow>	getWorkFlowList(final WorkflowListRequest request) throws WorkflowListException {
    	final PaginationResponse<Workflow> response = new PaginationResponse<Workflow>();
        response.setRequest(request);
        try {
        final CSClient csClient = request.getCsClient();

        String jobOwner = request.getOwnerId();
        if (StringUtils.isEmpty(jobOwner)) {
        	//get current user's workflows only
        	final CSUser currentUser = csClient.getCurrentUser();
        	jobOwner = currentUser.getName();
        }
        
        final CSWorkflowEngine csWorkflowEngine = csClient.getWorkflowEngine();
        
        //use the WorkflowQueryBuilder to build the query.
        final WFQuery workFlowQuery = WFQueryBuilder.myJobs(new WFQuery(), jobOwner);

        String query = "";
        try {
            query = workFlowQuery.getQuery();
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("buildWorkFlowJobsQuery: " + query);
        } catch (final InvalidWFQueryException e) {
            LOGGER.error("Failed building jobs query: " + e);
            throw new WorkflowListException("Service.WorkFlowList.Error", e);
        }
        
        final List<Workflow> jobs = new ArrayList<Workflow>();
        
        CSWorkflow[] csWorkflows = csWorkflowEngine.getWorkflowsByQuery(query);
        // totalCount counts the engine's raw results, nulls included, while currentCount is later
        // reset to the non-null jobs kept. No offset or limit is applied, so every job is
        // returned.
        int totalCount = csWorkflows.length;
        int currentCount = totalCount;

        if (totalCount == 0) {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("No workflows returned by the WorkFlowJobsQuery: " + query);
        } else {
            for (final CSWorkflow csWorkflow : csWorkflows) {
            	
            	if ( csWorkflow != null ) {
                    final Workflow job = new Workflow(csWorkflow);
                    Date dueDate = job.getDueDate();
                    //need to convert work flow's dueDate from server time zone to client time zone
                    //DefaultProvider.getListOfCurrentJobs() -> ListManager -> SetJobAttributesCommand, getThisTimeInLocalZone
                    if (dueDate != null) {
	                    // A new command object is made for each dated job; its conversion takes
	                    // the due date in milliseconds and the client's locale.
	                    final SetJobAttributesCommand jobAttributeSetter = new SetJobAttributesCommand();
	                    final Date thisTimeInLocalZone = jobAttributeSetter.getThisTimeInLocalZone(dueDate.getTime(), 
	                    		csClient.getContext().getLocale());
	                    job.setDueDate(thisTimeInLocalZone);
                    }
                    jobs.add( job );
            	}
            }
            
            currentCount = jobs.size();
            
            String sort = request.getSort();
            Order order = request.getOrder();
    		// A null sort selects priority ascending whatever order was requested. With a field
    		// given but a null order, order == Order.ASC is false, so the descending comparator is
    		// chosen.
    		if(sort == null) { //defaults 
    			sort = FIELD_PRIORITY; 
    			order = Order.ASC; 
    		} 

			Comparator<Workflow> comparator = null;
			if(sort.equals(FIELD_PRIORITY)) {
				comparator = (order == Order.ASC ? JOB_PRIORITY_COMPARATOR_ASC : JOB_PRIORITY_COMPARATOR_DESC);
			} else if (sort.equals(FIELD_ACTIVATION_TIME)) {
				comparator = (order == Order.ASC ? JOB_ACTIVATION_TIME_COMPARATOR_ASC : JOB_ACTIVATION_TIME_COMPARATOR_DESC);
			} else if (sort.equals(FIELD_DUE_DATE)) {
				comparator = (order == Order.ASC ? JOB_DUE_DATE_COMPARATOR_ASC : JOB_DUE_DATE_COMPARATOR_DESC);
			} else {
				// An unknown field falls back to priority ascending instead of failing the
				// request.
				LOGGER.error("Not supported sorting field: [" + sort + "]; will sort by " + FIELD_PRIORITY + ", " + Order.ASC);
				comparator = JOB_PRIORITY_COMPARATOR_ASC;				
			}

			// A non-numeric priority makes new Integer throw NumberFormatException during this
			// sort, and the outer catch turns it into WorkflowListException.
			Collections.sort(jobs, comparator);
        }
        
        response.setCurrentCount(currentCount);
        response.setTotalCount(totalCount);
        response.setItems(jobs);
    	return response;
        } catch (final Exception e) {
            LOGGER.error("Failed getting work flows: ", e);
            throw new WorkflowListException("Service.WorkFlowList.Error", e);
        }
    }   
    
	/**
	 * Parses the priority string to an Integer; "2" gives 2, while "" or null gives
	 * DEFAULT_PRIORITY, 4.
	 */
	public Integer getPriorityToCompare(final Workflow workflow) {		
		final String priority = workflow.getPriority();
		return StringUtils.isEmpty(priority) ? DEFAULT_PRIORITY: new Integer(priority);
	}
	
    /**
     * A missing initiation date is replaced by the class-load time.
     */
    public Date getActivationTimeToCompare(final Workflow workflow) {       
        final Date activationTime = workflow.getInitiationDate();
		return (activationTime == null ? DEFAULT_ACTIVATION_TIME: activationTime);

	}
	
    /**
     * A missing due date is replaced by DEFAULT_DUE_DATE, so two undated jobs compare as equal
     * here.
     */
    public Date getDueDateToCompare(final Workflow workflow) {       
        final Date dueDate = workflow.getDueDate();
		return (dueDate == null ? DEFAULT_DUE_DATE: dueDate);
	}
    
	/**
	 * Priority first, due date as tie-break: two jobs of priority 2 with due dates 1000 ms and
	 * 2000 ms give a negative result, so the earlier-due one comes first.
	 */
	public int comparePriorities(final Workflow workflow1, final Workflow workflow2) {
		final int compared = getPriorityToCompare(workflow1).compareTo(getPriorityToCompare(workflow2));
		//is zero if the priorities are the same.
		//for the same priority, check due date.
		return (compared == 0 ? getDueDateToCompare(workflow1).compareTo(getDueDateToCompare(workflow2)): compared);
	}
	
	/**
	 * Activation time first, due date as tie-break; two jobs with no initiation date both get the
	 * load-time default and are settled by due date.
	 */
	public int compareActivationTimes(final Workflow workflow1, final Workflow workflow2) {
		final int compared = getActivationTimeToCompare(workflow1).compareTo(getActivationTimeToCompare(workflow2));
		//is zero if the times are the same.
		//for the same activation time, check due date
		return (compared == 0 ? getDueDateToCompare(workflow1).compareTo(getDueDateToCompare(workflow2)): compared);
	}

	/**
	 * Due date first, priority as tie-break; two undated jobs tie on DEFAULT_DUE_DATE and are
	 * ordered by priority.
	 */
	public int compareDueDates(final Workflow workflow1, final Workflow workflow2) {
		final int compared = getDueDateToCompare(workflow1).compareTo(getDueDateToCompare(workflow2));
		//is zero if the dates are the same.
		//for the same due date, check priority
		return (compared == 0 ? getPriorityToCompare(workflow1).compareTo(getPriorityToCompare(workflow2)): compared);		
	}
	
	//compare by priority: low-to-high values
	private final Comparator<Workflow> JOB_PRIORITY_COMPARATOR_ASC = new Comparator<Workflow>() {
		@Override
		public int compare(final Workflow workflow1, final Workflow workflow2) {
	        return comparePriorities(workflow1, workflow2);
		}
	};	

	/**
	 * Swaps the arguments instead of negating the result, so the due-date tie-break is reversed
	 * too.
	 */
	private final Comparator<Workflow> JOB_PRIORITY_COMPARATOR_DESC = new Comparator<Workflow>() {
		@Override
		public int compare(final Workflow workflow1, final Workflow workflow2) {
	        return comparePriorities(workflow2, workflow1);
		}
	};
	
	/**
	 * Ascending activation time. These comparators are instance fields because they call the
	 * instance compare methods.
	 */
	private final Comparator<Workflow> JOB_ACTIVATION_TIME_COMPARATOR_ASC = new Comparator<Workflow>() {
		@Override
		public int compare(final Workflow workflow1, final Workflow workflow2) {
	        return compareActivationTimes(workflow1, workflow2);
		}
	};	

	/**
	 * Reverses both the activation time and its due-date tie-break by swapping the arguments.
	 */
	private final Comparator<Workflow> JOB_ACTIVATION_TIME_COMPARATOR_DESC = new Comparator<Workflow>() {
		@Override
		public int compare(final Workflow workflow1, final Workflow workflow2) {
	        return compareActivationTimes(workflow2, workflow1);
		}
	};
	
	/**
	 * Ascending due date, with lower priority first among equal due dates.
	 */
	private final Comparator<Workflow> JOB_DUE_DATE_COMPARATOR_ASC = new Comparator<Workflow>() {
		@Override
		public int compare(final Workflow workflow1, final Workflow workflow2) {
	        return compareDueDates(workflow1, workflow2);
		}
	};	

	/**
	 * Latest due date first, with higher priority first among equal due dates.
	 */
	private final Comparator<Workflow> JOB_DUE_DATE_COMPARATOR_DESC = new Comparator<Workflow>() {
		@Override
		public int compare(final Workflow workflow1, final Workflow workflow2) {
	        return compareDueDates(workflow2, workflow1);
		}
	};
    	
}

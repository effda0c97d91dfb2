/*
 * Collects the workflow models and templates offered in a project's workarea and returns them as
 * one sorted, paged response. The request method gets both lists through the project-id overload,
 * which looks up the workarea and joins models and then templates. It sorts the joined list by
 * name when it holds two or more entries, then walks it to cut out one page. Errors from the SDK
 * lookups are logged and rethrown as WorkFlowInfoServiceException. The request's sort field is
 * read only to warn about values other than name.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.request.Order;
import com.hp.wcm.wcmservice.request.WorkFlowInfoRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.modeler.subscription.AvailableModels;
import com.melvaza.ui.teamsite.workflow.wft.AvailableTemplates;
import com.melvaza.ui.teamsite.workflow.wft.Wft;
import com.melvaza.xml100.xml.ConditionExpressionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Intermediate class for getting models and templates
 *
 */
public class WorkFlowInfoServiceImpl extends WorkFlowInfoService {

    /**
     * Orders workflows by String.compareTo on their names; for DESC the sign of the result is
     * flipped, so equal names still give 0 in both directions.
     */
    static class WftComparator implements Comparator<Wft> {

        /**
         * ASC is only an initial value; the constructor always overwrites it with the direction it
         * is given.
         */
        private Order sortOrder = Order.ASC;

        WftComparator(Order sortDirection) {
            sortOrder = sortDirection;
        }
        
        /**
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(Wft a, Wft b) {
            int order = a.getName().compareTo(b.getName());
            if (sortOrder.equals(Order.DESC)) {
                order *=-1;
            }
            return order;
        }
    }

    /**
     * Protected and static, so subclasses log under this class's name.
     */
    protected static final Log LOGGER = LogFactory.getLog(WorkFlowInfoServiceImpl.class);

    /**
     * @return WorkFlows
     * @throws ProjectNotFoundException
     */
    @Override
    public PaginationResponse<Wft> getAvailableWorkFlows(final WorkFlowInfoRequest workFlowRequest)
            throws ProjectNotFoundException, WorkFlowInfoServiceException {

        PaginationResponse<Wft> result = new PaginationResponse<Wft>();
        final List<Wft> workFlows = getAvailableWorkFlows(workFlowRequest.getProjectId(), 
                workFlowRequest.getCsClient(),
                workFlowRequest.getWorkFlowType());

        // The total is taken before paging, so it counts every model and template, not just the
        // returned page.
        result.setTotalCount(workFlows.size());
        int i = 0;
        int count = 0;
        
        //sort
        if (workFlows.size() > 1) {
            final String sortField = workFlowRequest.getSort();
            final Order sortOrder = workFlowRequest.getOrder();       
            LOGGER.debug("sorting work flows by " + sortField + " " + sortOrder);

            // A request without a sort field sorts by name.
            if (sortField != null && !sortField.equalsIgnoreCase("name")) {
                LOGGER.warn("Unsupported Work Flow sort field ignored: " + workFlowRequest.getSort());
            }

            // The list is ordered by name in the request's direction whatever sort field was
            // given, including an unsupported one.
            Collections.sort(workFlows, new WftComparator(sortOrder));  
        }

        //paginate
        final List<Wft> items = new ArrayList<Wft>();
        for (final Wft workFlow : workFlows) {
            // Trace with 5 entries, offset 2, limit 2: i is 0 and 1 for the first two, which are
            // skipped; the third and fourth are added, count reaches 2 and the loop breaks. A
            // negative limit makes count > limit true from the first entry, so the page comes back
            // empty.
            if (i++ < workFlowRequest.getOffset() || count > workFlowRequest.getLimit()) {
                continue;
            }
            items.add(workFlow);
            count++;
            // The check comes after the add, so a page holds up to limit items (a limit of 0 still
            // yields one item).
            if (count >= workFlowRequest.getLimit()) {
                break;
            }
        }

        result.setItems(items);
        // currentCount equals items.size(), which can differ from the requested limit at the edges
        // traced above.
        result.setCurrentCount(count);

        return result;
    }

    /**
     * @param projectId
     * @param client
     * @return
     */
    @Override
    public List<Wft> getAvailableWorkFlows(final String projectId, 
            final CSClient client, final String workFlowType) {
        // A new ArrayList is needed to join the two lists, since both helpers return fixed-size
        // Arrays.asList views; entries are not de-duplicated.
        final List<Wft> workFlows = new ArrayList<Wft>();

        final CSWorkarea projectArea = getWorkArea(client, projectId);
        final List<Wft> models = getWorkFlowModels(client, projectArea, workFlowType);
        workFlows.addAll(models);
        
        final List<Wft> templates = getWorkFlowTemplates(client, projectArea, workFlowType);
        workFlows.addAll(templates);

        return workFlows;
    }

    /* (non-Javadoc)
     * @see com.hp.wcm.wcmservice.service.cssdk.WorkFlowInfoService#hasAvailableWorkFlows(java.lang.String, com.melvaza.cssdk.common.CSClient, java.lang.String)
     */
    @Override
    public boolean hasAvailableWorkFlows(final String projectId,
            final CSClient client, final String workFlowType) {
        // Both lists are fetched in full even when models alone would settle the answer; true when
        // their combined size is above zero.
        final CSWorkarea projectArea = getWorkArea(client, projectId);
        final List<Wft> models = getWorkFlowModels(client, projectArea, workFlowType);
        final List<Wft> templates = getWorkFlowTemplates(client, projectArea, workFlowType);
        return models.size() + templates.size() > 0;
    }

    /**
     * @param client
     * @param node
     * @return List of Wft
     */
    protected List<Wft> getWorkFlowModels(final CSClient client, final CSNode node, final String workFlowType) {
        LOGGER.debug("getting models with workflow type " + workFlowType + " in " + node.getVPath());
        Wft[] workFlows;
        try {
            // The SDK's checked ConditionExpressionException and CSException are logged and
            // rethrown wrapped in WorkFlowInfoServiceException, which this method can throw
            // without a throws clause.
            workFlows = AvailableModels.getSubscribedModels(client, node, workFlowType);
            LOGGER.debug("work flow models found: " + workFlows.length);
        } catch (final ConditionExpressionException e) {
            LOGGER.error("error getting available models", e);
            throw new WorkFlowInfoServiceException(e);
        } catch (final CSException e) {
            LOGGER.error("error getting available models", e);
            throw new WorkFlowInfoServiceException(e);
        }
        // Arrays.asList returns a fixed-size list backed by the SDK's array.
        return Arrays.asList(workFlows);
    }

    /**
     * @param client
     * @param node
     * @return List of Wft
     */
    protected List<Wft> getWorkFlowTemplates(final CSClient client, final CSNode node, final String workFlowType) {
        LOGGER.debug("getting models with workflow type " + workFlowType + " in " + node.getVPath());
        Wft[] workFlows;
        try {
            // Templates are looked up for the client's current user, whereas models are looked up
            // with the client itself.
            workFlows = AvailableTemplates.getWfts(client.getCurrentUser(), node, workFlowType);
            // A null from getWfts becomes an empty array, so the length log and Arrays.asList
            // below work and callers get an empty list.
            if (workFlows == null) {
                workFlows = new Wft[0];
            }
            LOGGER.debug("work flow templates found: " + workFlows.length);
        } catch (final ConditionExpressionException e) {
            LOGGER.error("error getting available models", e);
            throw new WorkFlowInfoServiceException(e);
        } catch (final CSException e) {
            LOGGER.error("error getting available models", e);
            throw new WorkFlowInfoServiceException(e);
        } catch (final IOException e) {
            LOGGER.error("error getting available models", e);
            throw new WorkFlowInfoServiceException(e);
        }
        return Arrays.asList(workFlows);
    }

    @Override
    public List<String> getAvailableWorkFlowTypes() {
        // Always exactly one type, new_job, in a new mutable list on each call.
        final List<String> results = new ArrayList<String>();
        results.add("new_job");
        return results;
    }

}

/*
 * Orders workflow tasks and picks the comparator for a task request. The default order is by
 * priority, then user tasks first, then newest activation first. The two activation-time
 * subclasses reuse the same protected helpers but use activation date as the first key. Each
 * helper returns a negative value when the first task sorts earlier.
 */
package com.hp.wcm.wcmservice.utils;

import com.hp.wcm.wcmservice.model.WorkFlowTask;
import com.hp.wcm.wcmservice.request.Order;
import com.hp.wcm.wcmservice.request.WorkFlowTaskRequest;

import java.util.Comparator;

/**
 * Comparators to sort workflow task based on priority; type and activation date.
 */
public class WorkFlowTaskComparator implements Comparator<WorkFlowTask> {
    static final String ATTR_SORT_ACTIVATIONTIME = "activationTime";

    public static WorkFlowTaskComparator getComparatorBasedOnSortType(WorkFlowTaskRequest request) {
        // Sort and order must be non-null. Any pair other than activationTime with DESC or ASC
        // falls back to the default priority-first comparator.
        if (request.getSort().equals(ATTR_SORT_ACTIVATIONTIME) && request.getOrder().equals(Order.DESC)) {
            return new WFTNewestFirstComparator();
        } else if (request.getSort().equals(ATTR_SORT_ACTIVATIONTIME) && request.getOrder().equals(Order.ASC)) {
            return new WFTOldestFirstComparator();
        }

        return new WorkFlowTaskComparator();
    }

    /**
     * Lower priority numbers sort first; a missing priority counts as 4.
     */
    protected int compareBasedOnPriorities(WorkFlowTask wf1, WorkFlowTask wf2) {
        // Priorities must be numeric strings, or parseInt throws. Example: "1" against null gives
        // 1 - 4 = -3, so the first task sorts earlier.
        final int priorityOfWF1 = wf1.getPriority() == null ? 4 : Integer.parseInt(wf1.getPriority());
        final int priorityOfWF2 = wf2.getPriority() == null ? 4 : Integer.parseInt(wf2.getPriority());
        return priorityOfWF1 - priorityOfWF2;
    }

    /**
     * User tasks sort before other task types.
     */
    protected int compareBasedOnType(WorkFlowTask wf1, WorkFlowTask wf2) {
        // Types must be non-null. Two different non-user types compare as 0, which passes the
        // decision to the next key.
        if (wf1.getType().equals(wf2.getType())) {
            return 0;
        } else if (wf1.getType().equals("usertask")) {
            return -1;
        } else if (wf2.getType().equals("usertask")) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Later activation dates sort first.
     */
    protected int compareNewestActivationFirst(WorkFlowTask wf1, WorkFlowTask wf2) {
        // Example: wf1 activated after wf2 gives -1, so wf1 sorts first, and equal dates give 0.
        if (wf1.getDateSince().after(wf2.getDateSince())) {
            return -1;
        } else if (wf2.getDateSince().after(wf1.getDateSince())) {
            return 1;
        }
        return 0;
    }

    /**
     * Earlier activation dates sort first.
     */
    protected int compareOldestActivationFirst(WorkFlowTask wf1, WorkFlowTask wf2) {
        // The signs are the reverse of the newest-first check, so a later wf1 sorts after wf2.
        if (wf1.getDateSince().after(wf2.getDateSince())) {
            return 1;
        } else if (wf2.getDateSince().after(wf1.getDateSince())) {
            return -1;
        }
        return 0;
    }

    @Override
    public int compare(WorkFlowTask wt1, WorkFlowTask wt2) {
        final int priorityComparision = compareBasedOnPriorities(wt1, wt2);
        if (priorityComparision == 0) {
            final int typeComparision = compareBasedOnType(wt1, wt2);
            if (typeComparision == 0) {
                return compareNewestActivationFirst(wt1, wt2);
            }
            return typeComparision;

        }
        return priorityComparision;
    }

}

package com.hp.wcm.wcmservice.utils;

import com.hp.wcm.wcmservice.model.WorkFlowTask;

import java.util.Comparator;

/**
 * Comparators to sort workflow task based on Oldest to Newest; priority to type based.
 */
public class WFTOldestFirstComparator extends WorkFlowTaskComparator implements Comparator<WorkFlowTask> {

    /**
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(WorkFlowTask wt1, WorkFlowTask wt2) {
        // Ties on activation date fall back to priority, then to task type.
        final int activationDateComparision = compareOldestActivationFirst(wt1, wt2);
        if (activationDateComparision == 0) {
            final int priorityComparison = compareBasedOnPriorities(wt1, wt2);
            if (priorityComparison == 0) {
                return compareBasedOnType(wt1, wt2);
            }
            return priorityComparison;

        }
        return activationDateComparision;

    }

}

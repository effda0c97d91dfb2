package com.hp.wcm.wcmservice.model;

/**
 * Request for the insights tagging job on the given files; emailResults asks for the results to
 * be mailed to the creator.
 */
public class InsightsForm extends BaseJob
{
    /**
     * False unless set, so results are not mailed by default.
     */
    private boolean emailResults;

    public boolean isEmailResults()
    {
        return emailResults;
    }

    public void setEmailResults(boolean emailResults)
    {
        this.emailResults = emailResults;
    }
}

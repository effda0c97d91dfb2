/*
 * Adds an owner id to the request settings inherited from BaseRequest.
 */
package com.hp.wcm.wcmservice.request;

public class WorkflowListRequest extends BaseRequest
{
    protected String ownerId;

    public String getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(String theOwnerId)
    {
        ownerId = theOwnerId;
    }
}

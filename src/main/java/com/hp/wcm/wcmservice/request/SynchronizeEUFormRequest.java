/*
 * Holds an action code, which Bean Validation limits to 0 or 1, and a required form id string,
 * each reached through a plain getter and setter.
 */
package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public class SynchronizeEUFormRequest
{

    /**
     * These constraints take effect only when a Bean Validation validator is run on the object.
     */
    @NotNull
    @Min(0)
    @Max(1)
    private int action;

    @NotNull
    private String eformId;

    public int getAction()
    {
        return action;
    }

    public void setAction(int action)
    {
        this.action = action;
    }

    public String getEUFormId()
    {
        return eformId;
    }

    public void setEformId(String eformId)
    {
        this.eformId = eformId;
    }
}

/*
 * Holds a required action code limited to 0 or 1 and a required template id, and hands the id back
 * as a one-element array.
 */
package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public class SynchronizeTemplateRequest
{
    @NotNull
    @Min(0)
    @Max(1)
    private Integer action;

    @NotNull
    private String templateId;

    public int getAction()
    {
        return action;
    }

    public void setAction(Integer action)
    {
        this.action = action;

    }

    /**
     * Wraps the single stored id in a new array on each call; a null id gives an array holding one
     * null.
     */
    public String[] getTemplateId()
    {
        return new String[] { templateId };
    }

    public void setTemplateId(String templateId)
    {
        this.templateId = templateId;
    }

}

/*
 * Adds a deploy-only flag and a target environment name to the job fields inherited from BaseJob.
 */
package com.hp.wcm.wcmservice.model;

public class PublishForm extends BaseJob
{
    /**
     * Boxed, so it stays null until set.
     */
    private Boolean deployOnly;
    private String  environment;

    public void setDeployOnly(Boolean deployOnly)
    {
        this.deployOnly = deployOnly;
    }

    public Boolean getDeployOnly()
    {
        return this.deployOnly;
    }

    public String getEnvironment()
    {
        return environment;
    }

    public void setEnvironment(String environment)
    {
        this.environment = environment;
    }
}

package com.hp.wcm.wcmservice.model;

import java.util.List;

/**
 * A project together with the sites of its workarea.
 */
public class ProjectsAndSites
{
    private Project    project;
    private List<Site> sites;

    /**
     * The list is stored as passed, not copied, so later changes to it show through getSites.
     */
    public ProjectsAndSites(Project project, List<Site> sites)
    {
        this.project = project;
        this.sites = sites;
    }

    public Project getProject()
    {
        return project;
    }

    public List<Site> getSites()
    {
        return sites;
    }
}

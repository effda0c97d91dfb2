/*
 * Manages content-store projects, where each project is a branch that carries a project config
 * record (ProjectBLC, read and written through the inherited estudioBlc) and a configurations
 * record (through configurationsBlc), plus one workarea recorded in the project config. Listing
 * reads all project config records and keeps those whose branch still exists and that the caller
 * may see; it then filters by a name search, sorts and cuts out one page. Creating a project, or
 * converting an existing branch into one, writes both config records and then copies
 * out-of-the-box forms and a blog content template from the global area into the new workarea. The
 * forms are then submitted as a workflow job. Other methods check name uniqueness, validate a
 * runtime controller class by reflection, report whether a project's branch is indexed, read and
 * replace the configurations record as JSON, and gather per-page winner status for every site of a
 * project.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.wcm.wcmservice.euforms.EUFormUtils;
import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.BaseJob;
import com.hp.wcm.wcmservice.model.ContentTemplateData;
import com.hp.wcm.wcmservice.model.Project;
import com.hp.wcm.wcmservice.model.ProjectsAndSites;
import com.hp.wcm.wcmservice.model.Site;
import com.hp.wcm.wcmservice.model.User;
import com.hp.wcm.wcmservice.request.CreateProjectRequest;
import com.hp.wcm.wcmservice.request.Order;
import com.hp.wcm.wcmservice.request.ProjectRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.SiteRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.response.ValidFieldResponse;
import com.hp.wcm.wcmservice.service.cssdk.util.CSQueryBuilder;
import com.hp.wcm.wcmservice.service.lscs.LscsException;
import com.hp.wcm.wcmservice.service.lscs.LscsService;
import com.hp.wcm.wcmservice.service.lscs.LscsServiceFactory;
import com.hp.wcm.wcmservice.utils.VPathUtils;
import com.melvaza.cssdk.access.CSAuthenticationException;
import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.livesite.optimostwinner.factory.OptimostConsoleClientFactory;
import com.melvaza.livesite.optimostwinner.model.OptimostWinnerAssociation;
import com.melvaza.livesite.optimostwinner.model.PageInfo;
import com.melvaza.livesite.optimostwinner.model.WinnerStatus;
import com.melvaza.livesite.optimostwinner.util.OptimostWinnerUtil;
import com.melvaza.livesite.runtime.controller.RuntimeController;
import com.melvaza.livesite.spring.ApplicationContextUtils;
import com.melvaza.livesite.util.NodeHelper;
import com.melvaza.livesite.util.VPathHelper;
import com.melvaza.optimost.model.TSInfo;
import com.melvaza.wcm.install.util.InstallException;
import com.melvaza.wcm.install.util.InstalledComponent;
import com.melvaza.wcm.install.util.InstallerInventory;
import com.melvaza.wcm.install.util.InstallerInventoryNotFoundException;
import com.melvaza.wcm.service.blc.BranchConfigException;
import com.melvaza.wcm.service.configurations.blc.ConfigurationsBLC;
import com.melvaza.wcm.service.estudio.blc.ProjectBLC;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProviderFactory;
import com.melvaza.wcm.service.iwovregistry.adaptorclients.ServiceInfoAdaptorClient;
import com.melvaza.wcm.service.iwovregistry.adaptorclients.context.ContextProperties;
import com.melvaza.wcm.service.iwovregistry.adaptorclients.context.ServiceInfoContext;
import com.melvaza.wcm.service.iwovregistry.common.ConfigException;
import com.melvaza.wcm.service.iwovregistry.utils.IwovComponentNames;
import com.melvaza.wcm.service.iwovregistry.utils.ServiceIdUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * Manages projects. All project modifications should be created or modified using this class.
 */
@Service
public class ProjectServiceImpl extends StoreService implements ProjectService {
  private static final Log LOGGER = LogFactory.getLog(ProjectServiceImpl.class);
  /**
   * Compared for exact equality against the names of locally installed components, and also passed
   * as the component name in the remote registry lookup in isIndexerInstalled.
   */
  public static final String INDEXER_PRODUCT_NAME = "Indexer";
  /**
   * Passed as the registry connection's retry count, so the remote indexer lookup makes a single
   * attempt.
   */
  private static final int IR_CONN_MAX_RETRIES = 0;
  /**
   * Passed to the registry lookup as its connection timeout; it bounds how long isIndexerInstalled
   * can wait when the registry does not answer.
   */
  private static final int IR_CONN_TIMEOUT = 2000;
  /**
   * Suffix that names a copied form's messages folder: a form folder "contact" gets
   * "contact_iwformdata_v1" in the destination workarea, whatever revision the source folder's
   * name carries.
   */
  private String EU_FORMS_MESSAGES_DIR_v1 = "_iwformdata_v1";
  /**
   * {@inheritDoc}
   */
  @Override
  public PaginationResponse<Project> getProjects(ProjectRequest request) throws ProjectServiceException{
    //call underlying getProjects with user filter checking as false
    return getProjects(request,false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PaginationResponse<Project> getProjectsForUser(ProjectRequest request) throws ProjectServiceException{
    //call underlying getProjects with user filter checking as true
    return getProjects(request,true);
  }

  /**
   * Shared body of both public listing methods; userOnly is true only for getProjectsForUser. Any
   * exception, including the ProjectServiceException thrown inside, is logged and rethrown wrapped
   * in a new ProjectServiceException.
   */
  protected PaginationResponse<Project> getProjects(ProjectRequest request, boolean userOnly) throws ProjectServiceException {
    try {
      CSClient csClient = request.getCsClient();
      String query = request.getQuery();
      String sort = request.getSort();
      int offset = request.getOffset();
      int limit = request.getLimit();
      Order order = request.getOrder();

      PaginationResponse<Project> paginationResp = new PaginationResponse<Project>();
      paginationResp.setRequest(request);

      // get all app config managed estudio projects
      List<ProjectBLC> blcEStudio = estudioBlc.getEStudioProjects(csClient);

      List<Project> projects = new ArrayList<Project>();
      // The global-view operation is looked up once per call. If it is missing, no global project
      // is ever added to the list; the error is only logged.
      CSOperation op = csClient.getOperation("estudio.global.view", true);
      if (op == null){
        LOGGER.error("The user operation estudio.global.view was not found. The global project cannot be viewed by anyone!!");
      }

      // A null or empty config list leaves projects empty, and the method returns the empty-page
      // response further down.
      if (blcEStudio != null && blcEStudio.size() > 0) {
        //make a list of non-existing branches to delete
        List<ProjectBLC> toDelete = new ArrayList<ProjectBLC>();

        for (ProjectBLC projectBLC : blcEStudio) {
          CSVPath projectWorkAreaPath = projectBLC.getWorkAreaVPath();
          // Here a null branch means the config record points at a branch that no longer exists.
          // Such records are collected in toDelete rather than shown.
          CSBranch branch = csClient.getBranch(new CSVPath(projectBLC.getBranchVPath()), true);
          if (branch != null) {
            // Non-global projects are always listed when userOnly is false. When it is true, they
            // are listed only if the current user has the project's own workarea.
            if(!projectBLC.isGlobal()){
              if(userOnly) {
                //check current user has access to any workarea on this branch
                CSUser user = csClient.getCurrentUser();
                LOGGER.debug("checking user " + user.getName() + " WorkAreas for branch  " +  branch.getVPath());
                boolean hasUserAccessibleWorkarea = false;
                // Only the project's recorded workarea counts, matched with equalsIgnoreServer.
                // Having some other workarea on the same branch does not make the project visible.
                CSWorkarea[] workareas = branch.getWorkareasForUser(user, false);
                LOGGER.debug("workareas found:  " + workareas.length);
                for (CSWorkarea workarea : workareas) {
                  LOGGER.debug("checking workearea: " +  workarea.getVPath());
                  if (workarea.getVPath().equalsIgnoreServer(projectWorkAreaPath)) {
                    LOGGER.debug("found user accessible workarea " + workarea.getVPath());
                    hasUserAccessibleWorkarea = true;
                  }
                }
                if(!hasUserAccessibleWorkarea){
                  LOGGER.debug("branch skipped: no accessible workarea for user "  + user.getName());
                  // The project is skipped; the loop goes on to the next config record.
                  continue;
                }
              }
              LOGGER.debug("project on branch added to list:" + branch.getVPath());
              Project project = getProject(csClient,projectBLC,branch);
              projects.add(project);
            } else {
              LOGGER.debug("checking global branch " +  branch.getName());
              // Global projects appear only when the view operation exists and is permitted on
              // that branch. They are tagged with the fixed global site id "globalsite".
              if (null != op){
                boolean opPermitted = branch.isPermitted(op);
                LOGGER.debug("Operation " + op.getName() + " permitted: " + opPermitted);
                if(opPermitted){
                  Project project = getProject(csClient,projectBLC,branch);
                  project.setGlobalSiteId("globalsite");
                  projects.add(project);
                  LOGGER.debug("global project branch added to list:" + branch.getVPath());
                }
              }
            }
          } else {
            toDelete.add(projectBLC);
          }
        }

        //drop entries whose branch no longer exists
        for (ProjectBLC toDeleteBLC : toDelete) {
          // Removal happens after the loop because removing from blcEStudio while the for-each
          // iterator walks it would throw ConcurrentModificationException. It changes only the
          // list object returned by getEStudioProjects.
          blcEStudio.remove(toDeleteBLC);
        }
      }

      if (projects.size() > 0){
        // perform search as needed
        if(StringUtils.isNotEmpty(query)){
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Performing search based on search term:" + query);
          }
          CSQueryBuilder csQueryBuilder = new CSQueryBuilder();
          // The search term is turned into a regex by CSQueryBuilder. If that regex is empty, no
          // filtering happens and every project stays.
          String regex = csQueryBuilder.getItemNameRegex(query, false);
          if(StringUtils.isNotEmpty(regex)) {
            String regexLowerCase = regex.toLowerCase();
            // The loop walks backwards so that removing index i does not shift the elements still
            // to be checked. Both the name and the regex are lower-cased, which makes the match
            // case-insensitive.
            for (int i = projects.size() - 1; i >= 0; i--) {
              if (!projects.get(i).getName().toLowerCase().matches(regexLowerCase)) {
                projects.remove(i);
              }
            }
          }
        }
        // sort results
        paginationResp.setTotalCount(projects.size());
        // Sorting is by name only when sort equals "name" in any letter case. Any other value,
        // including null, sorts by modification date; any order other than Order.ASC, including
        // null, sorts descending.
        if(sort != null && sort.toUpperCase().equals("NAME")) {
          if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Sorting based on:" + sort);
          }
          if(order == Order.ASC){
            Collections.sort(projects, Project.getNameComparatorAsc());
          } else {
            Collections.sort(projects, Project.getNameComparatorDesc());
          }
        } else {
          if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Sorting based on:" + sort);
          }
          if(order == Order.ASC){
            Collections.sort(projects, Project.getModDateComparatorAsc());
          } else {
            Collections.sort(projects, Project.getModDateComparatorDesc());
          }
        }

        // paginate the results
        if (limit < 0) {
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("No Pagination");
          }
          paginationResp.setItems(projects);
          paginationResp.setCurrentCount(projects.size());
          return paginationResp;
        }
        List<Project> paginatedProjects = new ArrayList<Project>();
        if (offset < projects.size()) {
          // endIndex is the smaller of the list size and offset+limit. With 7 projects, offset 5
          // and limit 5, it is min(7,10)=7, so items 5 and 6 are returned. With offset 10 the page
          // is empty but totalCount stays 7.
          int endIndex = projects.size() < (offset + limit) ? projects.size() : offset + limit;
          for (int i = offset; i < endIndex; i++) {
            paginatedProjects.add(projects.get(i));
          }
        }
        paginationResp.setItems(paginatedProjects);
        paginationResp.setCurrentCount(paginatedProjects.size());
        return paginationResp;
      }
      else {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("No Projects");
        }
        // Reached when no config records existed or none survived the existence, access and
        // permission checks. The search term is not applied here.
        paginationResp.setTotalCount(0);
        paginationResp.setCurrentCount(0);
        paginationResp.setItems(new ArrayList<Project>());
        return paginationResp;
      }
    } catch (Exception e) {
      LOGGER.error("Exception in getProjects call:", e);
      throw new ProjectServiceException(e);
    }
  }

  @Override
  public PaginationResponse<ProjectsAndSites> getProjectsAndSites(ProjectRequest projectRequest,CSClient csClient,HttpServletRequest request) throws ProjectServiceException{
    // Uses the user-filtered, paged project list, then makes one site lookup per project on that
    // page. The total count set below is the size of this page, not the overall number of
    // projects.
    PaginationResponse<Project> projectsForUser = getProjectsForUser(projectRequest);
    PaginationResponse<ProjectsAndSites> paginationResp = new PaginationResponse<ProjectsAndSites>();
    List<ProjectsAndSites> objectProjectSiteList = new ArrayList<ProjectsAndSites>();
    for(Project project: projectsForUser.getItems()){
     List<Site> sites = getSitesByProjectId(project.getId(), csClient, request);
      ProjectsAndSites p = new ProjectsAndSites(project, sites);
      objectProjectSiteList.add(p);
    }
    paginationResp.setItems(objectProjectSiteList);
    paginationResp.setTotalCount(objectProjectSiteList.size());
    return paginationResp;
  }

  /**
   * Builds a SiteRequest with only the project id and asks a freshly constructed SiteServiceImpl
   * for the sites. Any failure is logged and wrapped in ProjectServiceException.
   */
  private List<Site> getSitesByProjectId(String projectId, CSClient csClient, HttpServletRequest request) throws ProjectServiceException{
    List<Site> sitesList = new ArrayList<Site>();
    try{
      SiteRequest siteRequest = new SiteRequest();
      siteRequest.setProjectId(projectId);
      SiteServiceImpl siteServiceImpl = new SiteServiceImpl();
      PaginationResponse<Site> sites = siteServiceImpl.getSites(csClient,siteRequest, request);
      sitesList =  sites.getItems();
    }catch(Exception e){
        LOGGER.error("Exception while getting sites ", e);
        throw new ProjectServiceException(e);
    }
    return sitesList;
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public Project getProject(CSClient csClient, String projectId) throws ProjectNotFoundException, ProjectServiceException {
    // getProjectBranch is called outside the try, so its ProjectNotFoundException reaches the
    // caller unwrapped. Only CSException from reading the config record or building the Project is
    // wrapped.
    CSBranch projectBranch = getProjectBranch(csClient,projectId);
    try {
      ProjectBLC projectBLC  = ProjectBranchConfigProviderFactory.getProvider().getProjectBLC(csClient,projectId);
      return getProject(csClient,projectBLC,projectBranch);
    } catch (CSException e) {
      LOGGER.error("error getting project " + projectId, e);
      throw new ProjectServiceException(e);
    }
  }

  /**
   * Starts from the branch's mapped properties, then overwrites name and id with the config
   * record's project name, so a project's id is always its name. The group is set only when the
   * workarea exists and has a group; the owner comes from the branch.
   */
  private Project getProject(CSClient client, ProjectBLC projectBLC, CSBranch branch) throws CSException {
    Project project = beanMapper.map(branch,Project.class);
    project.setName(projectBLC.getProjectName());
    project.setId(projectBLC.getProjectName());
    project.setGlobal(projectBLC.isGlobal());
    // The workarea path is stored without its server part. The Project therefore carries a
    // server-independent path that later CSVPath lookups accept.
    CSVPath workAreaPath = projectBLC.getWorkAreaVPath().getPathNoServer();
    project.setWorkAreaVPath(workAreaPath.toString());
    CSWorkarea workarea = client.getWorkarea(workAreaPath,true);
    if(workarea != null && workarea.getGroup() != null) {
      project.setGroup(workarea.getGroup().getDisplayName());
    }
    User user = User.getBean(branch.getOwner());
    project.setOwner(user);
    return project;
  }

  /* (non-Javadoc)
   * @see com.hp.wcm.wcmservice.service.cssdk.ProjectService#updateProjectProperties(com.melvaza.cssdk.common.CSClient, java.lang.String, com.hp.wcm.wcmservice.request.CreateProjectRequest)
   */
  @Override
  public Project updateProjectProperties(CSClient csClient,String projectId,CreateProjectRequest updatedProject) throws ProjectServiceException{
    // Renaming changes the project id, because id equals name. The steps run in order: rename the
    // project config record, update the configurations record with the new name, set the
    // description, then read the config back under the new name.
    try{
      ProjectBLC projectBLC = estudioBlc.getProjectBLC(csClient, projectId);
      CSBranch branch = csClient.getBranch(new CSVPath(projectBLC.getBranchVPath()), false);

      estudioBlc.changeEstudioProjectName(csClient, projectId, updatedProject.getName());
      // Receives the branch that was resolved before the rename. The branch object stays valid
      // because only the config records change their name, not the branch.
      configurationsBlc.updateProjectConfigurations(csClient, branch, projectId, updatedProject.getName());

      //update description
      branch.setDescription(updatedProject.getDescription());

      //Update Branch
      ProjectBLC newprojectBLC = estudioBlc.getProjectBLC(csClient, updatedProject.getName());

      // Rebuilt from the renamed config record only to learn the workarea path; the group update
      // below applies to that workarea.
      Project project = getProject(csClient,newprojectBLC,branch);
      //Update the workarea
      CSVPath workAreaPath = new CSVPath(project.getWorkAreaVPath());
      // The workarea's group is replaced with the requested group. The method then returns a fresh
      // read under the new name, which reflects the rename, description and group.
      CSWorkarea workarea = csClient.getWorkarea(workAreaPath,true);
      //Update group
      workarea.setGroup(csClient.getGroup(updatedProject.getGroup(), true));
      //Return the updated project
      return getProject(csClient,updatedProject.getName());
    }catch (CSException  e) {
      // Every CSException is reported with the update error key; no finer mapping is done here.
      LOGGER.error("Exception in createProjects call:"+e);
      throw new ProjectServiceException("Service.Project.Update.Error",e);
    }
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public Project createProject(CSClient csClient,CreateProjectRequest newProject) throws ProjectServiceException {
    // Missing store defaults to "default". Any later step's CSException or BranchConfigException
    // is mapped to a message key. A name clash on branch creation becomes ProjectExistsException.
    try {
      if(StringUtils.isEmpty(newProject.getStore())){
        newProject.setStore("default");
      }

      // The parent branch is /<store>/main unless an explicit vpath is given. For store "sales"
      // the new project branch is created under /sales/main.
      CSVPath branchVPath = new CSVPath("/").concat(newProject.getStore()).concat("main");
      if(StringUtils.isNotEmpty(newProject.getVpath())){
        branchVPath = new CSVPath(newProject.getVpath());
      }
      CSBranch branch = csClient.getBranch(branchVPath, false);
      // The sub-branch is named after the project and owned by the current user. It is based on
      // the parent's first edition and given the requested group and description.
      CSBranch newBranch = branch.createSubBranch(newProject.getName(), csClient.getCurrentUser(),
          csClient.getGroup(newProject.getGroup(),true), newProject.getDescription(), branch.getFirstEdition() , 0);

      // create the workarea
      newBranch.createWorkarea("default", csClient.getCurrentUser(), csClient.getGroup(newProject.getGroup(),true),
          null, branch.getFirstEdition());

      // save config wrapper object
      ProjectBLC projectBlc = new ProjectBLC(newProject.getName(),"default");
      // The project config record must be saved on the new branch before it is read back by name.
      // getProject needs the stored record's workarea path.
      estudioBlc.setConfig(newBranch,projectBlc);
      ProjectBLC savedProjectBLC = estudioBlc.getProjectBLC(csClient, projectBlc.getProjectName());

      // add estudio configurations BLC for project
      ConfigurationsBLC projectConfigBlc = new ConfigurationsBLC(newProject.getName());
      // A fresh configurations record named after the project is saved too, so
      // getProjectConfigurations finds it without creating one lazily.
      configurationsBlc.setConfig(newBranch,projectConfigBlc);

      Project createdProject = getProject(csClient,savedProjectBLC,newBranch);
      // By this point the branch, workarea and both config records exist. A failure while copying
      // forms propagates as ProjectServiceException and leaves them in place.
      copyProjectRequiredOOTBFiles(csClient, createdProject);
      return createdProject;
    } catch (CSAuthorizationException e) {
      LOGGER.error("Exception in createProjects call:"+e);
      throw new ProjectServiceException("Service.NoAuth.Error",e);
    } catch (CSAuthenticationException ce) {
      LOGGER.error("Exception in createProjects call:"+ce.toString());
      throw new ProjectServiceException("Service.NoAuth.Error",ce);
    } catch (CSExpiredSessionException se) {
      LOGGER.error("Exception in createProjects call:"+se);
      throw new ProjectServiceException("Service.Project.Create.Error",se);
    } catch (CSObjectAlreadyExistsException e) {
      LOGGER.error("Exception in createProjects call:"+e);
      throw new ProjectExistsException("Service.Project.Exists.Error",e);
    } catch (CSException e) {
      LOGGER.error("Exception in createProjects call:"+e);
      throw new ProjectServiceException("Service.Project.Create.Error",e);
    } catch (BranchConfigException e) {
      LOGGER.error("Exception in createProjects call:"+e);
      throw new ProjectServiceException("Service.Project.Create.Error",e);
    }
  }

  @Override
  public Project createProjectFrom(CSClient csClient, CreateProjectRequest legacyProject)
      throws ProjectExistsException, ProjectServiceException,
      IllegalArgumentException {

    // Both vpaths are checked before anything touches the store; a missing one fails with
    // IllegalArgumentException, not a service exception.
    if (StringUtils.isEmpty(legacyProject.getVpath())) {
      throw new IllegalArgumentException("Legacy project vpath is required");
    }
    if (StringUtils.isEmpty(legacyProject.getWorkAreaVPath())) {
      throw new IllegalArgumentException("Legacy workarea vpath is required");
    }
    try {
      // The name (id) of the project should be unique for the server.
      if (estudioBlc.getProjectVPath(legacyProject.getName()) != null) {
        CSObjectAlreadyExistsException e = new CSObjectAlreadyExistsException(17, "Project exists in estudio with same id "+legacyProject.getName(), null);
        throw new ProjectExistsException("Service.Project.Exists.Error", e);
      }

      // Get the branch
      String branchVPath = legacyProject.getVpath();
      // The existing branch must be found, or the call fails with the branch-not-found key and the
      // path. Its group and description are then overwritten with the requested values.
      CSBranch branch = csClient.getBranch(new CSVPath(branchVPath), true);
      if (null == branch) {
        throw new ProjectServiceException("Service.Project.Convert.BranchNotfound", new CSVPath(branchVPath));
      }
      // update the group
      branch.setGroup(csClient.getGroup(legacyProject.getGroup(), true));
      // update the description
      branch.setDescription(legacyProject.getDescription());

      // Search for the work area
      CSVPath workAreaPath = new CSVPath(legacyProject.getWorkAreaVPath());
      // The legacy workarea must exist. Its last path segment is what the new config record stores
      // as the workarea name.
      if (null == csClient.getWorkarea(workAreaPath, true)) {
        throw new ProjectServiceException("Service.Project.Convert.WorkareaNotFound", workAreaPath);
      }

      // Set the estudio meta information
      ProjectBLC projectBLC = new ProjectBLC(legacyProject.getName(), workAreaPath.getName());
      // For a workarea path ending in "shared", the config record is ProjectBLC(name, "shared").
      // After this call getWorkArea can resolve the workarea from the project name.
      estudioBlc.setConfig(branch, projectBLC);

      // Get the work area. Estudio would do this.
      CSWorkarea workArea = getWorkArea(csClient,legacyProject.getName());
      // update the group
      workArea.setGroup(csClient.getGroup(legacyProject.getGroup(), true));
      // update the description
      workArea.setDescription(legacyProject.getDescription());
      
      // Create a new project.
      Project convertedProject = beanMapper.map(branch,Project.class);
      // Mirrors what getProject would produce: name and id are both the project name. The group is
      // read back from the workarea after it was just updated.
      convertedProject.setName(legacyProject.getName());
      convertedProject.setId(legacyProject.getName());
      convertedProject.setWorkAreaVPath(workAreaPath.toString());
      convertedProject.setDescription(legacyProject.getDescription());
      convertedProject.setGroup(workArea.getGroup().getDisplayName());
      // Converted projects receive the same out-of-the-box forms and blog template as newly
      // created ones. A form-copy failure here ends the call with ProjectServiceException after
      // the config record has been written.
      copyProjectRequiredOOTBFiles(csClient, convertedProject);
      return convertedProject;
    } catch (CSAuthorizationException e) {
      LOGGER.error("Exception in createProjectFrom call:"+e);
      throw new ProjectServiceException("Service.NoAuth.Error",e);
    } catch (CSExpiredSessionException e) {
      LOGGER.error("Exception in createProjectFrom call:"+e);
      throw new ProjectServiceException("Service.Project.Convert.Error",e);
    } catch (CSRemoteException e) {
      LOGGER.error("Exception in createProjectFrom call:"+e);
      throw new ProjectServiceException("Service.Project.Convert.Error",e);
    } catch (CSException e) {
      LOGGER.error("Exception in createProjectFrom call:"+e);
      throw new ProjectServiceException("Service.Project.Convert.Error",e);
    } catch (BranchConfigException e) {
      LOGGER.error("Exception in createProjectFrom call:"+e);
      throw new ProjectServiceException("Service.Project.Convert.Error",e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteProject(CSClient csClient, String projectId) throws ProjectNotFoundException, ProjectServiceException {
    // getProjectBranch throws ProjectNotFoundException for an unknown id before anything is
    // deleted. The config record is removed only after the branch delete succeeds, so a failed
    // delete leaves the record intact.
    CSBranch projectBranch = getProjectBranch(csClient,projectId);
    try {
      projectBranch.delete();
    } catch (CSException e) {
      throw new ProjectServiceException("Service.Project.Error",e);
    }
    ProjectBranchConfigProviderFactory.getProvider().removeProjectBLC(projectId);
    // the configurationsBlc entry is left in place and is reused
    // in case the branch is re-created
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UniqueFieldResponse uniqueName(CSClient csClient,String name, Boolean isLegacy,String store)
      throws ProjectServiceException {
    // The response starts as unique and is flipped to false on the first clash found. isLegacy is
    // unboxed, so it must not be null.
    UniqueFieldResponse response = new UniqueFieldResponse();
    response.setUnique(true);
    try{
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Checking this project name for uniqueness: " + name);
      }
      if (isLegacy) {
        // Legacy conversions reuse an existing branch, so only the project config names are
        // checked.
        if (estudioBlc.getProjectVPath(name) != null) {
          response.setUnique(false);
          return response;
        }
      }
      else {
        // New projects must clash neither with a config name nor with an existing branch where
        // createProject would put them. For store "default" and name "promo", that branch is
        // /default/main/promo.
        if (estudioBlc.getProjectVPath(name) != null
            || csClient.getBranch(new CSVPath("/").concat(store).concat("main")
                .concat(name), true) != null) {
          response.setUnique(false);
          return response;
        }
      }
    } catch (CSAuthorizationException e) {
      LOGGER.error("Exception in createProjects call:"+e);
      throw new ProjectServiceException("Service.NoAuth.Error",e);
    } catch (CSAuthenticationException ce) {
        LOGGER.error("Exception in createProjects call:"+ce.toString());
        throw new ProjectServiceException("Service.NoAuth.Error",ce);
    } catch (CSExpiredSessionException se) {
      LOGGER.error("Exception in createProjects call:"+se);
      throw new ProjectServiceException("Service.Project.Create.Error",se);
    } catch (CSRemoteException e) {
        LOGGER.error("Exception in createProjects call:"+e);
        throw new ProjectServiceException("Service.Project.Create.Error",e);
    } catch (CSException e) {
      LOGGER.error("Exception in createProjects call:"+e);
      throw new ProjectServiceException("Service.Project.Create.Error",e);
    }
    return response;
  }

  @Override
  public ValidFieldResponse validateController(CSClient csClient,String className, String methodName) throws TeamsiteServiceException {
    // Messages are resource keys, not text. A null methodName checks only that the class can be
    // loaded.
    boolean valid = true;
    String message = null;
    try {
      Class<?> clazz = ClassUtils.getClass(className);
      if( null != methodName){
        // getMethod finds only public methods, inherited ones included, whose parameter list
        // exactly equals the controller parameter types.
        Method method = clazz.getMethod(methodName,RuntimeController.CONTROLLER_PARAMETER_TYPES);
        Class<?> returnType = method.getReturnType();
        // The return type must be exactly the controller return type; a subtype fails this equals
        // check.
        if(!returnType.equals(RuntimeController.CONTROLLER_RETURN_TYPE)){
          valid = false;
          message = "common.properties.controllers.invalidReturnType";
        }
      }
    } catch ( ClassNotFoundException cnfe ) {
      valid = false;
      message = "common.properties.controllers.objectNotFound";
    }catch ( SecurityException se ){
      valid = false;
      message = "common.properties.controllers.methodNotAccessible";
    } catch ( NoSuchMethodException nsme){
      valid = false;
      message = "common.properties.controllers.methodNotFound";
    }
    return new ValidFieldResponse(valid,message);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isGlobalProject(CSClient csClient, String projectId) {
   // The answer comes from the superclass's lookup by project id alone.
   return super.isGlobalProject(projectId);
  }

  @Override
  public boolean isProjectIndexed(CSClient csClient, String projectId) {
    // Returns true only when the branch is indexed and the search server reports itself up. Either
    // service exception yields false instead of propagating.
    LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
    LscsService lscsService = (LscsService) lscsServiceFactory.getService(RequestType.LSCS_SERVICE);
    try{
      // isBranchIndexed throws ProjectServiceException for errors or unexpected statuses; the
      // catch below turns those into false.
      boolean bsIndexStatus = isBranchIndexed(csClient,projectId);
      if(bsIndexStatus){
          boolean lscsServerUp = lscsService.isLscsServerUp();
          if(lscsServerUp){
            return true;
          } else {
            return false;
          }
      }
    } catch (ProjectServiceException pse){
        return false;
    } catch (LscsException le){
      return false;
    }
    return false;
  }

  protected boolean isBranchIndexed(CSClient csClient, String projectId) {
    try {
      // Without an installed indexer, the branch is never looked up and the answer is simply
      // false.
      if (!isIndexerInstalled()) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("TeamSite Indexer was not found, ignoring further checks to get index status for: " + projectId);
        }
        return false;
      }
      CSBranch branch = getProjectBranch(csClient, projectId);
      // The search engine reports an integer status. Only the values handled by the switch are
      // accepted; any other value throws.
      int indexStatus = csClient.getSearchEngine().getIndexStatus(branch);
      switch (indexStatus) {
        // corrupted indices
        case -1:
          LOGGER.error("Exception in isBranchIndexed call. The indicies for the branch are corrupted.");
          throw new ProjectServiceException("Service.Project.GetIndexStatus.Error");
        // branch not indexed
        case 10:
          LOGGER.debug("The branch:" + branch.getVPath() + " is not indexed!!");
          return false;
        // branch indexed
        case 11:
          return true;
        // Treated the same as the status above: the branch counts as indexed.
        case 12:
          return true;
        default:
          LOGGER.error("Exception in isBranchIndexed call. The getIndexStatus did not return an expected status.");
          throw new ProjectServiceException("Service.Project.GetIndexStatus.Error");
      }
    } catch(CSAuthorizationException e){
      LOGGER.error("Exception in isBranchIndexed call:" + e);
      throw new ProjectServiceException("Service.NoAuth.Error",e);
    } catch (CSExpiredSessionException cs) {
      LOGGER.error("Exception in isBranchIndexed call:" + cs);
      throw new ProjectServiceException("Service.Project.GetIndexStatus.Error", cs);
    } catch (CSRemoteException cr) {
      LOGGER.error("Exception in isBranchIndexed call:" + cr);
      throw new ProjectServiceException("Service.Project.GetIndexStatus.Error", cr);
    } catch (CSException c) {
      LOGGER.error("Exception in isBranchIndexed call:" + c);
      throw new ProjectServiceException("Service.Project.GetIndexStatus.Error", c);
    } catch (Exception e) {
      LOGGER.error("Generic Exception in isBranchIndexed call:" + e);
      throw new ProjectServiceException("Service.Project.GetIndexStatus.Error", e);
    }
  }

  /**
   * Returns true if TeamSite Indexer is installed locally or remotely.
   * False if not.
   */
  protected boolean isIndexerInstalled() {
    // The local installer inventory is checked first and the remote registry only second.
    // Inventory errors skip the remote check entirely and fall through to false.
    try {
      InstallerInventory inventory = new InstallerInventory();
      for (Object item : inventory.getInstalledComponents()) {
        // Each inventory entry is cast to InstalledComponent; the name comparison is exact and
        // case-sensitive.
        InstalledComponent component = (InstalledComponent) item;
        if (INDEXER_PRODUCT_NAME.equals(component.getName())) {
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Local TeamSite Indexer installation found.");
          }
          return true;
        }
      }

      // Local product not found, check if remote product exists.
      final ServiceInfoAdaptorClient client = new ServiceInfoAdaptorClient();
      // Registry errors are confined to this inner try. A ConfigException is logged and the method
      // falls through to return false.
      try {
        final ContextProperties props = new ContextProperties();
        // The lookup context uses the service id that ServiceIdUtil gives for the component enum
        // constant, with the retry and timeout limits from the constants above.
        props.setServiceId(ServiceIdUtil.getServiceIdForComponent(IwovComponentNames.TeamSite.name()));
        props.setMaxRetry(IR_CONN_MAX_RETRIES);
        props.setConnectionTimeOut(IR_CONN_TIMEOUT);
        
        final ServiceInfoContext info = client.getServiceInfoByComponentName(INDEXER_PRODUCT_NAME, props);
        // A remote install counts only when the registry returns info with a non-empty install
        // location.
        if (info != null && !info.getInstallLoc().isEmpty()) {
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Remote TeamSite Indexer installation found on: " + info.getHostName());
          }
          return true;
        }
      }
      catch (ConfigException e) {
        // The ServiceInfoAdaptorClient throws this exception if the desired product info cannot be found.
        // Can eat the exeption here.
        
        LOGGER.error("Error while fetching TeamSite Indexer installation info from IR");
      }
    }
    catch (InstallerInventoryNotFoundException e) {
      LOGGER.error("Error checking if TeamSite Indexer is installed", e);
    }
    catch (InstallException e) {
      LOGGER.error("Error checking if TeamSite Indexer is installed", e);
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("TeamSite Indexer is not installed");
    }
    return false;
  }

  @Override
  public String getProjectConfigurations(CSClient csClient,
      String projectId) {
    // Creates and saves an empty configurations record when none exists, then serializes its
    // default properties map to a JSON object string.
    String configurationsJson = "";
    try{
      ConfigurationsBLC configurationsBLC = configurationsBlc.getConfigurationsBLC(csClient,projectId);
      // Handles projects that have no configurations record. The record is keyed by project id and
      // saved on the project's branch.
      if(configurationsBLC == null){
        ProjectBLC projectBLC = estudioBlc.getProjectBLC(csClient, projectId);
        CSBranch branch = csClient.getBranch(new CSVPath(projectBLC.getBranchVPath()), false);
        configurationsBLC = new ConfigurationsBLC(projectId);
        configurationsBlc.setConfig(branch, configurationsBLC);
      }
      ObjectMapper mapper = new ObjectMapper();
      mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
      // setSerializationInclusion keeps a single setting, so this call replaces NON_NULL;
      // NON_EMPTY also leaves out null values.
      mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
      Map<String, String> configurationsMap = configurationsBLC.getDefaultConfigProps();
      configurationsJson = mapper.writeValueAsString(configurationsMap);
      return configurationsJson;
    } catch (CSException e) {
      LOGGER.error("Error while getting project configurations"+projectId, e);
      throw new ProjectServiceException(e);
    } catch (JsonProcessingException jpe){
      LOGGER.error("Error while converting project configurations object to json string"+projectId, jpe);
      throw new ProjectServiceException(jpe);
    } catch (BranchConfigException e) {
      LOGGER.error("BranchConfigException while creating project configurations blc"+e);
      throw new ProjectServiceException(e);
    }
  }

  @Override
  public void updateProjectConfigurations(CSClient csClient, String projectId,
      String updatedConfigurations) {
    try{
      // The submitted JSON replaces the whole configurations record; keys left out of it are not
      // kept from the old record.
      ProjectBLC projectBLC = estudioBlc.getProjectBLC(csClient, projectId);
      CSBranch branch = csClient.getBranch(new CSVPath(projectBLC.getBranchVPath()), false);
      ObjectMapper om = new ObjectMapper();
      // Expects a JSON object: '{"a":"b"}' becomes a map from a to b. Parse errors surface as
      // IOException, which Jackson's processing exceptions extend.
      Map<String, String> map = (Map<String, String>) om.readValue(updatedConfigurations, Map.class);
      ConfigurationsBLC configurationsBLC = new ConfigurationsBLC(projectId, map);
      configurationsBlc.setConfig(branch, configurationsBLC);
    } catch (CSAuthorizationException e) {
      LOGGER.error("CSAuthorizationException in updateProjectConfigurations call:"+e);
      throw new ProjectServiceException("Service.NoAuth.Error",e);
    } catch (CSExpiredSessionException se) {
      LOGGER.error("CSExpiredSessionException in updateProjectConfigurations call:"+se);
      throw new ProjectServiceException("Service.Project.Configurations.Update.Error",se);
    } catch(IOException ioException){
      LOGGER.error("IOException while converting configurations json string to map object"+ioException);
      throw new ProjectServiceException("Service.Project.Configurations.Update.Error",ioException);
    } catch (CSRemoteException e) {
      LOGGER.error("CSRemoteException in updateProjectConfigurations call:"+e);
      throw new ProjectServiceException("Service.Project.Configurations.Update.Error",e);
    } catch (CSException e) {
      LOGGER.error("CSException in updateProjectConfigurations call:"+e);
      throw new ProjectServiceException("Service.Project.Configurations.Update.Error",e);
    } catch (BranchConfigException e) {
      LOGGER.error("BranchConfigException while creating project configurations blc"+e);
      throw new ProjectServiceException("Service.Project.Configurations.Update.Error",e);
    } catch(Exception e){
      LOGGER.error("Generic Exception in updateProjectConfigurations call:"+e);
      throw new ProjectServiceException("Service.Project.Configurations.Update.Error",e);
    }

  }

  /**
   * Forms are copied first. A form failure throws, so the blog template step is then skipped;
   * template failures are only logged.
   */
  private void copyProjectRequiredOOTBFiles(CSClient csClient, Project savedProject) {
    copyOOTBFormForProject(csClient, savedProject);
    copyOOTBCTForProject(csClient, savedProject);
  }

  private void copyOOTBFormForProject(CSClient csClient, Project savedProject) {
    try {
      // The source is the forms folder in the global staging area. Each child is a form folder,
      // and the files inside it are the candidates.
      String globalFormPath = VPathHelper.getInstance().getGlobalStaging().concat("iwov-resources/forms").toString();
      CSVPath destWAPath = new CSVPath(savedProject.getWorkAreaVPath());
      // The destination workarea is resolved from the project's recorded path.
      CSWorkarea workArea = (CSWorkarea)csClient.getRoot().lookupByVPath(destWAPath);

      CSDir srcFormDir = (CSDir) csClient.getFile(new CSVPath(globalFormPath));
      List<String> filesList = new ArrayList<String>();

      for(CSNode formNode : srcFormDir.getChildren()) {
        for (CSNode formNodeFile : formNode.getChildren()) {
          // only plain files
          if (formNodeFile.getKind() == 1) {
            CSSimpleFile formSimpleFile = (CSSimpleFile) csClient.getFile(formNodeFile.getVPath());
            // Only files whose OOTB attribute parses as true, in any letter case, are copied. The
            // form name is the name of the folder holding the file.
            if (Boolean.parseBoolean(formSimpleFile.getExtendedAttribute("TeamSite/LiveSite/IsOOTB").getValue())) {
              String formName = formSimpleFile.getParent().getVPath().getName();
              CSAreaRelativePath formFolderRelativePath = new CSAreaRelativePath("iwov-resources").concat("forms").concat(formName);
              CSDir destFormDir = EUFormUtils.createFormsDirIfNotExist(workArea, formFolderRelativePath);
              // The source messages folder sits beside the form folder, named by form name plus
              // the form file's revision number. For form "contact" at revision 3, that is
              // "contact_iwformdata_v3".
              CSDir msfFileDir = (CSDir) csClient.getFile(formNodeFile.getParent().getVPath().concat(formName + "_iwformdata_v" + formSimpleFile.getRevisionNumber()));
              // In the "default" store the server copies the file and the folder, and the folder
              // is then renamed. Other stores create the targets with NodeHelper and copy contents
              // into a folder that already has the v1 name.
              if (destFormDir.getVPath().getStoreName().equals("default")) {
                formSimpleFile.copy(destFormDir.getVPath(), true);
                msfFileDir.copy(destFormDir.getVPath(), true);
                CSDir destMsgFileDir = (CSDir) csClient.getFile(destFormDir.getVPath().concat(msfFileDir.getName()));
                // A copied "contact_iwformdata_v3" becomes "contact_iwformdata_v1". Both branches
                // therefore leave the messages folder under the same name, which the lookups below
                // rely on.
                if (!destMsgFileDir.getName().equals(formName + EU_FORMS_MESSAGES_DIR_v1)) {
                  destMsgFileDir.rename(formName + EU_FORMS_MESSAGES_DIR_v1, true);
                }
              } else {
                CSSimpleFile destFormSimpleFile = NodeHelper.createFile(destFormDir, formSimpleFile.getName());
                NodeHelper.copy(formSimpleFile, destFormSimpleFile);
                CSDir destMsgFolder = NodeHelper.createDir(destFormDir, formName + EU_FORMS_MESSAGES_DIR_v1);
                NodeHelper.xcopy(msfFileDir, destMsgFolder);
              }
              // The source's area-relative path equals the destination's, since both sit at
              // iwov-resources/forms/<form>. The same list therefore names the copied form and its
              // messages folder inside the new workarea.
              filesList.add(formSimpleFile.getVPath().getAreaRelativePath().toString());
              filesList.add(destFormDir.getVPath().getAreaRelativePath().concat(formName + EU_FORMS_MESSAGES_DIR_v1).toString());

              //This snippet of code connects the form file to the messages folder in case of the OOTB forms in European Union projects
              CSSimpleFile destForm = (CSSimpleFile) csClient.getFile(destFormDir.getVPath().
                  concat(formSimpleFile.getVPath().getName()));
              // The copied messages folder must contain <form>.messages. Its parent's
              // area-relative path becomes the form's FormRootPath attribute.
              CSSimpleFile destMsg = (CSSimpleFile) csClient.getFile(destFormDir.getVPath()
                  .concat(formName + EU_FORMS_MESSAGES_DIR_v1)
                  .concat(formName + ".messages"));
              CSExtendedAttribute euformToMesagesFileEA = new CSExtendedAttribute("FormRootPath",
                  destMsg.getParent().getVPath().getAreaRelativePath().toString());
              // The form file is given this one attribute, which links it to its messages folder.
              destForm.setExtendedAttributes(new CSExtendedAttribute[]{euformToMesagesFileEA});
            }
          }
        }
      }
      // All collected paths go into one job on the destination workarea, created by the current
      // user. The job is submitted even when no OOTB form was found and the list is empty.
      String[] filesToSubmit = new String[filesList.size()];
      filesList.toArray(filesToSubmit);
      BaseJob submit = new BaseJob();
      submit.setAreavpath(destWAPath.toString());
      submit.setFiles(filesToSubmit);
      submit.setCreator(csClient.getCurrentUser().getName());
      WorkflowServiceImpl serviceImpl = new WorkflowServiceImpl();
      serviceImpl.submitJob(csClient, submit);

    } catch (Exception e) {
      // Any failure is logged and rethrown as ProjectServiceException; this is unchecked here, as
      // the method declares no throws.
      LOGGER.error("Exception in importing Contact Form :"+e);
      throw new ProjectServiceException("Could not import Forms into the Project from Estudio Global " ,e);
    }
  }

  private void copyOOTBCTForProject(CSClient csClient, Project savedProject) {
    try {
      // The template is fixed to category "blog" and template "default-blog". Only its
      // "presentation" folder is copied.
      String categoryName = "blog";
      String contentTemplateName = "default-blog";
      String presentationFolderName ="presentation";

      CSVPath destWAPath = new CSVPath(savedProject.getWorkAreaVPath());
      CSWorkarea workArea = (CSWorkarea)csClient.getRoot().lookupByVPath(destWAPath);

      // Change the shared datatype attribute
      CSVPath globalWorkArea = VPathHelper.getInstance().getGlobalWorkarea();
      StoreServiceFactory storeServicefactory = StoreServiceFactory.getInstance();
      ContentTemplateService contentTemplateServiceImpl = (ContentTemplateService) storeServicefactory.getService(RequestType.CONTENT_TMPL_BUILDER_SRV);
      // Details are read from the global workarea. The flags below mark an update of type sharing
      // only, with the new workarea added as a location.
      ContentTemplateData contentTemplateData = contentTemplateServiceImpl.getContentTemplateDetails(categoryName, contentTemplateName,globalWorkArea.toString(), csClient);
      contentTemplateData.setOnlyTypeUpdated(true);
      contentTemplateData.setOnlyFileUpdated(true);
      contentTemplateData.setGlobalProj(true);
      List<String> newlyAddedLocationList = new ArrayList<String>();
      newlyAddedLocationList.add(destWAPath.toString());
      contentTemplateData.setNewlyAddedLocationList(newlyAddedLocationList);
      // Registers the new workarea as a location of the template's data type. This is expected to
      // create templatedata/blog/default-blog there, which the copy below requires.
      contentTemplateServiceImpl.updateCategoryDataType(contentTemplateData,csClient);

      //default-blog content template default-blog vpath
      String globalDctPath = globalWorkArea.concat("templatedata")
          .concat(categoryName).concat(contentTemplateName).concat(presentationFolderName).toString();

      CSAreaRelativePath templateDataFolderRelativePath = new CSAreaRelativePath("templatedata")
          .concat(categoryName)
          .concat(contentTemplateName);
      CSDir srcTemplateDataDir = (CSDir)csClient.getFile(new CSVPath(globalDctPath));
      // The copy happens only when the template folder exists in the workarea as a directory;
      // otherwise the step is silently skipped.
      CSFile file = workArea.getFile(templateDataFolderRelativePath);
      if((file != null) && (file instanceof CSDir)){
        CSDir destTemplateDataDir = (CSDir)file;
        // The "default" store copies the whole presentation folder into the template folder. Other
        // stores create an empty "presentation" child and copy the source's contents into it.
        if (destWAPath.getStoreName().equals("default")) {
          srcTemplateDataDir.copy(destTemplateDataDir.getVPath(), true);
        } else {
          destTemplateDataDir.createChildDirectory(presentationFolderName);
          CSDir presentationDir = (CSDir) workArea.getFile(templateDataFolderRelativePath.concat(presentationFolderName));
          NodeHelper.xcopy(srcTemplateDataDir, presentationDir);
        }
      }
    } catch (Exception e) {
      // Only logged, so a project is still created or converted when template sharing fails.
      LOGGER.error("Exception in sharing 'default-blog' Content Template from EStudioGlobal :" + e);
    }
  }

  @Override
  public List<WinnerStatus> checkWinnerAvailability(
    CSClient csClient, String projectId, HttpServletRequest request) {
    SiteRequest siteRequest = new SiteRequest();
    siteRequest.setProjectId(projectId);
    SiteServiceImpl siteServiceImpl = new SiteServiceImpl();
    // Sites come from a freshly constructed SiteServiceImpl, filtered by project id.
    PaginationResponse<Site> sites = siteServiceImpl.getSites(csClient,siteRequest, request);
    List<Site> sitesList =  sites.getItems();
    List<WinnerStatus> winnerStatusList = new ArrayList<>();
    // Both maps are keyed by page id and shared by all sites. A page id that appears again in a
    // later site overwrites the earlier name and encoded id.
    Map<String, String> pageIdNameMap = new HashMap<>();
    Map<String, String> encPageIdMap = new HashMap<>();
    for (Site site : sitesList){
      List<TSInfo> tsInfoList = new ArrayList<>();
      OptimostWinnerAssociation winnerAssociation = null;
      CSVPath siteVpath = getSiteVPath(csClient,
                                       projectId, site.getName());
      // A site whose association file cannot be loaded is logged and skipped; the remaining sites
      // are still processed.
      try {
        winnerAssociation =
          OptimostWinnerUtil.getOptimostWinnerAssociation(csClient, siteVpath);
      } catch (Exception error) {
        LOGGER.error("Unable to load optimost winner site meta file for site" +
                     error.getMessage());
      }
      if (winnerAssociation != null) {
        for (PageInfo pageInfo : winnerAssociation.getAssociations()) {
          // Each associated page is sent as its page id and version string. Its display name is
          // the last vpath segment, and its encoded id comes from the area-relative path.
          TSInfo tsInfo = new TSInfo(pageInfo.getPageId(), String.valueOf(pageInfo.getVersion()));
          pageIdNameMap.put(pageInfo.getPageId(), new CSVPath(pageInfo.getvPath()).getName());
          encPageIdMap.put(pageInfo.getPageId(), VPathUtils.getPageId(new CSVPath(pageInfo.getvPath()).getAreaRelativePath().toString()));
          tsInfoList.add(tsInfo);
        }
        if (tsInfoList.size() > 0) {
          // The client factory is fetched from the application context by bean name, and one
          // status request is made per site that has associations.
          OptimostConsoleClientFactory optimostConsoleClientFactory = (OptimostConsoleClientFactory) ApplicationContextUtils.getBean(
            "optimost.OptimostConsoleClientFactory");
          List<TSInfo> updatedList = optimostConsoleClientFactory.getWinnerStatus(tsInfoList);
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Number of winner data returned from optimost: " + updatedList.size());
          }
          for (TSInfo tsInfo : updatedList){
            WinnerStatus winnerStatus = new WinnerStatus();
            // Results are mapped back by page number. A number that was not among the ids sent
            // gives a null page id and page name.
            winnerStatus.setPageId(encPageIdMap.get(tsInfo.getTsPageNumber()));
            winnerStatus.setPageName(pageIdNameMap.get(tsInfo.getTsPageNumber()));
            winnerStatus.setSiteName(site.getName());
            winnerStatus.setExpName(tsInfo.getExperimentName());
            winnerStatus.setCtlStatus(tsInfo.getCTLStatus());
            winnerStatus.setWinnerStatus(tsInfo.getWinnerStatus());
            winnerStatus.setExpStatus(tsInfo.getExperimentStatus());
            winnerStatus.setExpCreatedDate(tsInfo.getExperimentCreateDate());
            winnerStatusList.add(winnerStatus);
          }
        }
      }
    }
    return winnerStatusList;
  }
}

package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.WorkflowServiceException;
import com.hp.wcm.wcmservice.model.BaseJob;
import com.hp.wcm.wcmservice.model.DeploymentTarget;
import com.hp.wcm.wcmservice.model.JobStatus;
import com.hp.wcm.wcmservice.model.PublishForm;
import com.hp.wcm.wcmservice.service.workflow.ModelInstantiationService;
import com.hp.wcm.wcmservice.service.workflow.WorkFlowInstantiationServiceException;
import com.hp.wcm.wcmservice.service.workflow.WorkflowServiceFactory;
import com.hp.wcm.wcmservice.utils.WorkflowUtils;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.livesite.deployment.DeploymentDescriptor;
import com.melvaza.livesite.dom4j.Dom4jUtils;
import com.melvaza.livesite.opendeploy.impl.OpenDeploymentServiceAdapter;
import com.melvaza.livesite.opendeploy.web.service.impl.OpenDeployWebService;
import com.melvaza.livesite.spring.ApplicationContextUtils;
import com.melvaza.serverutils100.IWConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.text.WordUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.springframework.stereotype.Service;

/**
 * Service class implementation for wrapping job request calls APIs
 */
@Service
public class WorkflowServiceImpl extends WorkflowService {

	private static final Log LOGGER = LogFactory.getLog(WorkflowServiceImpl.class);

	public static final String DEFAULT_ENVIRONMENT = "production";
	public static final String JOB_TEMPLATE_DEPLOY_ONLY_XML = "job-template-deploy-only.xml";

	/**
	 * The default job specification to use for publish.
	 */
	public static final String PUBLISH_DEFAULT_JOB_SPECIFICATION_RESOURCE = WorkflowServiceImpl.determineJobSpecificationName( true /* deployOnly */, DEFAULT_ENVIRONMENT, null);
	/**
	 * Static initialisation order matters here: this concatenation reads
	 * PUBLISH_DEFAULT_JOB_SPECIFICATION_RESOURCE, so that constant must stay declared above it.
	 */
	public static final CSVPath PUBLISH_DEFAULT_JOB_SPECIFICATION_VPATH = new CSVPath("/iwadmin/main/workflowModels/WORKAREA/iw-wa/Config/Publish Now_config/" + PUBLISH_DEFAULT_JOB_SPECIFICATION_RESOURCE);

	/**
	 * Prefixing the key with the class name keeps it apart from cookie keys set by other classes.
	 */
	public static final String COOKIE_JOB_ID_KEY = WorkflowServiceImpl.class.getName() + "#JOBID";

	public static final CSVPath SUBMIT_DEFAULT_JOB_SPECIFICATION_VPATH = new CSVPath("/iwadmin/main/workflowModels/WORKAREA/iw-wa/Config/EStudio Submit_config/" + SUBMIT_DEFAULT_JOB_SPECIFICATION_RESOURCE);

	/**
	 * Start a publish job from the workflow model for the form.
	 *
	 * @throws WorkflowServiceException
	 */
	@Override
	public JobStatus publishJob( CSClient csClient, PublishForm form ) throws WorkflowServiceException {
		JobStatus jobStatus = new JobStatus();

		try {
			CSWorkflow csWorkflow = null;
			csWorkflow = this.publishJobFromModel(csClient, form);

			// A null workflow yields a status marked invalid; the caller must check validity,
			// since nothing is thrown.
			if (csWorkflow!=null) {
				jobStatus = WorkflowUtils.getJobStatus(csWorkflow);
			}else{
				jobStatus.setValid(false);
			}
		} catch (CSException e) {
			LOGGER.error("Exception in publish job call:", e);
			throw new WorkflowServiceException("Service.Publish.RequestJob.Error", e);
		}
		return jobStatus;
	}
	
	/**
	 * Submit a Publish Forms job.
	 * 
	 * @param csClient
	 * @param publishForm
	 * @return  CSWorkflow
	 * @throws CSException
	 */
	protected CSWorkflow publishJobFromSpec(CSClient csClient, PublishForm publishForm) throws CSException {
		CSWorkflow workflow;
		
		try{
			/**
			 * Get the job specification.
			 */
			String jobSpecificationPath = "/iwadmin/main/workflowModels/WORKAREA/iw-wa/Config/Publish Now_config/"+determineJobSpecificationName(publishForm.getDeployOnly(),publishForm.getEnvironment(), publishForm.getReviewer());

			CSVPath jobSpecificationPathVpath = new CSVPath(jobSpecificationPath);
			LOGGER.debug("Publish using jobspec at  " + jobSpecificationPathVpath);
			Document jobSpecification = this.getJobSpecification(csClient, jobSpecificationPathVpath);
			
			BaseJob baseJob = new BaseJob();
			baseJob.setAreavpath(publishForm.getAreavpath());
			baseJob.setComment(publishForm.getComment());
			baseJob.setCreator(publishForm.getCreator());
			baseJob.setFiles(publishForm.getFiles());
			baseJob.setReviewer(publishForm.getReviewer());

			/* Populate the job specification. */
			Document populatedJobSpecification = this.populateJobSpecification(jobSpecification, baseJob);

			/* Create workflow using CSSDK. */
			String jobSpecificationXml = populatedJobSpecification.asXML();
			workflow = csClient.getWorkflowEngine().createWorkflow(jobSpecificationXml);

		}catch(IOException e){
			LOGGER.error("IOException in publish job call:", e);
			throw new WorkflowServiceException("Service.Publish.RequestJob.Error", e);
		}

		return workflow;
		
	}

	protected CSWorkflow publishJobFromModel( CSClient csClient, PublishForm jobRequest ) throws WorkFlowInstantiationServiceException {
		CSWorkflow workflow;
		
		String modelKey = "default.publish.model";
		
		// Deploy-only requests use the publish-now model key; all others use the default publish
		// model key.
		if(jobRequest.getDeployOnly())
			modelKey = "publish.now.model";
		
		String model = DirectWorkflowModelRegistry.getDirectWorkflowModelName(modelKey);
				
		// A key with no registered model name stops the request here, before any files are looked
		// up.
		if ( StringUtils.isEmpty( model ))
			throw new WorkflowServiceException( "Service.Publish.UndefinedModel.Error" );
		
		LOGGER.debug("Publish using model " + model);
		
		final Map configMap = this.populateConfigMap(jobRequest);
		
		CSVPath areaVPath = new CSVPath( jobRequest.getAreavpath() );
		
		//For publish using workflow models, files specified in the job need to be concatenated with areavpath
		List<CSVPath> attachments = new ArrayList<CSVPath>();
		
		for(String file: jobRequest.getFiles()){
			CSVPath csVPath = areaVPath.concat(file);
			
			attachments.add(csVPath);
			//Check the kind of the file being pushed to the wiwp. If it is a page then push the png as well to be consistent with a normal publish now happening in the content studio
			if(jobRequest.getDeployOnly()){
				try {
					int kind = csClient.getFile(csVPath).getKind();
					LOGGER.debug("The vpath:"+csVPath.toString()+" has kind:"+kind);
					// Kind 1 with a .page extension triggers the extra attachment; for example
					// "site/home.page" also attaches "site/home.png".
					if (kind == 1 && csVPath.getExtension() !=null && csVPath.getExtension().equals("page")){
						// replace swaps every ".page" in the path, including any in a folder name,
						// not only the extension.
						csVPath = areaVPath.concat(file.replace(".page", ".png"));
						LOGGER.debug("Adding thumbnail file to list of pages to be published using publish now:"+csVPath.toString());
						attachments.add(csVPath);
					}
				} catch (CSException e) {
					LOGGER.error("CSException when checking for file kind for file:"+csVPath.toString());
					throw new WorkflowServiceException("Service.Publish.RequestJob.Error", e);
				}
			}
		}
		
		ModelInstantiationService modelService = WorkflowServiceFactory.getInstance().getModelInstantiationService();
		
		//Files are already concatenated with areavpath so it can be null
		workflow = modelService.submitWorkflow(csClient, areaVPath, model, configMap, null, attachments);
		
		return workflow;
	}
	
	protected Map populateConfigMap( PublishForm jobRequest ){
		Map configMap = new HashMap();
		
		String reviewer = jobRequest.getReviewer();

		// Turning null into "" keeps the Reviewer entry a string and makes review false.
		if(StringUtils.isEmpty(reviewer)) reviewer = "";
		
		boolean review = StringUtils.isNotEmpty( reviewer );
		
		String environment = jobRequest.getEnvironment();

		// A missing environment counts as production, in line with DEFAULT_ENVIRONMENT in
		// determineJobSpecificationName.
		boolean production = StringUtils.isEmpty( environment ) || environment.equalsIgnoreCase("production");
		
		String jobDescription = jobRequest.getComment();

		configMap.put( "JobDescription", StringUtils.isNotEmpty(jobDescription) ? jobDescription : "" );
		configMap.put( "AuthorCommentsForReviewer", "" );
		// Production, target nodes and submit all follow one flag; for example environment
		// "staging" gives ProductionFlag "false", TargetNodes "development" and SubmitFlag
		// "false".
		configMap.put( "ProductionFlag", production ? "true" : "false" );
		configMap.put( "TargetNodes", production ? "production" : "development" );
		configMap.put( "ReviewFlag", review ? "true" : "false" );
		configMap.put( "Reviewer", reviewer );
		configMap.put( "TagFlag", "true" );
		configMap.put( "SubmitFlag", production ? "true" : "false" );
		configMap.put( "DefaultJobDescription", "" );
		
		return configMap;
	}
    
    /**
     *  @see WorkflowService#submitJob(CSClient, BaseJob)
     */
    @Override
    public JobStatus submitJob(CSClient csClient, BaseJob submitForm) throws WorkflowServiceException {
    	JobStatus jobStatus = new JobStatus();

		// The submit template name depends on the reviewer and on the no-dependencies flag.
		String jobSpecificationPath = "/iwadmin/main/workflowModels/WORKAREA/iw-wa/Config/EStudio Submit_config/" + WorkflowServiceImpl.determineJobSpecificationName(submitForm.getReviewer(), submitForm.isNoDependencies());
    	
		try {
			CSWorkflow workflow = this.submitJob(csClient, submitForm, jobSpecificationPath);
			
			// A null workflow from the engine gives a JobStatus marked invalid, not an exception.
			if(null!=workflow){
				jobStatus = WorkflowUtils.getJobStatus(workflow); 
			}else{
				jobStatus.setValid(false);
			}
		} catch (CSException e) {
			LOGGER.error("Exception in submit job call:", e);
			throw new WorkflowServiceException("Service.Submit.RequestJob.Error", e);
		}
    	
    	return jobStatus;
    }

    /**
     * Builds and starts a job.
     *
     * @param csClient CfgSrv-authenticated client
     * @param submitForm job request input
     * @param jobSpecificationPath vpath of the job specification template
     *
     * @return workflow
     * @throws WorkflowServiceException
     */
    @Override
    public CSWorkflow submitJob(CSClient csClient, BaseJob submitForm, String jobSpecificationPath) throws WorkflowServiceException {
		try{
			
	    	/**
	    	 * Get the job specification.
	    	 */
	    	Document jobSpecification = this.getJobSpecification(csClient, new CSVPath(jobSpecificationPath));
	
	    	/*	Populate the job specification.		*/
	    	Document populatedJobSpecification = this.populateJobSpecification(jobSpecification, submitForm);
	    	
	    	/*	Create workflow using CSSDK.	*/
	    	return csClient.getWorkflowEngine().createWorkflow( populatedJobSpecification.asXML() );
	    	
		}
		catch(IOException e){
    		LOGGER.error("Unable to fetch job specification: " + jobSpecificationPath);
    		throw new WorkFlowInfoServiceException("Service.Submit.RequestJob.Error", e);
    	}
    	 catch (CSException e) {
    		 LOGGER.error("Exception in submit job call:", e);
    		 throw new WorkflowServiceException("Service.Submit.RequestJob.Error", e);
    	}
    }
    

    public String convertBackSlashToForwardSlash(String path)
    {
    	// Windows-style separators in user names are normalised before the names are written into
    	// the job XML.
    	if(path!=null && path.contains("\\"))
    		path=path.replace("\\", "/");
    	return path;
    }
    
	/**
	 * <p> The resulting set is comprised of a list of deployment locations that are
	 * configured in the current TeamSite instance.</p>
	 * 
	 * @return A list of deployment locations (targets) where files can be published or
	 * reviewed prior to publishing to the final deployment target.
	 */
	@Override
	public Set<DeploymentTarget> getTargets() {
		if (LOGGER.isDebugEnabled()) LOGGER.debug("Begin retrieving the list of targets call...");
		Set<DeploymentTarget> result = new HashSet<DeploymentTarget>();
		// Once one source has answered, later sources and the built-in defaults are skipped, even
		// when that source lists no targets.
		boolean found = false; // if targets are found, we don't want defaults added
		
		final OpenDeploymentServiceAdapter openDeploymentServiceAdapter = (OpenDeploymentServiceAdapter) ApplicationContextUtils.getBean( "opendeploy.serviceadapter" );
		// A map that is present but empty still sets found, so the result can be an empty set.
		if (null!=openDeploymentServiceAdapter && null!=openDeploymentServiceAdapter.getDeploymentTargetMap()){
			if (LOGGER.isDebugEnabled()) LOGGER.debug("Found DeploymentTargetMap");
			found = true;
			Map<String, ?> deploymentDescriptors = openDeploymentServiceAdapter.getDeploymentTargetMap();
			Set<String> deploymentDescriptorKeySet = deploymentDescriptors.keySet();
			for ( String id: deploymentDescriptorKeySet ) {
				DeploymentTarget dt = new DeploymentTarget();
				dt.setId(id);
				// Display names come from the map keys with each word capitalised; for example
				// "production" becomes "Production".
				dt.setName( WordUtils.capitalize( id ) );
				result.add( dt );
			}
		} 

		if ( !found ){
			// try from web service provider
			OpenDeployWebService openDeploymentWebService = (OpenDeployWebService) ApplicationContextUtils.getBean( "opendeploy.OpenDeployService" );
			
			// The web service counts as found when the bean exists, even if it returns no
			// descriptors.
			if (null!=openDeploymentWebService){
				found = true;
				List<DeploymentDescriptor> deploymentDescriptors = openDeploymentWebService.getDeploymentDescriptors();
				if (null!=deploymentDescriptors){
					for ( DeploymentDescriptor dd: deploymentDescriptors ){
						if (LOGGER.isDebugEnabled()) LOGGER.debug("Found deploymentDescriptor: " + dd);
						DeploymentTarget deployTarget = new DeploymentTarget( dd.getId(), dd.getName() );
						result.add(deployTarget);
					}
				}
			}
		}

		// The built-in pair is used only when neither bean is available.
		if ( !found ){
			result.add(new DeploymentTarget("development", "Development"));
			result.add(new DeploymentTarget("production", "Production"));
			if (LOGGER.isDebugEnabled()) LOGGER.debug("Cannot find OpenDeployServiceAdapter. No deployment targets found in either TS or OD resource configuration. Using default: Development, Production.");
		}
		return result;

	} // end getTargets()
	
	/**
     * Return a job specification loaded from the content store
     *
     * @param csClient CfgSrv-authenticated client
     * @param jobSpecificationPath where the job specification is located
     *
     * @return Document of job specification
     *
     * @throws CSException
     * @throws IOException
     */
    public Document getJobSpecification( CSClient csClient, CSVPath jobSpecificationPath ) throws CSException,IOException {
    	
    	CSFile csFile = csClient.getFile(jobSpecificationPath);
	    
	    // Only a valid, readable simple file can be parsed; a directory or an unreadable entry
	    // goes to the else branch.
	    if ( null!=csFile && csFile.isValid() && csFile.isReadable() && csFile instanceof CSSimpleFile ) {
	    	CSSimpleFile simpleFile = (CSSimpleFile) csFile;
			InputStream in = null;
			Document result = null;
			try{
				in = simpleFile.getInputStream(true);
				result = Dom4jUtils.newDocument(in);
				in.close();
			}
			 catch(IOException e){
				// The stream is closed before the exception is rethrown; the finally block logs
				// and throws even if the close fails.
				if (null!=in)
					try{
						in.close();
						in = null;
					}catch(IOException ie){
						// reported in the finally block
					}finally{
						LOGGER.error("Error in retrieving the job specification", e);
						throw new WorkflowServiceException("Service.Workflow.Error", e);
					}
			}
			// The stream is closed only when parsing succeeds or an IOException is caught; other
			// exceptions leave it open.
			return result;	    	
	    }else{ // we cannot handle this type of file
	    	LOGGER.error("Could not prcoess file at " + jobSpecificationPath);
	    	throw new WorkflowServiceException("Service.Workflow.Error");
	    }

    }

    /**
     * Return the name of the default job specification to use for publish based
     * on the set of parameters. The default job specification resource names
     * follow the format job-template-&lt;PUBLISH_TARGET&gt;-&lt;NO_REVIEWER_OR_WITH_REVIEWER&gt;.xml.
     *
     * @param deployOnly whether to use the deploy-only job specification
     * @param deploymentTarget deployment target to use
     * @param reviewer user name of reviewer
     *
     * @return name of the default job specification resource to use
     */
    protected static String determineJobSpecificationName(boolean deployOnly,
    													  String deploymentTarget,
														  String reviewer) {
    	// The deploy-only template takes priority over target and reviewer, so both are ignored
    	// here.
    	if(deployOnly)
    		return JOB_TEMPLATE_DEPLOY_ONLY_XML;
    	
    	if ( StringUtils.isBlank(deploymentTarget))
    		deploymentTarget = DEFAULT_ENVIRONMENT;

    	String reviewerTerm;
    	// Blank or whitespace-only reviewers count as none; for example target "development" with
    	// reviewer " " gives job-template-development-no-reviewer.xml.
    	if ( StringUtils.isBlank( reviewer )) {
    		reviewerTerm = "no-reviewer";
    	} else {
    		reviewerTerm = "with-reviewer";
    	}
    	
        StringBuilder result = new StringBuilder( "job-template-" );
        result.append( deploymentTarget );
        result.append( "-" );
        result.append( reviewerTerm );
        result.append( ".xml" );

        return result.toString();
    }

    public CSVPath getPublishDefaultJobSpecificationVpath() {
    	return PUBLISH_DEFAULT_JOB_SPECIFICATION_VPATH;
    }

	public String getPublishDefaultJobSpecificationResource() { return PUBLISH_DEFAULT_JOB_SPECIFICATION_RESOURCE; }
	public CSVPath getSubmitDefaultJobSpecificationVpath() { return SUBMIT_DEFAULT_JOB_SPECIFICATION_VPATH; }

	public String getSubmitDefaultJobSpecificationResource() { return SUBMIT_DEFAULT_JOB_SPECIFICATION_RESOURCE; }

	/**
     * @return default job specification
     *
     * @throws CSException
     * @throws IOException
     */
    public Document getDefaultJobSpecification(CSClient csClient) throws CSException, IOException {
    	
    	// The vpath constant is set at class load, so the classpath branch is reached only when a
    	// subclass overrides the vpath getter to return null.
    	if(null!=getPublishDefaultJobSpecificationVpath())
    		return getJobSpecification(csClient, getPublishDefaultJobSpecificationVpath());
    	else if (StringUtils.isNotBlank(getPublishDefaultJobSpecificationResource()))
    		return getJobSpecification(getPublishDefaultJobSpecificationResource());
    	else{
    		String errorMessage = "This workflow service has no default job specification";
            if (LOGGER.isErrorEnabled())
                LOGGER.error(errorMessage);
            throw new WorkflowServiceException("Service.Workflow.Error");
    	}
    }
    
	/**
     * Return a job specification loaded from a classpath resource
     *
     * @param jobSpecificationPath where the job specification is located
     *
     * @return Document of job specification
     *
     * @throws CSException
     * @throws IOException
     */
    public Document getJobSpecification( String jobSpecificationPath ) throws CSException,IOException {
    	
		// getResourceAsStream resolves a path without a leading slash relative to this class's
		// package.
		InputStream in = this.getClass().getResourceAsStream( jobSpecificationPath );
	    
	    if ( null!=in ) {
			Document result = null;
			try{
				result = Dom4jUtils.newDocument(in);
				in.close();
			}
			 catch(IOException e){
				if (null!=in)
					try{
						in.close();
						in = null;
					}catch(IOException ie){
						// reported in the finally block
					}finally{
						LOGGER.error("Error in retrieving the job specification", e);
						throw new WorkflowServiceException("Service.Workflow.Error", e);
					}
			}
			return result;	    	
	    }else{ // the resource could not be found
	    	LOGGER.error("Could not process resource at " + jobSpecificationPath);
	    	throw new WorkflowServiceException("Service.Workflow.Error");
	    }

    }

    /**
     * Populate a job specification with values from a job request.
     *
     * @param jobSpecificationTemplate the job specification template to populate
     * @param jobRequest the job request containing the values
     *
     * @return job specification
     */
    protected Document populateJobSpecification(Document jobSpecificationTemplate, BaseJob jobRequest) {
    	
        String HTTP_PORT = IWConfig.getConfig().getString("iwwebd", "http_port");
        String HOST = IWConfig.getConfig().getString("iwwebd", "host");
    	
    	// The workflow template uses single-letter flags, so the boolean becomes "t" or "f" to
    	// match the override="(f|t)" pattern replaced below.
    	String override = jobRequest.isOverride() ? "t" : "f";
    	
    	String xml = jobSpecificationTemplate.asXML();

    	// Set values
    	xml = xml.replaceAll("\\{creator\\}", StringEscapeUtils.escapeXml(this.convertBackSlashToForwardSlash(jobRequest.getCreator())))
    			.replaceAll("\\{reviewer\\}", StringEscapeUtils.escapeXml(this.convertBackSlashToForwardSlash(jobRequest.getReviewer())))
    			.replaceAll("\\{baseurl\\}", "http://"+HOST+":"+HTTP_PORT)
    			.replaceAll("\\{areavpath\\}", StringEscapeUtils.escapeXml(jobRequest.getAreavpath()))
                .replaceAll("override=\"(f|t)\"", "override=\"" + override + "\"");


        // The substituted text is parsed again so that file elements can be added as nodes, not
        // spliced in as strings.
        Document result = Dom4jUtils.newDocument( xml );
    	
    	
        // Add files
        List<Node> filesElements = result.selectNodes("//files");
        
        // Every files element in the document gets the full file list, so a template with two such
        // elements lists each file twice.
        for(Node node:filesElements){
        	for(String file:jobRequest.getFiles()){
        		Element element = (Element)node;
        		
        		
        		Element elem = element.addElement("file");
        		elem.addAttribute("path", file);
        		// A null comment becomes an empty attribute value, so every file element carries a
        		// comment attribute.
        		elem.addAttribute("comment", jobRequest.getComment()==null?"":jobRequest.getComment());
        		
        	}
        
        }
        return result;
    }
}

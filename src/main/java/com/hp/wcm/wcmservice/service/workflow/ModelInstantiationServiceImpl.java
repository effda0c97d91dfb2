package com.hp.wcm.wcmservice.service.workflow;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.cssdk.workflow.CSWorkflowEngine;
import com.melvaza.cssdk.workflow.CSWorkflowFinishedException;
import com.melvaza.modeler.common.entities.FilesVariable;
import com.melvaza.modeler.common.exceptions.ModelerException;
import com.melvaza.modeler.common.exceptions.ModelerScriptException;
import com.melvaza.modeler.common.util.IdentifierParser;
import com.melvaza.modeler.subscription.AvailableModels;
import com.melvaza.modeler.transformer.JobSpecTransformer;
import com.melvaza.modeler.transformer.ModelTransformer;
import com.melvaza.modeler.transformer.SystemVariableTransformer;
import com.melvaza.modeler.util.CSUtil;
import com.melvaza.modeler.util.ClientUtil;
import com.melvaza.modeler.util.ConfigReader;
import com.melvaza.modeler.util.DcxpToMapConverter;
import com.melvaza.modeler.util.ModelInstanceUtil;
import com.melvaza.modeler.util.ModelerUtil;
import com.melvaza.sharedutils100.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This service implementation takes data in a format that contains a DCXP and instantiates
 * a TeamSite workflow model with it.
 */
public class ModelInstantiationServiceImpl
    implements ModelInstantiationService
{
    /** A logger instance for use by this class */
    protected static final Log LOGGER = LogFactory.getLog(ModelInstantiationServiceImpl.class);


    /**
     * This method provides a simplified interface for workflow model instantiation.  It
     * requires data in DCXP format, which is converted to a config map.
     *  
     * @param   connectionClient  The client for connecting to TeamSite services.
     * @param   workarea          The work area vpath in which the model can be found.
     * @param   modelName         The relative path to the model within the workarea. It should not start with "./".
     * @param   dcxpData          The data to expand the model with
     * @param   parentId          The optional parent task id
     * @param   files             The files to be added to the workflow model instantiation.
     * 
     * @return   The instantiated model
     */
    public CSWorkflow submitWorkflow(CSClient connectionClient, CSVPath workarea, String modelName, String dcxpData, String parentId, List<CSVPath> files)
            throws WorkFlowInstantiationServiceException {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("dcxpData = " + dcxpData);

        // The converted map becomes the config that later steps write into, so the caller's string
        // is never changed.
        Map configMap = DcxpToMapConverter.convertDcxpToMap(dcxpData);

        return submitWorkflow(connectionClient, workarea, modelName, configMap, parentId, files);
    }


    /**
     * This method is used to instantiate a workflow model with data of type Map.
     * The configMap contains the form fields for the model and their values.
     *
     * @param   connectionClient  The client for connecting to TeamSite services.
     * @param   workarea          The work area vpath in which the model can be found.
     * @param   modelName         The relative path to the model within the workarea. It should not start with "./".
     * @param   configMap         The form fields for the model and their values.
     * @param   parentId          The optional parent task id.
     * @param   files             The files to be added to the workflow model instantiation.
     * @return  The instantiated workflow model
     */
    public CSWorkflow submitWorkflow(CSClient connectionClient, CSVPath workarea, String modelName, Map configMap, String parentId, List<CSVPath> files)
            throws WorkFlowInstantiationServiceException {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Config Map = " + configMap);

        return doInstantiate(connectionClient, workarea, modelName, configMap, files, parentId);
    }


    /**
     * Internal method that instantiates a model given a config map and an optional task id for a parent process.
     *
     * @param   csclient          The client for connecting to TeamSite services.
     * @param   workareaVpath     the vpath for the workarea (ie "default\main")
     * @param   workFlowFileName  The name of the workflow to be instantiated 
     * @param   configMap         The form data to be used in process model instantiation and the values of the attached files.
     * @param   files             The files to be attached to the job
     * @param   parentId          The optional id of a task in a parent workflow. 
     * @return  The workflow model.
     */
    protected CSWorkflow doInstantiate(CSClient csclient, CSVPath workareaVpath, String workFlowFileName, Map configMap, List<CSVPath> files, String parentId)
            throws WorkFlowInstantiationServiceException {
        try {
            CSWorkflow job = null;

            // This map is empty when it is placed into the config. It is passed under
            // ModelTransformer.WORKFLOW_XML_API_VARIABLES.
            Map jobVariables = new HashMap();

            // Add Files to variables
            List<FilesVariable> fileList = addFilesToConfigMap(csclient, workareaVpath, files, configMap);

            // Add System Variables to config Map
            populateSystemVariables(csclient, workareaVpath, workFlowFileName, fileList, configMap);

            // This has to be done before transformModel, which reads the config map.
            configMap.put(ModelTransformer.WORKFLOW_XML_API_VARIABLES, jobVariables);

            // transform Model
            String expandedModel = transformModel(csclient, workFlowFileName, workareaVpath, configMap);

            // generate JobSpec
            String jobSpec = generateJobSpec(csclient, expandedModel);

            // Instantiate Model
            job = instantiateJob(csclient, parentId, getModelFileName(csclient, workFlowFileName), workareaVpath, expandedModel, jobSpec);

            // This may be null when instantiateJob swallowed CSWorkflowFinishedException.
            return job;
        } catch (ModelerException e) {
            LOGGER.error("Modeler Exception:", e);
            throw new WorkFlowInstantiationServiceException(e);
        } catch (com.melvaza.cssdk.common.CSException e) {
            LOGGER.error("CS Exception:", e);
            throw new WorkFlowInstantiationServiceException(e);
        }

    }


    /**
     * Looks up the given file vpaths and adds every distinct file (other than the workarea root)
     * to the config map.
     *
     * @param   csclient       The client for connecting to TeamSite services.
     * @param   workareaVpath  The vpath of the workarea (ie "default\main")
     * @param   fileVpaths     The vpaths of the files to add.
     * @param   config         This is a map created from the parsed configuration and input from the process form
     * @return  The list of files added.
     */
    protected List<FilesVariable> addFilesToConfigMap(CSClient csclient, CSVPath workareaVpath, List<CSVPath> fileVpaths, Map config)
            throws CSException {
        List<FilesVariable> fileList = new ArrayList<FilesVariable>();
        // The list is seeded with the workarea root's relative path, so a vpath that points at the
        // root itself is never attached.
        List<CSAreaRelativePath> duplicateFiles = new ArrayList<CSAreaRelativePath>();

        duplicateFiles.add(workareaVpath.getAreaRelativePath());

        List<CSNode> nodes = new ArrayList<CSNode>();

        for (CSVPath vpath : fileVpaths) {
            // Empty vpaths are skipped silently. A vpath that cannot be found is logged but still
            // adds null, which the instanceof check below filters out.
            if (!vpath.isEmpty()) {
                LOGGER.debug("processing vPath :" + vpath);
                CSNode vpathnode = csclient.getRoot().lookupByVPath(vpath);
                if (vpathnode == null) {
                    LOGGER.error("adding files to workflow model: Node not found for vpath " + vpath);
                }
                nodes.add(vpathnode);
            }
        }

        // Remove duplicate files
        int i = 0;

        for (CSNode node : nodes) {
            // Only files are attached. Directories and unresolved (null) nodes are dropped without
            // error.
            if (node instanceof CSFile) {
                // don't add model that is workarea root or if already in the list
                if (node.getVPath().getAreaRelativePath().isEmpty()
                        || duplicateFiles.contains(node.getVPath().getAreaRelativePath()))
                    continue;

                // Add the file
                FilesVariable file = new FilesVariable();
                file.setFilePath(node.getVPath().getAreaRelativePath().toString());
                // The comment index only counts files that are actually added. For example, if the
                // second of three files is a duplicate, the third takes IWFile1, not IWFile2.
                String fileComment = (String) config.get("IWFile" + i++);
                file.setFileComment(fileComment != null ? fileComment : "");
                LOGGER.debug("adding to config Map :" + file.getFilePath());
                fileList.add(file);

                // Add to duplicateFilesList
                duplicateFiles.add(node.getVPath().getAreaRelativePath());
            }
        }

        // add files to config
        config.put("$IW_WFM_FILES", fileList);

        // The same list is also stored under $IW_WFM_FILES in the config.
        return fileList;
    }


    /**
     * @param client
     * @param workareaVpath
     * @param modeFileName
     * @param fileList
     * @param config
     */
    protected Map populateSystemVariables(CSClient client, CSVPath workareaVpath, String modeFileName, List<FilesVariable> fileList, Map config) {
        // This synchronized map is replaced straight away by the transformer's result, so it has
        // no effect.
        Map systemVariableMap = Collections.synchronizedMap(new HashMap());
        systemVariableMap = SystemVariableTransformer.getSystemVariables(client, workareaVpath.toString(), modeFileName);

        String concatenatedFileList = IdentifierParser.writeFilesValues(fileList);

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("concatenatedFileList in systemVariableMap= " + concatenatedFileList);
        // $IW_FILES holds the added files as one string, overriding any value the transformer
        // produced.
        systemVariableMap.put("$IW_FILES", concatenatedFileList);

        ModelerUtil.populateMissingSystemVariable(systemVariableMap, config);

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Final System variable, after user's entry = " + systemVariableMap);

        // System variables overwrite config entries with the same key.
        // populateMissingSystemVariable runs before this and receives both maps.
        config.putAll(systemVariableMap);
        return config;
    }


    /**
     * Retrieve the model config file, read it into a string and call the modeler jar library to transform the model.
     *
     * @param workareaVpath 
     * @param client
     * @param modelName
     * @param config
     * @return
     */
    protected String transformModel(CSClient client, String modelName, CSVPath workareaVpath, Map config) {
        String expandedModel = null;
        InputStream is;
        String configXml = null;

        // Get Model name according to version
        String modelFileName = getModelFileName(client, modelName);

        // get the model config xml (ie. doc.xml.config)
        try {
            is = CSUtil.getModelConfigStr(client, modelFileName, workareaVpath.toString());
            configXml = CSUtil.getStringFromStream(is);
        } catch (ModelerException e) {
            // When the config cannot be read, configXml stays null and the transform still runs
            // with it.
            LOGGER.error("ModelerException: " + e, e);
        }

        ModelTransformer modelTransformer = new ModelTransformer();
        // Transform the model
        try {
            String wfmWorkflowId = null;

            // A non-null IWWorkflowInstanceId must be a String, otherwise the cast throws
            // ClassCastException.
            if (config.get("IWWorkflowInstanceId") != null) {
                wfmWorkflowId = (String) config.get("IWWorkflowInstanceId");
            }

            // Instantiate model
            if (wfmWorkflowId != null) {
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("WFM Workflow ID = " + wfmWorkflowId);
                expandedModel = modelTransformer.transformModel(client, modelFileName, config, configXml, modelName, wfmWorkflowId);
            } else {
                expandedModel = modelTransformer.transformModel(client, modelFileName, config, configXml, modelName, null);
            }
        } catch (ModelerException e) {
            LOGGER.error("ModelTransform error:", e);
            throw new WorkFlowInstantiationServiceException(e);
        } catch (ModelerScriptException e) {
            // Each failing script id is logged separately before one wrapped exception is thrown
            // for them all.
            Map errors = e.getErrorMessages();
            Set keys = errors.keySet();
            Iterator ite = keys.iterator();
            while (ite.hasNext()) {
                String key = (String) ite.next();
                LOGGER.error("Failed to execute script tag present in the workflow model : " + key, new ModelerException(
                        "script with id = " + key + " failed to execute, error = " + errors.get(key)));
            }
            throw new WorkFlowInstantiationServiceException(e);
        }

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Expanded model XML for model name: " + modelName + " is \n" + expandedModel);

        return expandedModel;
    }


    /**
     * Generate the job spec from the expandedModel.
     *
     * @param client
     * @param expandedModel
     * @return
     * @throws ModelerException
     */
    protected String generateJobSpec(CSClient client, String expandedModel)
            throws ModelerException {
        String jobSpec = null;

        JobSpecTransformer jobSpecTransformer = new JobSpecTransformer();
        jobSpec = jobSpecTransformer.transformModel(expandedModel, client.getContext().getLocale());

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Expanded jobspec XML  = \n" + jobSpec);

        // A null job spec is taken to mean the model has errors. The message is a key, not
        // readable text.
        if (jobSpec == null) {
            // Problem with model therefor return null job.
            throw new ModelerException("models.instantiator.ModelHasErrors");
        }

        return jobSpec;
    }


    /**
     * Instantiate a job from the job spec, nested under the parent task if a parent id is given,
     * and save the expanded model instance.
     *
     * @param client
     * @param parentId
     * @param modelFileName
     * @param workareaVpath
     * @param expandedModel
     * @param jobSpec
     * @return
     */
    protected CSWorkflow instantiateJob(CSClient client, String parentId, String modelFileName, CSVPath workareaVpath, String expandedModel, String jobSpec) {
        CSWorkflowEngine workflowEngine = null;
        CSWorkflow workflow = null;
        int jobId = 0;

        try {
            // parentId must parse as an int. A non-numeric value throws NumberFormatException,
            // which is not caught here.
            if (parentId != null) {
                workflowEngine = client.getWorkflowEngine();
                workflow = workflowEngine.createNestedWorkflow(jobSpec, Integer.valueOf(parentId));
                jobId = workflow.getId();

                CSTask wfTask = workflowEngine.getTask(Integer.valueOf(parentId));
                // The parent task is told about the nested job only after the job has been
                // created.
                wfTask.addNestedWorkflow(jobId);
            } else {
                workflowEngine = client.getWorkflowEngine();
                workflow = workflowEngine.createWorkflow(jobSpec);
                jobId = workflow.getId();
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Parent task id of nested job = " + parentId);
                LOGGER.debug("Job id instantiated = " + jobId);
            }

            // Saving happens only after a successful create. If it fails, the job already exists
            // but the call still throws.
            saveWorkflowInstance(client, jobId, modelFileName, workareaVpath, expandedModel);
        }
        /* CS Workflow Engine (SDK) throws an error if the job is already complete at the time execution starts (i.e. the 
         * process was run on an empty work area)
         */
        catch (CSWorkflowFinishedException e) {
            // The finished exception is treated as success. workflow is still null if the create
            // call itself threw, so the caller gets null.
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Workflow successfully executed, but was very fast, CSSDK returned this code, ignore it, everything worked. " + e.getErrorCode());
        } catch (ModelerException e) {
            LOGGER.error("Modeler Exception:", e);
            throw new WorkFlowInstantiationServiceException(e);
        } catch (com.melvaza.cssdk.common.CSException e) {
            LOGGER.error("CS Exception:", e);
            throw new WorkFlowInstantiationServiceException(e);
        }

        return workflow;
    }


    protected void saveWorkflowInstance(CSClient client, int jobId, String modelFileName, CSVPath workareaVpath, String expandedModel)
            throws ModelerException {
        CSClient masterClient = null;
        try {
            ClientUtil clientUtil = new ClientUtil();
            // Writing the instance needs the system master user. Any failure in getting it becomes
            // a ModelerException.
            masterClient = clientUtil.getSystemMasterUser(client.getContext().getLocale());

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("iwts client user.isMaster() = " + masterClient.getCurrentUser().isMaster());
                LOGGER.debug("iwts client sessionId user.getShortName() " + masterClient.getCurrentUser().getName());
            }
        } catch (Exception e) {
            LOGGER.error("Unable to get system user. Contact administrator", e);

            throw new ModelerException("Unable to get system user. Contact administrator", e);
        }

        // These property reads discard their results and only the folder constant is used.
        ConfigReader.getProperty("ProcessModelBranch");
        ConfigReader.getProperty("ModelsWorkareaEditable");
        String modelInstanceFolder = ModelInstanceUtil.MODEL_INSTANCE_FOLDER_PATH;
        ConfigReader.getProperty("JobSpecInstanceFolder");

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Model instance folder path in uses is = " + modelInstanceFolder);

        // The file name is jobId, "_", the model file name and the configured extension. For
        // example, job 42 with model "a/b.wft" and extension ".xml" gives "42_a/b.wft.xml". Any
        // slash in the model name becomes a subdirectory.
        File modelInstanceFile = new File(modelInstanceFolder + File.separator + jobId + "_" + modelFileName + ConfigReader.getProperty("ModelFileExt"));

        try {
            LOGGER.debug("Writing model instance to  " + modelInstanceFile);
            // The instance is written as UTF-8.
            FileUtils.writeStringToFile(modelInstanceFile, expandedModel, "UTF-8");

        } catch (IOException e) {
            String error = jobId + "_" + modelFileName + ConfigReader.getProperty("ModelFileExt") + " is created allowed for the user "
                    + client.getCurrentUser().getName() + " of role " + client.getCurrentRole() + " for branch " + workareaVpath.toString();
            LOGGER.error(error, e);
            throw new ModelerException(error);
        }
    }


    protected String getModelVersion(CSClient client) {
        return AvailableModels.getSubscriptionXmlSchemaVersion(client);
    }


    protected String getModelFileName(CSClient client, String modelName) {
        String modelFileName = "";
        String version = getModelVersion(client);

        // Both branches return the model name unchanged, whatever the schema version. A null
        // version throws NullPointerException.
        if (version.equals(AvailableModels.SchemaVersion_0)) {
            modelFileName = modelName;
        } else {
            modelFileName = modelName;
            LOGGER.debug("modelFile name set to model Name: " + modelFileName);
        }

        LOGGER.debug("getModelFileName for " + modelName + "  returns " + modelFileName);
        return modelFileName;
    }

}

/*
 * Shared logic for EU form handlers: creating or updating a form file with its linked message
 * file, and reading a form back as a Ruleset. Subclasses supply the two services through the
 * abstract getters. createEUForm uses the form service to write the form under
 * iwov-resources/forms, then creates or updates the message file, and then links the message file
 * as a child of the form file. getEUForm finds the form in the workarea or its staging area, reads
 * it as UTF-8 XML and has the form service parse it. Errors reach the caller as
 * EUFormHandlerException with an error id: ones already of that type are logged and rethrown, and
 * all others are wrapped.
 */
package com.hp.wcm.wcmservice.euforms;

import com.hp.wcm.wcmservice.euforms.model.Ruleset;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.livesite.common.io.StreamUtil;

import java.io.BufferedInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractEUFormHandler implements EUFormHandler {

    private static final Log LOGGER = LogFactory.getLog(AbstractEUFormHandler.class);

    @Override
    public EUFormHandlerResponse createEUForm(EUFormHandlerRequest request) throws EUFormHandlerException {

        CSSimpleFile formFile = null;
        CSSimpleFile msgFile = null;
        // Stays "1" for new forms and for updates that are not submitted. A submitted update uses
        // the current revision plus one, e.g. revision 4 gives "5".
        String formFileVersion = "1";

        CSWorkarea workArea = request.getWorkarea();
        EUFormHandlerResponse response = new EUFormHandlerResponse();

        // Forms live under iwov-resources/forms, optionally inside the request's folderPath.
        CSAreaRelativePath formFolder = new CSAreaRelativePath("iwov-resources").concat("forms");
        if (StringUtils.isNotEmpty(request.getFolderPath())) {
            formFolder = formFolder.concat(request.getFolderPath());
        }

        try {

            //create the euform file.
            formFile = this.getEUFormFileHandlerService().createOrUpdateEUForm(workArea, formFolder, request.getCsClient(),
                    request.getFormData(), request.getFormName(), request.isUpdateEuform());
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("created/updated the form successfully+" + formFile.getVPath());
            }

            //create the message file.
            if (!request.isUpdateEuform()) {
                // A new form's message file goes into a subfolder named after the form. The update
                // branch passes the form folder without that name.
                formFolder = formFolder.concat(request.getFormName());
                msgFile = getEUFormMessageHandlerService().createMessageFile(request.getCsClient(), workArea, formFolder, formFile,
                        request.getLocalizablePropsStr(), formFileVersion);
            } else {
                if (request.isFormSubmitted()) {
                    // The revision is read after the form file has been created or updated.
                    formFileVersion = Long.toString(formFile.getRevisionNumber() + 1L);
                }
                msgFile = getEUFormMessageHandlerService().updateMessageFile(request.getCsClient(), workArea, formFolder, formFile,
                        request.getLocalizablePropsStr(), formFileVersion, request.isFormSubmitted());
            }

            //create parent and child association.
            createAssocation(formFile, msgFile);

        } catch (EUFormHandlerException e) {
            LOGGER.error("failed to create the form with error id:" + e.getId());
            throw e;
        } catch (Exception e) {
            LOGGER.error("unable to create form due to error:" + e.getMessage(), e);
            // Any other failure, such as a runtime or CMS exception from the services, is wrapped
            // with the id ERROR_CREATE_FORM.
            throw new EUFormHandlerException("ERROR_CREATE_FORM", e);
        }

        response.setFormFile(formFile);
        response.setStatus("success");

        return response;
    }

    /**
     * Resolves iwov-resources/forms[/folderPath]/formName.form, e.g. folderPath "hr" and formName
     * "leave" give iwov-resources/forms/hr/leave.form. When fromStaging is true it reads from the
     * staging area of the workarea's branch instead.
     */
    protected CSSimpleFile getFormFile(CSWorkarea workArea, String folderPath, String formName, boolean fromStaging, CSClient client)
            throws EUFormHandlerException {
        CSFile csFile = null;
        CSAreaRelativePath formRelPath = new CSAreaRelativePath("iwov-resources").concat("forms");
        if (StringUtils.isNotEmpty(folderPath)) {
            formRelPath = formRelPath.concat(folderPath);
        }
        formRelPath = formRelPath.concat(formName.concat(".form"));

        try {
            if (fromStaging) {
                CSStaging stagingDir = workArea.getBranch().getStaging();
                csFile = stagingDir.getFile(formRelPath);
            } else {
                csFile = workArea.getFile(formRelPath);
            }
            // A missing file gives a null here and is reported with its own error id, separate
            // from a CSException during lookup.
            if (csFile == null) {
                String message = formRelPath + " Form File Not Exist in the workarea";
                throw new EUFormHandlerException("ERROR_FORMFILE_NOT_EXIST", message);
            }
            // kind 3: moved or deleted, kind 1: regular file
            if (csFile.getKind() == 3) {
                String message = formRelPath + " has been moved or deleted";
                LOGGER.error(message);
                throw new EUFormHandlerException("ERROR_FORMFILE_DELETED", message);
            } else if (csFile.getKind() != 1) {
                String message = formRelPath + " is not a file ";
                LOGGER.error(message);
                throw new EUFormHandlerException("ERROR_INVALID_FORM_FILE", message);
            }
        } catch (CSException e) {
            // Lookup failures in the CMS are wrapped with the id ERROR_GET_FORMFILE.
            LOGGER.error("failed to get the form file from workarea:" + workArea.getVPath(), e);
            throw new EUFormHandlerException("ERROR_GET_FORMFILE", e);
        }
        return (CSSimpleFile) csFile;
    }

    /**
     * The form file must exist and be a regular file, as checked by getFormFile. Its XML is read
     * in full before parsing.
     */
    @Override
    public EUFormHandlerResponse getEUForm(EUFormHandlerRequest request) throws EUFormHandlerException {
        EUFormHandlerResponse response = new EUFormHandlerResponse();
        Ruleset ruleSet = null;
        CSSimpleFile formFile = null;
        String formXml = "";

        try {
            formFile = this.getFormFile(request.getWorkarea(), request.getFolderPath(), request.getFormName(), request.isFromStaging(),
                    request.getCsClient());
            // The stream is closed once read.
            try (BufferedInputStream in = formFile.getBufferedInputStream(false)) {
                formXml = StreamUtil.read(in, StandardCharsets.UTF_8.name());
            }

            ruleSet = this.getEUFormFileHandlerService().getRuleSetObj(formXml);

        } catch (EUFormHandlerException e) {
            LOGGER.error("Failed to get the form with error id:" + e.getId());
            throw e;
        } catch (Exception e) {
            LOGGER.error("unable to create form due to error:" + e.getMessage(), e);
            throw new EUFormHandlerException("ERROR_GET_EUFORM", e);
        }

        response.setFormFile(formFile);
        response.setRuleSet(ruleSet);
        response.setStatus("success");

        return response;
    }

    /**
     * Associates the message file as a child of the form file.
     *
     * @param formFile
     * @param messageFile
     * @throws EUFormHandlerException
     */
    protected void createAssocation(CSSimpleFile formFile, CSSimpleFile messageFile) throws EUFormHandlerException {
        try {
            CSAssociation[] associations = formFile.createChildAssociations(new CSAssociatable[] { messageFile }, "euform-msgfile", true);
            // A null array is not treated as a failure; only an empty one is.
            if (associations != null && associations.length == 0) {
                LOGGER.error("setAssociations: Couldn't create association between " + formFile.getVPath() + " and " + messageFile.getVPath());
                // This exception is caught by the block below and wrapped again with the same id
                // ERROR_CREATE_ASSOCIATION.
                throw new EUFormHandlerException("ERROR_CREATE_ASSOCIATION", "Unable to create Association between form file and message file");
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("created child association between " + formFile.getVPath() + " and " + messageFile.getVPath() + " successfully");
            }
        } catch (Exception e) {
            LOGGER.error("Failed to create Association" + e.getMessage(), e);
            throw new EUFormHandlerException("ERROR_CREATE_ASSOCIATION", e);
        }
    }

    /**
     * Package-private hooks, so only subclasses in this package can provide the services that
     * createEUForm and getEUForm call.
     */
    abstract EUFormFileHandlerService getEUFormFileHandlerService();

    abstract EUFormMessageFileHandlerService getEUFormMessageHandlerService();

}

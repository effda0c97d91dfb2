package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.EUFormServiceException;
import com.hp.wcm.wcmservice.model.EUForm;
import com.hp.wcm.wcmservice.model.RenderingFrameworkInfo;
import com.hp.wcm.wcmservice.request.EUFormRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.model.StatusResponse;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Service interface to manage EUForm.
 *
 */
public interface EUFormService {

    /**
     * This constant stores User defined property key for the list of tagged projects.
     */
    static final String TAGGED_PROJECTS_KEY = "taggedProjects";

    /**
     * This constant stores User defined property key for the EU form data.
     */
    static final String EU_FORM_DATA = "formdata";

    /**
     * This constant stores User defined property key for the EU form preview URL.
     */
    static final String EUFORM_PREVIEW_URL_KEY = "previewURL";

    /**
     * List of tagged projects delimeter.
     */
    static final String EA_TAGGED_PROJECTS_DELIMITER = ";";

    /**
     * Create an EUForm.
     *
     * @param name EUForm unique name.
     * @param title EUForm title.
     * @param description EUForm description.
     * @param formData EUForm form data JSON.
     * @param userName Session user for updating user defined property
     * @param framework rendition framework.
     * @param csClient CSClient object.
     * @return StatusResponse.
     * @throws EUFormServiceException If the <code>EUForm</code> could not be created.
     */
    public StatusResponse createEUForm(String name, String title, String description,
        String formData, String userName, String framework, CSClient csClient) throws EUFormServiceException;

    /**
     * Get the data of an EUForm as JSON.
     *
     * @param name EUForm unique name.
     * @param type feature type.
     * @param userName Session user.
     * @param reloadURL flag passed to the implementation.
     * @param csClient CSClient object.
     * @return EUForm data as JSON.
     * @throws EUFormServiceException
     */
    public String getEUFormDataAsJson(String name, String type, String userName, boolean reloadURL, CSClient csClient)
        throws EUFormServiceException;

    /**
     * Get a list of euforms objects.
     *
     * @param csClient CSClient object.
     * @param request EUFormRequest
     * @param userName Session user for updating user defined property
     * @return List of <code>EUForm</code>.
     */
    public PaginationResponse<EUForm> getEUForms(CSClient csClient, EUFormRequest request, String userName) throws EUFormServiceException;

    /**
     * Update an EUForm.
     *
     * @param name Eform unique name.
     * @param title Eform title.
     * @param description Eform description.
     * @param formData Eform form data JSON.
     * @param userName Session user for updating user defined property
     * @param framework rendition framework.
     * @param csClient CSClient object.
     * @return StatusResponse.
     * @throws EUFormServiceException If the <code>EUForm</code> could not be updated.
     */
    public StatusResponse updateEUForm(String name, String title, String description,
        String formData, String userName, String framework, CSClient csClient) throws EUFormServiceException;

    /**
     * Get assigned projects.
     *
     * @param name EUForm unique name.
     * @param type feature type.
     * @param userName Session user.
     * @param csClient CSClient object.
     * @return list of assigned projects.
     * @throws EUFormServiceException
     */
    public String getEUFormAssignedProjects(String name, String type, String userName, CSClient csClient)
        throws EUFormServiceException;

    /**
     * Update assigned projects to a given EUForm object.
     *
     * @param name EUForm unique name.
     * @param type feature type.
     * @param userName Session user.
     * @param projects list of tagged projects.
     * @param csClient CSClient object.
     * @return StatusResponse
     * @throws EUFormServiceException
     */
    public StatusResponse updateEUFormAssignedProjects(String name, String type, String userName, String projects, CSClient csClient)
        throws EUFormServiceException;

    /**
     * Checks if a given name is unique for a specific EUForm.
     *
     * @param name
     *            unique identifier.
     * @param type metadata type: title or id.
     * @param userName Session user.
     * @param csClient
     *            CSClient object.
     * @return response telling whether the given string is unique
     * @throws EUFormServiceException
     */
    public UniqueFieldResponse uniqueName(String name, String type, String userName, CSClient csClient) throws EUFormServiceException;

    /**
     * Get a list of supported rendition frameworks.
     *
     * @return rendition frameworks.
     */
    public List<RenderingFrameworkInfo> getFrameworksInfo();

    /**
     * Generate the preview URL for a given eUForm object.
     *
     * @return preview URL.
     * @throws EUFormServiceException
     */
    public String previewEUForm(String trackingId, String type, String userName, CSClient csClient, HttpServletRequest request) throws EUFormServiceException;

}

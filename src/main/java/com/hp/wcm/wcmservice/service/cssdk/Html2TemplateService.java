package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.Html2TemplateException;
import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.Html2TemplateWrapper;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.model.StatusResponse;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;

/**
 * The service supporting the handling of HTML files that are to be converted to templates.
 */
public abstract class Html2TemplateService extends StoreService {

    /**
     * Root folder name used for uploads of HTML files that are to become templates.
     */
    protected static final String UPLOAD_ROOT = "importHTML";

    /**
     * Uploads a file to TeamSite.
     *
     * @param csClient         - The CSClient
     * @param file             - The file - required
     * @param workAreaName     - The workArea - required
     * @param fileUploadPath   - The uploadPath - required
     * @return StatusResponse
     */
    public abstract StatusResponse uploadFile(CSClient csClient, String workAreaName, String fileUploadPath, MultipartFile file)
            throws Html2TemplateException;

    /**
     * Returns the list containing the files which can be converted to template.
     *
     * @param assetRequest   - {@link AssetRequest}
     * @param fileUploadPath - the upload path
     * @return PaginationResponse<AssetBase>
     */
    public abstract PaginationResponse<AssetBase> getHtmlFileList(AssetRequest assetRequest, String fileUploadPath)
            throws Html2TemplateException;

    /**
     * Returns the content.
     *
     * @param request
     * @param csClient
     * @param contentPath
     * @param charset
     * @param html
     * @return
     * @throws Html2TemplateException
     */
    public abstract String getHtml(HttpServletRequest request, CSClient csClient, String contentPath, String charset, String html)
            throws Html2TemplateException;

    /**
     * Save a template for the content specified.
     *
     * @param request          - The httpRequest
     * @param csClient         - The client
     * @param templateService  -The TemplateService
     * @param workAreaName     - The workArea
     * @param fileUploadPath   - The contentDisplayPath
     * @param contentPath      - The path to the asset being converted
     * @param wrapper          - Having the form data
     * @return StatusResponse
     */
    public abstract StatusResponse saveTemplate(HttpServletRequest request, CSClient csClient, TemplateService templateService, String workAreaName, String fileUploadPath, String contentPath, Html2TemplateWrapper wrapper)
            throws Html2TemplateException;

    /**
     * Get the base component
     *
     * @param componentType - The componentType
     * @param request       - The request
     * @param csClient      - The client
     * @return the base component
     */
    public abstract String getBaseComponent(String componentType, HttpServletRequest request, CSClient csClient)
            throws Html2TemplateException;

    /*
     * Saves the draft.
     *
     * @param workAreaName - The workArea
     *
     * @param fileImportPath - The file path
     *
     * @param filename - The file name
     *
     * @param content - The xml data
     *
     * @return StatusResponse
     */
    public abstract StatusResponse saveDraft(CSClient server, String workAreaName, String fileImportPath, String filename, String content)
            throws Html2TemplateException;

    /**
     * Retrieves the draft.
     *
     * @param filename - The file name
     *
     * @return String (xml data)
     */
    public abstract String retrieveDraft(CSClient server, String workAreaName, String fileImportPath, String filename)
            throws Html2TemplateException;

}

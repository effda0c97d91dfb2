package com.hp.wcm.wcmservice.euforms;

import com.hp.wcm.wcmservice.euforms.model.Ruleset;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSWorkarea;

/**
 * Handles storing and parsing form XML files for AbstractEUFormHandler.
 */
public interface EUFormFileHandlerService {

    /**
     * createOrUpdateEUForm: creates or updates the euform file.
     *
     *
     * @param workArea
     * @param formFolder
     * @param csClient
     * @param formData
     * @param formName
     * @param isUpdateEUForm
     * @return the CSSimpleFile type object
     * @throws EUFormHandlerException
     */
    CSSimpleFile createOrUpdateEUForm(CSWorkarea workArea, CSAreaRelativePath formFolder, CSClient csClient, String formData, String formName,
        boolean isUpdateEUForm) throws EUFormHandlerException;

    /**
     * @return Ruleset
     * @throws EUFormHandlerException
     */
    Ruleset getRuleSetObj(String formXml) throws EUFormHandlerException;

    /**
     * Sets the type of the handler.
     * 
     */
    void setHandlerType(String handlerType);
}

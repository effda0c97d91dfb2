package com.hp.wcm.wcmservice.euforms;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSWorkarea;

/**
 * Writes the properties-format messages file kept beside a form file.
 */
public interface EUFormMessageFileHandlerService {
	/**
	 * This method will take jsonMessages string and creates the .messages file
	 * and put it in the _iwformdata_vX.X folder
	 * 
	 * @param csClient
	 * @param workarea
	 * @param relPath
	 * @param formFile
	 * @param jsonMessages
	 * @param version
	 * @return
	 * @throws EUFormHandlerException
	 */
	public CSSimpleFile createMessageFile(CSClient csClient,
			CSWorkarea workarea, CSAreaRelativePath relPath,
			CSSimpleFile formFile, String jsonMessages, String version)
			throws EUFormHandlerException;

	/**
	 * This method will take localizablePropsStr string and update the existing
	 * .messages file
	 * 
	 * @param csClient
	 * @param workarea
	 * @param relPath
	 * @param formFile
	 * @param localizablePropsStr
	 * @param version
	 * @param isFormSubmitted
	 * @return
	 * @throws EUFormHandlerException
	 */
	public CSSimpleFile updateMessageFile(CSClient csClient,
			CSWorkarea workarea, CSAreaRelativePath relPath,
			CSSimpleFile formFile, String localizablePropsStr, String version,
			boolean isFormSubmitted) throws EUFormHandlerException;

	/**
	 * Sets the handler type to perform any specific operation.
	 * 
	 * @param handlerType
	 *            the handler type
	 */
	public abstract void setHandlerType(String handlerType);
}

/*
 * Helpers for storing form content in a CSWorkarea. One writes a string as a UTF-8 file at a
 * workarea-relative path, creating the file when needed. Another ensures a directory exists at a
 * path. Others parse XML text into a DOM Document, copy a file's FormRootPath extended attribute
 * onto an EUForm, and build a TransformerFactory from a named implementation. The methods are
 * static and independent and share only the logger; workarea and parser failures are logged and
 * rethrown as EUFormHandlerException with an error-code string.
 */
package com.hp.wcm.wcmservice.euforms;

import com.hp.wcm.wcmservice.model.EUForm;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.livesite.util.NodeHelper;
import com.melvaza.xml100.xml.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.TransformerFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

public final class EUFormUtils {

	private EUFormUtils() {
		// utility class
	}

	private static final Log LOGGER = LogFactory.getLog(EUFormUtils.class);

	/**
	 * Returns the file that was written, so the caller gets the same CSSimpleFile handle whether
	 * it was found or newly created.
	 */
	public static CSSimpleFile createOrUpdateSimpleFile(CSClient csClient,
			CSWorkarea workarea, CSAreaRelativePath relPath, String fileData)
			throws Exception {

		CSSimpleFile simpleFile = null;
		CSFile file = null;
		InputStream in = null;
		try {
			file = workarea.getFile(relPath);
			// An existing entry is reused only when its kind is 1, the kind this branch casts to
			// CSSimpleFile; a missing path or any other kind goes to createSimpleFile instead.
			if (file != null && file.getKind() == 1) {
				// updating existing file
				simpleFile = (CSSimpleFile) file;
			} else {
				// creating new one
				simpleFile = workarea.createSimpleFile(relPath);

			}
			// A null fileData throws NullPointerException here, which the generic catch below
			// turns into ERROR_CREATE_FORM_FILE.
			byte[] bytes = fileData.getBytes(StandardCharsets.UTF_8.name());
			simpleFile.write(bytes, 0, bytes.length, true);

		} catch (CSException e) {
			LOGGER.error("CSException:Failed to create or update the form file",
					e);
			// Both catch blocks wrap with the same code, so callers see one error code for SDK
			// failures and for any other failure alike.
			throw new EUFormHandlerException("ERROR_CREATE_FORM_FILE", e);
		}catch (Exception e) {
			LOGGER.error("Exception:Failed to create or update the form file",
					e);
			throw new EUFormHandlerException("ERROR_CREATE_FORM_FILE", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ioe) {
				LOGGER.warn("Exception in closing input stream", ioe);
			}
		}

		return simpleFile;
	}

	public static CSDir createFormsDirIfNotExist(CSWorkarea workArea,
			CSAreaRelativePath relativePath) throws EUFormHandlerException {
		CSDir csDir = null;
		try {
			CSFile file = workArea.getFile(relativePath);
			// anything other than an existing directory gets a new directory
			if (file == null || file.getKind() != 2) {
				// Writability is checked only when a directory has to be made, so an existing
				// directory is still returned from a workarea that is not writable.
				if (!workArea.isWritable()) {
					LOGGER.error("Write permission are not present for the WorkArea:"
							+ workArea.getVPath());
					throw new EUFormHandlerException(
							"ERROR_WRITE_PERMISSION_WORKAREA",
							"No Write Permission on Workarea");
				}
				csDir = NodeHelper.createDir(workArea, relativePath);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("created the directory:"
							+ relativePath.toString());
				}
			} else {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(relativePath.toString()
							+ " directory already exists");
				}
				csDir = (CSDir) file;
			}

		} catch (CSException e) {
			// Only CSException is caught here; the relative path and workarea vpath are logged
			// together to locate the failure.
			LOGGER.error(
					"failed to create the directory "
							+ relativePath.toString() + "under workarea:"
							+ workArea.getVPath(), e);
			throw new EUFormHandlerException("ERROR_CREATE_FORM_DIRECTORY", e);
		}
		return csDir;
	}

	/**
	 * Any exception from parsing is logged and rethrown as ERROR_CONVERT_XMLSTR_DOC, so a failed
	 * parse is never returned silently.
	 */
	public static Document getDocument(String xmlFormData) throws EUFormHandlerException {
		// convert string to DOM document
		try {
			return XMLUtil.stringToDOM(xmlFormData);
		} catch (Exception e) {
			LOGGER.error("unable to convrert string to xml due to error " + e.getMessage(), e);
			throw new EUFormHandlerException("ERROR_CONVERT_XMLSTR_DOC", e);
		}
	}
	
	/**
	 * Best effort: if the attribute is missing, null or empty, the form keeps its current message
	 * path, and any exception is logged rather than thrown.
	 */
	public static void setFormMessagePath(CSSimpleFile simpleFile, EUForm form) {
		try {
			CSExtendedAttribute formMsgPathValue  = simpleFile.getExtendedAttribute("FormRootPath");
			if (formMsgPathValue != null && StringUtils.isNoneEmpty(formMsgPathValue.value)) {
				form.setFormMsgPath(formMsgPathValue.value);
			}
		} catch (Exception e) {
			LOGGER.error("failed to set the form message path", e);
		} 
	}
	
	/**
	 * Requests a specific implementation class by name, loaded through the class loader of
	 * TransformerFactory itself, instead of the default lookup; newInstance throws
	 * TransformerFactoryConfigurationError if that class cannot be loaded.
	 */
	public static TransformerFactory getTransformerFactory() {
		TransformerFactory transFactory = TransformerFactory
				.newInstance(
						"com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl",
						TransformerFactory.class.getClassLoader());
		return transFactory;
	}
}

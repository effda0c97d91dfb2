/*
 * Turns a JSON object of messages into a Java properties-format ".messages" file for a form and
 * keeps localized copies in step with it. createMessageFile makes a version-named directory beside
 * the form, writes the file, tags it with extended attributes and records the directory on the
 * form file under FORM_MSG_PATH. updateMessageFile either recreates the file that way when the
 * form is submitted, or overwrites the file at the recorded path and then merges the new keys into
 * each existing localized sibling file, keeping translations that are already there. Failures are
 * raised as EUFormHandlerException with one of the interface's error codes.
 */
package com.hp.wcm.wcmservice.euforms;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.livesite.util.NodeHelper;
import com.melvaza.ui.teamsite.g11n.ea.Localizable;
import com.melvaza.wcm.service.blc.BranchConfigException;
import com.melvaza.wcm.service.g11n.blc.BranchConfigProviderFactory;
import com.melvaza.wcm.service.g11n.blc.BranchConfigProviderIfc;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own instance, so each holder gets its own
 * handlerType and mapper.
 */
@Component
@Scope("prototype")
public class EUFormMessageFileHandlerServiceImpl implements
		EUFormMessageFileHandlerService {

	private static final Log LOGGER = LogFactory
			.getLog(EUFormMessageFileHandlerServiceImpl.class);

	/**
	 * Created once in the constructor and used by every JSON to Properties conversion.
	 */
	private ObjectMapper mapper = null;

	/**
	 * Shared attributes put on each messages file, ahead of any locale attributes.
	 */
	private static final CSExtendedAttribute EUFORM_TYPE_MSG_EA = new CSExtendedAttribute(
			"TeamSite/LiveSite/Type", "form-messages");

	private static final CSExtendedAttribute ESTUDIO_EA = new CSExtendedAttribute(
			"TeamSite/LiveSite/IsEstudio", "true");

	private String handlerType;
	private static final String EMPTY = "";

	public EUFormMessageFileHandlerServiceImpl() {
		this.mapper = new ObjectMapper();
	}

	/**
	 * This method will take jsonMessages string and creates the .messages file
	 * and put it in the _iwformdata_vX.X folder
	 * 
	 * @param csClient
	 * @param workarea
	 * @param msgFileRelativePath
	 * @param formFile
	 * @param jsonMessages
	 * @param version
	 * @return
	 * @throws EUFormHandlerException
	 */
	public CSSimpleFile createMessageFile(CSClient csClient,
			CSWorkarea workarea, CSAreaRelativePath msgFileRelativePath,
			CSSimpleFile formFile, String jsonMessages, String version)
			throws EUFormHandlerException {
		CSSimpleFile messageFile = null;
		try {
			// For "contact.form" and version "1.0" this gives formName "contact" and
			// messagesDirName "contact_iwformdata_v1.0".
			String formName = formFile.getName().replace(
					EUFormHandler.EU_FORM_FILE_EXTENSION, EMPTY);
			String messagesDirName = formName.concat(EUFormHandler.EU_FORMS_MESSAGES_DIR
					.concat(version));
			// The JSON is parsed before the workarea is touched, so bad input fails with
			// ERROR_INVALID_JSON_MESSAGES before any directory exists.
			String messageProperties = getPropertiesAsString(jsonMessages);

			// The path passed in is the form's folder; from here on it names the versioned
			// directory and then the file inside it.
			msgFileRelativePath = msgFileRelativePath.concat(messagesDirName);
			CSFile file = workarea.getFile(msgFileRelativePath);

			// create the sub directory in the form folder (kind 2 is a directory)
			if (null == file || file.getKind() != 2) {
				workarea.createDirectory(msgFileRelativePath);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("created directory for the .messages file successfully :"
							+ msgFileRelativePath);
				}
			}
			// Now points at the file, for example
			// "<folder>/contact_iwformdata_v1.0/contact.messages".
			msgFileRelativePath = msgFileRelativePath.concat(formName.concat(EUFormHandler.EU_FORMS_MESSAGES_FILE_EXT));
			// create the messages file in the sub directory
			messageFile = EUFormUtils.createOrUpdateSimpleFile(csClient,
					workarea, msgFileRelativePath, messageProperties);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("created .messages successfully :"
						+ msgFileRelativePath);
			}
			// Attributes are set after the content is written, so if this fails the file stays in
			// place while the error code is ERROR_SET_MESSAGE_FILE_EAS.
			setEAsForMessageFile(messageFile, csClient);

			// set the .messages file path in the euform
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Updating the messages file path for the form file :"
						+ msgFileRelativePath);
			}

			// Stores the versioned directory, not the file, because updateMessageFile appends form
			// name + ".messages" to it.
			CSExtendedAttribute euformToMesagesFileEA = new CSExtendedAttribute(
					EUFormHandler.FORM_MSG_PATH, msgFileRelativePath
							.getParentPath().toString());
			formFile.setExtendedAttributes(new CSExtendedAttribute[] { euformToMesagesFileEA });
		} catch (EUFormHandlerException e) {
			LOGGER.error("failed to create the .messages file", e);
			throw e;
		} catch (Exception e) {
			LOGGER.error("failed to create the Message file", e);
			throw new EUFormHandlerException(
					EUFormHandler.ERROR_CREATE_MESSAGE_FILE, e);
		}
		return messageFile;
	}

	/**
	 * convert the jsonMessages to properties format
	 * 
	 * @param jsonMessages
	 * @return
	 * @throws EUFormHandlerException
	 */
	private String getPropertiesAsString(String jsonMessages)
			throws EUFormHandlerException {
		StringWriter writer = new StringWriter();
		Properties msgProps = null;
		try {
			// Jackson reads the JSON object into Properties as a map, and store writes escaped
			// key=value lines after a comment header and a timestamp comment.
			msgProps = mapper.readValue(jsonMessages, Properties.class);
			msgProps.store(writer,
					"Localizable messages for the EndUserForms");
		} catch (IOException e) {
			LOGGER.error(
					"failed to create Properties messages from the json object",
					e);
			throw new EUFormHandlerException(
					EUFormHandler.ERROR_INVALID_JSON_MESSAGES,e);
		}
		return writer.toString();
	}

	/**
	 * merge the localizable fields message
	 * 
	 * @param updatedMessages
	 *            new localizable props
	 * @param existingMessages
	 *            existing localizable props
	 */
	private void mergeMessages(Properties updatedMessages,
			Properties existingMessages) {
		// Only keys present in both sets are examined; keys only in the new messages keep their
		// new value, and keys only in the existing file are lost because the result is the updated
		// set. Example: new {title=Hi, btn=Go} and existing {title=Bonjour, old=X} give
		// {title=Bonjour, btn=Go}.
		Set<Object> newPropsKeys = updatedMessages.keySet();
		Set<Object> oldPropsKeys = existingMessages.keySet();
		Collection<Object> commonKeys = CollectionUtils.intersection(
				newPropsKeys, oldPropsKeys);

		for (Object key : commonKeys) {
			String propKey = (String) key;

			// retain the existing messages but not override it
			if (StringUtils.isNotEmpty(existingMessages.getProperty(propKey))) {
				updatedMessages.put(key, existingMessages.getProperty(propKey));
			}
		}
	}

	/**
	 * set the base EAs for the message file
	 * 
	 * @param msgFile
	 * @param csClient
	 * @throws EUFormHandlerException
	 */
	private void setEAsForMessageFile(CSSimpleFile msgFile, CSClient csClient)
			throws EUFormHandlerException {
		try {
			// Every messages file gets the IsEstudio and Type attributes; the locale and
			// localizable attributes are added only when globalization is on for the file's
			// branch.
			List<CSExtendedAttribute> eaList = new ArrayList<CSExtendedAttribute>();
			eaList.add(ESTUDIO_EA);
			eaList.add(EUFORM_TYPE_MSG_EA);

			BranchConfigProviderIfc blc = BranchConfigProviderFactory
					.getProvider();

			if (blc.isG11NEnabled(csClient, msgFile.getArea().getBranch())) {
				String defaultLocale = null;
				Locale defLocale = blc.getMasterLocale(csClient, msgFile
						.getArea().getBranch());
				// When the branch has no master locale, the G11N/Locale attribute is added with a
				// null value.
				if (null != defLocale) {
					defaultLocale = defLocale.toString();
				}
				eaList.add(new CSExtendedAttribute("G11N/Locale", defaultLocale));
				eaList.add(Localizable.TRUE.toEA());
			}

			msgFile.setExtendedAttributes(eaList
					.toArray(new CSExtendedAttribute[0]));
		} catch (BranchConfigException e) {
			LOGGER.error("failed to get BranchConfig Details with error:"
					+ e.getMessage(), e);
			throw new EUFormHandlerException(
					EUFormHandler.ERROR_SET_MESSAGE_FILE_EAS, e);
		} catch (CSException e) {
			LOGGER.error(
					"failed to Set the base ExtendedAttribute for message file:"
							+ e.getMessage(), e);
			throw new EUFormHandlerException(
					EUFormHandler.ERROR_SET_MESSAGE_FILE_EAS, e);
		}

	}

	/**
	 * Find and update all the localized .messages files with the updated
	 * messages
	 * 
	 * @param csClient
	 * @param workarea
	 * @param areaRelativePath
	 * @param formName
	 * @param jsonMessages
	 * @throws EUFormHandlerException
	 */
	private void updateAllLocalisedMessageFiles(CSClient csClient,
			CSWorkarea workarea, CSAreaRelativePath areaRelativePath,
			String formName, String jsonMessages)
			throws EUFormHandlerException {

		// get the supported locales
		BranchConfigProviderIfc blc = BranchConfigProviderFactory
				.getProvider();

		try {
			if (blc.isG11NEnabled(csClient, workarea.getBranch())) {
				Locale defaultLocale = blc.getMasterLocale(csClient,
						workarea.getBranch());

				Set<Locale> supportedLocales = blc.getAllowedLocales(csClient,
						workarea.getBranch());

				for (Locale locale : supportedLocales) {

					// A null master locale matches no allowed locale, so every existing localized
					// file is updated.
					if (null != locale && !locale.equals(defaultLocale)) {

						// Localized files sit in the same directory as the master file, for
						// example "contact_fr_FR.messages" next to "contact.messages".
						CSAreaRelativePath relativePath = areaRelativePath
								.concat(formName.concat("_"
										+ locale.toString()).concat(
										EUFormHandler.EU_FORMS_MESSAGES_FILE_EXT));

						// get the corresponding .message file
						CSFile localeMessageFile = workarea
								.getFile(relativePath);

						// update if the file exists (kind 1 is a simple file)
						if (null != localeMessageFile
								&& localeMessageFile.getKind() == 1) {
							Properties updatedMessages = null;
							Properties existingMessages = new Properties();
							// A failure for one locale is only logged, so the remaining locales
							// are still processed.
							try {
								String fileData = NodeHelper
										.readFileData((CSSimpleFile) localeMessageFile);
								// The existing translations are loaded first, and the JSON is
								// parsed again for every locale because mergeMessages changes
								// updatedMessages in place.
								existingMessages.load(new StringReader(
										fileData));
								updatedMessages = mapper.readValue(
										jsonMessages, Properties.class);

								mergeMessages(updatedMessages,
										existingMessages);

								StringWriter writer = new StringWriter();
								updatedMessages
										.store(writer,
												"Localizable properties for the EndUserForms");

								// create or update the .messages file for the
								// corresponding locale
								EUFormUtils.createOrUpdateSimpleFile(csClient,
										workarea, relativePath,
										writer.toString());

							} catch (Exception e) {
								// just log the error
								LOGGER.error(
										"failed to update the messages for the locale:"
												+ locale.toString(), e);
							}

						}

					}

				}
			}
		} catch (BranchConfigException e) {
			LOGGER.error("failed to get BranchConfig Details with error:"
					+ e.getMessage(), e);
			throw new EUFormHandlerException(
					EUFormHandler.ERROR_UPDATE_MESSAGE_LOCALES, e);
		} catch (Exception e) {
			LOGGER.error(
					"failed to update all the localised files in the workarea:"
							+ areaRelativePath.toString(), e);
			throw new EUFormHandlerException(
					EUFormHandler.ERROR_UPDATE_MESSAGE_LOCALES, e);
		}

	}

	@Override
	public CSSimpleFile updateMessageFile(CSClient csClient,
			CSWorkarea workarea, CSAreaRelativePath msgFileRelativePath,
			CSSimpleFile formFile, String jsonMessages, String version,
			boolean isFormSubmitted) throws EUFormHandlerException {
		CSSimpleFile msgFile = null;
		String formName = null;
		// A submitted form takes the full create path, which writes a new master file and leaves
		// the localized files untouched.
		if (isFormSubmitted) {
			// create the messages file
			msgFile = createMessageFile(csClient, workarea, msgFileRelativePath,
					formFile, jsonMessages, version);
		} else {
			try {
				formName = formFile.getName().replace(
						EUFormHandler.EU_FORM_FILE_EXTENSION, EMPTY);
				// The recorded directory wins; if its value is empty, the path passed in is used
				// as the master file's own path, not as a folder.
				CSExtendedAttribute euformToMesagesFileEA = formFile
						.getExtendedAttribute(EUFormHandler.FORM_MSG_PATH);
				String msgFileRelpath = euformToMesagesFileEA.getValue();
				if (StringUtils.isNotEmpty(msgFileRelpath)) {
					// With the attribute "forms/contact_iwformdata_v1.0" this gives
					// "forms/contact_iwformdata_v1.0/contact.messages".
					msgFileRelativePath = new CSAreaRelativePath(
							msgFileRelpath).concat(formName
							.concat(EUFormHandler.EU_FORMS_MESSAGES_FILE_EXT));
				}

				String messageProperties = getPropertiesAsString(jsonMessages);

				// The master file is overwritten with the new messages as they are; only the
				// localized files are merged.
				msgFile = EUFormUtils.createOrUpdateSimpleFile(csClient,
						workarea, msgFileRelativePath, messageProperties);
			} catch (EUFormHandlerException e) {
				LOGGER.error(
						"failed to update the message file with error:"
								+ e.getMessage(), e);
				throw e;
			} catch (Exception e) {
				LOGGER.error(
						"failed to update the message file with error:"
								+ e.getMessage(), e);
				throw new EUFormHandlerException(
						EUFormHandler.ERROR_UPDATE_MESSAGE_FILE, e);
			}

			// Runs only after the master file has been written, and uses that file's parent
			// directory as the place to look for localized siblings.
			try {
				// update the localized messages files
				updateAllLocalisedMessageFiles(csClient, workarea,
						msgFileRelativePath.getParentPath(), formName,
						jsonMessages);
			} catch (EUFormHandlerException e) {
				LOGGER.error(
						"failed to update the localized files:"
								+ e.getMessage(), e);
				throw e;
			} catch (Exception e) {
				LOGGER.error("failed to get BranchConfig Details with error:"
						+ e.getMessage(), e);
			}

		}

		return msgFile;
	}

	@Override
	public void setHandlerType(String handlerType) {
		this.handlerType = handlerType;

	}

}

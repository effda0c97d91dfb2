/*
 * Handler registered under the "project" type. It hands that type to its injected form file and
 * messages file services once Spring has built it. Both tagged project operations are rejected
 * with an exception; creating and loading forms comes from AbstractEUFormHandler, which reaches
 * the two services through the getters below.
 */
package com.hp.wcm.wcmservice.euforms;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EUFormLocalProjHandler extends AbstractEUFormHandler {

	private static final Log LOGGER = LogFactory
			.getLog(EUFormLocalProjHandler.class);

	@Autowired
	private EUFormFileHandlerService formHandlerSrv;

	@Autowired
	private EUFormMessageFileHandlerService formMsgHandlerSrv;

	/**
	 * Runs after injection, so both services are set before the handler serves any call;
	 * EUFormMessageFileHandlerServiceImpl is prototype scoped, so the instance injected here is
	 * not shared with other beans.
	 */
	@PostConstruct
	public void setHandler() {
		formHandlerSrv.setHandlerType(getHandlerType());
		formMsgHandlerSrv.setHandlerType(getHandlerType());
	}

	/**
	 * Return the Handler Type
	 */
	public String getHandlerType() {
		return EUFormHandler.LOCAL_PROJ_HANDLER_TYPE;
	}

	/**
	 * Always throws, so a caller that picks the "project" type receives
	 * ERROR_GET_EA_TAGGEDPROJECTS and never a response.
	 */
	@Override
	public EUFormHandlerResponse getTaggedProjects(
			EUFormHandlerRequest requestObj) throws EUFormHandlerException {
		LOGGER.error("failed to get tagged projects");
		throw new EUFormHandlerException(
				EUFormHandler.ERROR_GET_EA_TAGGEDPROJECTS,
				"Not supported operation from local project");
	}

	/**
	 * Always throws with ERROR_CREATE_EA_TAGGEDPROJECTS; the request is not read.
	 */
	@Override
	public EUFormHandlerResponse updateTaggedProjects(
			EUFormHandlerRequest requestObj) throws EUFormHandlerException {
		LOGGER.error("failed to update tagged projects");
		throw new EUFormHandlerException(
				EUFormHandler.ERROR_CREATE_EA_TAGGEDPROJECTS,
				"Not supported operation from local project");
	}

	/**
	 * return the EUFormFileHandlerService (euformfile creation)
	 */
	public EUFormFileHandlerService getEUFormFileHandlerService() {
		return formHandlerSrv;
	}

	/**
	 * Return the EUFormMessageFileHandlerService (messages file creation)
	 */
	public EUFormMessageFileHandlerService getEUFormMessageHandlerService() {
		return formMsgHandlerSrv;
	}

	/**
	 * Replaces the service without running setHandler again, so the new instance keeps whatever
	 * handler type it already had.
	 */
	public void setFormHandlerSrv(EUFormFileHandlerService formHandlerSrv) {
		this.formHandlerSrv = formHandlerSrv;
	}

	public void setFormMsgHandlerSrv(
			EUFormMessageFileHandlerService formMsgHandlerSrv) {
		this.formMsgHandlerSrv = formMsgHandlerSrv;
	}
}

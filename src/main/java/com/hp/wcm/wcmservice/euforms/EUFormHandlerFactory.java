package com.hp.wcm.wcmservice.euforms;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Resolves a handler by type string from the handlers Spring injects.
 */
@Component
public class EUFormHandlerFactory {

	@Autowired
	private List<EUFormHandler> handlers;

	private static final Log LOGGER = LogFactory
			.getLog(EUFormHandlerFactory.class);
	/**
	 * Static, so the map is shared by every instance of this factory; a later put for the same
	 * type replaces the earlier handler.
	 */
	private static final Map<String, EUFormHandler> EUFORM_HANDLER_CACHE = new HashMap<String, EUFormHandler>();

	/**
	 * Runs after injection; if two handlers report the same type, the one later in the injected
	 * list wins.
	 */
	@PostConstruct
	public void initHandlerCache() {
		for (EUFormHandler handler : handlers) {
			EUFORM_HANDLER_CACHE.put(handler.getHandlerType(), handler);
		}
	}

	/**
	 * Return the handler based on the type passed in
	 * 
	 * @param handlerType
	 * @return
	 * @throws EUFormHandlerException
	 */
	public EUFormHandler getHandler(String handlerType)
			throws EUFormHandlerException {
		EUFormHandler euFormHandler = EUFORM_HANDLER_CACHE.get(handlerType);

		// Unknown or null types fail with ERROR_HANDLER_NOT_DEFINED instead of returning null.
		if (null == euFormHandler) {
			LOGGER.error("Handler not defined for the type:" + handlerType);
			throw new EUFormHandlerException(
					EUFormHandler.ERROR_HANDLER_NOT_DEFINED,
					"Handler not defined");
		}
		return euFormHandler;
	}

	/**
	 * this method adds a handler of the given handler type to the handler cache
	 * 
	 * @param handlerType
	 * @param euFormHandler
	 */
	public void addHandler(String handlerType, EUFormHandler euFormHandler) {
		// Overwrites any handler already cached under this type.
		EUFORM_HANDLER_CACHE.put(handlerType, euFormHandler);
	}

}

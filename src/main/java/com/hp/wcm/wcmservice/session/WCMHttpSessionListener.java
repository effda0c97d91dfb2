/*
 * Manages per-session temporary files under the HybridApps temp directory below the install home.
 * After injection the whole directory is emptied once, and when a session ends the subdirectory
 * named after its session id is deleted. Both paths are built the same way, from
 * InstalledLocations' home plus tmp/HybridApps. Failures to read the home or to delete files are
 * logged rather than thrown, so neither startup nor session teardown is interrupted.
 */
package com.hp.wcm.wcmservice.session;

import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.serverutils100.utild.UtildClientException;

import java.io.File;
import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.io.FileDeleteStrategy;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

@WebListener
public class WCMHttpSessionListener implements HttpSessionListener {

	@Autowired
	private ApplicationContext applicationContext;

	private final static Log LOGGER = LogFactory.getLog(WCMHttpSessionListener.class);

	/**
	 * Nothing is prepared when a session starts; its files are only removed when it is destroyed.
	 */
	public void sessionCreated(HttpSessionEvent se) {
	}

	private ApplicationContext getApplicationContext() {
		return applicationContext;
	}
	
	@PostConstruct
	public void cleanHybridAppTempSecureFilesDirectory() {
        try {
    		StringBuilder sb = new StringBuilder();
    		InstalledLocations locations = InstalledLocations.getInstance();	
    		File hybridAppTempSecureFilesDirectory = new File(sb.append(locations.getIWHome()).append(IOUtils.DIR_SEPARATOR_UNIX)
    				.append("tmp/HybridApps").toString());
    		if(hybridAppTempSecureFilesDirectory.exists())
    			FileUtils.cleanDirectory(hybridAppTempSecureFilesDirectory);
        } catch (IOException ioe) {
			LOGGER.error("Failed to empty the HybridApps temp files directory.", ioe);
		} catch (UtildClientException e) {
			LOGGER.error("Unable to retrieve iwhome.", e);
		}
	}

	public void sessionDestroyed(HttpSessionEvent sessionEvent) {
		HttpSession session = sessionEvent.getSession();
        try {
    		StringBuilder sb = new StringBuilder();
    		InstalledLocations locations = InstalledLocations.getInstance();	
    		File hybridAppTempSecureFilesDirectory = new File(sb.append(locations.getIWHome()).append(IOUtils.DIR_SEPARATOR_UNIX)
    				.append("tmp/HybridApps").append(IOUtils.DIR_SEPARATOR_UNIX).append(session.getId()).toString());
    		if(hybridAppTempSecureFilesDirectory.exists())
    			FileDeleteStrategy.FORCE.delete(hybridAppTempSecureFilesDirectory);
        } catch (IOException ioe) {
			LOGGER.error("Failed to empty the HybridApps temp files directory.", ioe);
		} catch (UtildClientException e) {
			LOGGER.error("Unable to retrieve iwhome.", e);
		}
	}
}

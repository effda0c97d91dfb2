/*
 * Reports whether an Android SDK appears to be installed, as a Spring service. The response starts
 * as not valid and becomes valid only when the check is requested, the application libraries home
 * from StoreService is non-null, and the platforms folder under it exists with at least one entry.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.response.SdkResponse;

import java.io.File;

import org.springframework.stereotype.Service;

/**
 * SDK Service implementation class. Used implementation classes for SdkService
 * interface.
 * 
 */
@Service
public class SdkServiceImpl extends StoreService implements SdkService {

	/**
	 * @see com.hp.wcm.wcmservice.service.cssdk.SdkService#validSdk(boolean)
	 */
	
	@Override
	public SdkResponse validSdk(boolean androidCheck) {
		SdkResponse resposne = new SdkResponse();
		// Defaulting to false makes every failed precondition, including androidCheck false,
		// return an invalid SDK result.
		resposne.setValidAndroidSdk(false);
		if (androidCheck) {
			final String appLibrariesHome = getApplicationLibrariesHome();
			if (appLibrariesHome != null) {
				// The folder is the libraries home, plus the platform separator, plus
				// ANDROID_PLATFORMS_PATH; on Unix a home of "/opt/libs" gives "/opt/libs/"
				// followed by that constant.
				final String androidPlatformsPath = appLibrariesHome
						.concat(File.separator)
						.concat(ANDROID_PLATFORMS_PATH);
				File platformsFolder = new File(androidPlatformsPath);
				if (platformsFolder.exists()) {
					File[] children = platformsFolder.listFiles();
					// listFiles returns null when the path is not a directory or cannot be read,
					// so both that case and an empty folder leave the response invalid.
					if (children != null && children.length > 0) {
						resposne.setValidAndroidSdk(true);
					}
				}
			}
		}
		return resposne;
	}

}

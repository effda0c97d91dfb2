/*
 * Declares an SDK check that returns an SdkResponse, with an option to also check the platform.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.response.SdkResponse;
import com.melvaza.authentication.service.Service;

import java.io.File;

public interface SdkService extends Service {
	
	/**
	 * Built with File.separator, so the relative path matches the host file system.
	 */
	public static final String ANDROID_PLATFORMS_PATH = "android-sdk" + File.separator + "platforms" + File.separator + "android-17";
	
	public SdkResponse validSdk(boolean checkPlatform);

}

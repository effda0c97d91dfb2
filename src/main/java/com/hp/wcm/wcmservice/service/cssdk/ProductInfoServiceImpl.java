/*
 * Builds a ProductInfo for the current client session. getUserAndProductInfo first looks up the
 * installed component through getInstalledComponentInfo. It then fills in the user name, the
 * lowercased server name, the version, and the update and install dates. A missing string becomes
 * "Not Available" and a missing date becomes null. The lookup stores its results in instance
 * fields, so state is shared between calls on the same instance.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.model.ProductInfo;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.wcm.install.util.InstallException;
import com.melvaza.wcm.install.util.InstalledComponent;
import com.melvaza.wcm.install.util.InstallerInventory;

import java.util.Date;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * This class an Implementation class for Product Info Service 
 * 
 * 
 *
 */
@Service
public class ProductInfoServiceImpl extends StoreService implements
		ProductInfoService {

	private static final Log LOGGER = LogFactory
			.getLog(ProductInfoServiceImpl.class);
	/**
	 * Compared case-sensitively with each installed component's name to pick this product's
	 * record.
	 */
	private static final String PRODUCT_NAME = "ExperienceStudio";
	private static final String NOT_AVAILABLE = "Not Available";
	/**
	 * Both fields are written by getInstalledComponentInfo and read back by getUserAndProductInfo.
	 */
	private InstallerInventory installInfo = null;
	private InstalledComponent installedComponent = null;

	@Override
	public ProductInfo getUserAndProductInfo(CSClient csClient) {

		ProductInfo response = new ProductInfo();
		// getting the install info component
		installedComponent = getInstalledComponentInfo();

		// set the user name
		CSUser user = csClient.getCurrentUser();
		if (user != null) {
			response.setUserName(user.getName());
		} else {
			response.setUserName(NOT_AVAILABLE);
		}

		// setting the server address
		String serverName = csClient.getContext().getServerName();

		if (serverName != null) {
			response.setServer(serverName.toLowerCase());
		} else {
			response.setServer(NOT_AVAILABLE);
		}

		// get version
		String versionStr = (installedComponent != null) ? installedComponent
				.getVersion() : NOT_AVAILABLE;
		// Null is only possible here when a component was found but has no version, because a
		// missing component already yields NOT_AVAILABLE.
		if (versionStr != null) {
			response.setVersion(versionStr);
		} else {
			response.setVersion(NOT_AVAILABLE);
		}

		// get the update date
		Date updateDate = (installedComponent != null) ? installedComponent
				.getUpdateDate() : null;
		if (updateDate != null) {
			// Dates are sent as epoch milliseconds.
			response.setUpdateDate(updateDate.getTime());
		} else {
			response.setUpdateDate(null);
		}

		// get the install date
		Date installDate = (installedComponent != null) ? installedComponent
				.getInstallDate() : null;
		if (installDate != null) {
			response.setInstallDate(installDate.getTime());
		} else
			response.setInstallDate(null);

		return response;
	}

	/**
	 * This method defines to get the Installed Component Information
	 * 
	 * @return InstalledComponent
	 */

	private InstalledComponent getInstalledComponentInfo() {
		try {
			// A new inventory is created on every call, so installed components are re-read each
			// time.
			installInfo = new InstallerInventory();
			Set<InstalledComponent> cmps = installInfo
					.getInstalledComponents();
			InstalledComponent[] cmpArray = cmps
					.toArray(new InstalledComponent[cmps.size()]);
			// The loop stops at the first name match; with no match, the field keeps the value it
			// already held.
			for (int i = 0; i < cmpArray.length; i++) {
				if (PRODUCT_NAME.equals(cmpArray[i].getName())) {
					installedComponent = cmpArray[i];
					break;
				}
			}
		} catch (InstallException e) {
			// The failure is only logged, so the caller still gets a ProductInfo with fallback
			// values.
			LOGGER.error("error in retrieving installed components", e);
		}
		return installedComponent;
	}

}

// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.model.packager.Platform: the mobile platforms an app is packaged for.
package com.melvaza.wcm.service.hybridappsservice.model.packager;

public enum Platform {
    ANDROID, IOS
}

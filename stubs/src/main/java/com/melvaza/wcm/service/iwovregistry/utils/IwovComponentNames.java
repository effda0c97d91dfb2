// Stand-in for the platform type com.melvaza.wcm.service.iwovregistry.utils.IwovComponentNames: names of the platform components known to the service registry.
package com.melvaza.wcm.service.iwovregistry.utils;

public enum IwovComponentNames {
    TeamSite,
    WCMService
}

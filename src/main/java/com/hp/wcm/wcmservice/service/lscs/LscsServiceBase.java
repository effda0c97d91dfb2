package com.hp.wcm.wcmservice.service.lscs;

import com.hp.wcm.wcmservice.service.cssdk.StoreService;

/**
 * Base class of services using lscs
 */
public abstract class LscsServiceBase extends StoreService
{

}

/*
 * Declares a single lookup that builds a ProductInfo from a CSClient connection.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.model.ProductInfo;
import com.melvaza.cssdk.common.CSClient;

public interface ProductInfoService {

	ProductInfo getUserAndProductInfo(CSClient csClient);
}

/*
 * Serves GET /product-info, returning product details together with the current user's info as
 * JSON, which the product info service assembles from the client supplied by the base class.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.ProductInfo;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.ProductInfoService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller to manage product Info.
 */
@Controller
public class ProductInfoController extends AbstractWCMController implements PermissionMarker {

    /**
     * Method to get product info details and current user info.
     *
     * @return ProductInfo
     */
    @RequestMapping(value = "/product-info",
            method = RequestMethod.GET,
            produces = "application/json")
    @ResponseBody
    public ProductInfo getInfo() {
        // The service is looked up by request type and cast, so a service of another type
        // registered under PRODUCT_INFO would fail here with a ClassCastException.
        ProductInfoService service = (ProductInfoService) getService(RequestType.PRODUCT_INFO);
        return service.getUserAndProductInfo(getCSClient());
    }
}

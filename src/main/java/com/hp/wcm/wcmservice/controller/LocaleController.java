package com.hp.wcm.wcmservice.controller;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class LocaleController extends AbstractWCMController implements PermissionMarker {

    @RequestMapping(value = "/locale", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public Map<String,String> getLocale(HttpServletRequest request) {
        Map<String,String> map = new HashMap<String,String>();
        // Takes the first entry of Accept-Language verbatim, including any ";q=" weight, for
        // example "en-US,en;q=0.9" gives "en-US". A missing header falls back to the request's
        // default locale.
        String localevalue= firstAcceptedLanguage(request);
        map.put("locale",localevalue);
        return map;
    }

    @RequestMapping(value = "/locale/language", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public String getLocaleLanguage(HttpServletRequest request) {
        // Same first-entry rule as getLocale, but returned as a bare string instead of a JSON
        // object; a missing header falls back to the request's default locale.
        String localeValue= firstAcceptedLanguage(request);
        return localeValue;
    }

    private static String firstAcceptedLanguage(HttpServletRequest request) {
        String acceptLanguage = request.getHeader("Accept-Language");
        return acceptLanguage != null ? acceptLanguage.split(",")[0] : request.getLocale().toLanguageTag();
    }
}

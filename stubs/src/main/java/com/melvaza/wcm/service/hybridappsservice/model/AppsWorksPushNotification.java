// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.model.AppsWorksPushNotification: a push notification as sent by the client, field by field.
package com.melvaza.wcm.service.hybridappsservice.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppsWorksPushNotification {

    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    @JsonAnySetter
    public void setField(String name, Object value) {
        fields.put(name, value);
    }

    @JsonAnyGetter
    public Map<String, Object> getFields() {
        return fields;
    }
}

// Stand-in for the platform type com.melvaza.livesite.campaign.AbstractCollateral: the form data of a channel's collateral, kept as named values.
package com.melvaza.livesite.campaign;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

public class AbstractCollateral implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

    @JsonAnySetter
    public void set(String name, Object value) {
        values.put(name, value);
    }

    @JsonAnyGetter
    public Map<String, Object> getValues() {
        return values;
    }
}

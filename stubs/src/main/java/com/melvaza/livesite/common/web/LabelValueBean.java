// Stand-in for the platform type com.melvaza.livesite.common.web.LabelValueBean: a label and its value.
package com.melvaza.livesite.common.web;

public class LabelValueBean {

    private final String label;
    private final String value;

    public LabelValueBean(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}

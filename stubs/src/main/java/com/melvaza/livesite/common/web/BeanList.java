// Stand-in for the platform type com.melvaza.livesite.common.web.BeanList: a list of label/value pairs.
package com.melvaza.livesite.common.web;

import java.util.ArrayList;
import java.util.List;

public class BeanList extends ArrayList<LabelValueBean> {

    private static final long serialVersionUID = 1L;

    public List<String> getValues() {
        List<String> values = new ArrayList<String>(size());
        for (LabelValueBean bean : this) {
            values.add(bean.getValue());
        }
        return values;
    }
}

// Stand-in for the platform type com.melvaza.livesite.model.property.OptimizedGroup: a datum group marked Optimized
package com.melvaza.livesite.model.property;

import org.dom4j.Element;

public class OptimizedGroup extends BaseProperty {

    public OptimizedGroup(Element element) {
        super(element);
    }
}

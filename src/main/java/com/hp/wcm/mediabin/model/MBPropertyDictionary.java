package com.hp.wcm.mediabin.model;

import com.viragemediabin.www.MBProperty;

import java.util.LinkedHashMap;

/**
 * The properties of a MediaBin object, keyed by property name, in the order the server sent them.
 */
public class MBPropertyDictionary extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public MBPropertyDictionary(MBProperty[] properties) {
        super();
        if (properties != null) {
            for (MBProperty property : properties) {
                // If a name repeats, the last value is kept, but the entry stays where the name
                // first appeared. A null array gives an empty dictionary.
                put(property.getName(), property.getValue());
            }
        }
    }
}

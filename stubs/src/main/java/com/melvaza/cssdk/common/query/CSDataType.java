// Stand-in for the platform type com.melvaza.cssdk.common.query.CSDataType: the type an attribute is compared as.
package com.melvaza.cssdk.common.query;

public enum CSDataType {
    STRING
}

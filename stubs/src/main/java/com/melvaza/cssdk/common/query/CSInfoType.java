// Stand-in for the platform type com.melvaza.cssdk.common.query.CSInfoType: standard file metadata or extended attribute.
package com.melvaza.cssdk.common.query;

public enum CSInfoType {
    STANDARD, EXTENDED
}

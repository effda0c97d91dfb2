// Stand-in for the platform type com.melvaza.cssdk.common.query.CSAttributeCase: whether a comparison minds letter case.
package com.melvaza.cssdk.common.query;

public enum CSAttributeCase {
    DEFAULT, SENSITIVE, INSENSITIVE
}

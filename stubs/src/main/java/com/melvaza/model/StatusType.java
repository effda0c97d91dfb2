// Stand-in for the platform type com.melvaza.model.StatusType: the outcome of a service call.
package com.melvaza.model;

public enum StatusType {
    SUCCESS, WARNING, ERROR
}

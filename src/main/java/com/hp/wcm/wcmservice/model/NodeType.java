package com.hp.wcm.wcmservice.model;

/**
 * Kind of a node in the store tree: a store or a branch. Request parameters are matched to the
 * constant names.
 */
public enum NodeType {
    /**
     * Renaming a constant changes the request value that selects it.
     */
    STORE, BRANCH
}

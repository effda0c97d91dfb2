// Stand-in for the platform type com.melvaza.wcm.service.vpathcollection.blc.VPathCollectionProvider: named, grouped sets of vpaths kept per branch.
package com.melvaza.wcm.service.vpathcollection.blc;

import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;

import java.util.Set;

public interface VPathCollectionProvider {

    boolean isCollectionExisting(String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException;

    void createCollection(Set<CSVPath> items, String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException;

    void removeCollection(String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException;

    boolean addItems(Set<CSVPath> items, String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException;

    boolean deleteItems(Set<CSVPath> items, String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException;

    Set<CSVPath> getItems(String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException;

    boolean isInCollection(CSVPath item, String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException;

    CSSimpleFile getCollectionCSSimpleFile(String collectionName, String collectionGroup, CSBranch branch)
            throws VPathCollectionException;
}

/*
 * An AbstractAsset whose type is the fixed string "module", plus the virtual path of its root
 * directory.
 */
package com.hp.wcm.wcmservice.model;

public class Module extends AbstractAsset {

    /**
     * No setter exists, so getType always yields "module".
     */
    private String                 type = "module";

    // virtual path of the module's root directory
    private String                 rootDirectoryVPath;

    @Override
    public String                  getType() {
        return type;
    }

    public String getRootDirectoryVPath() {
        return rootDirectoryVPath;
    }

    public void setRootDirectoryVPath(String rootDirectoryVPath) {
        this.rootDirectoryVPath = rootDirectoryVPath;
    }
}

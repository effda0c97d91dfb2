// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.model.packager.IosMemberCenterDetails: the signing identity and app ids of an iOS build.
package com.melvaza.wcm.service.hybridappsservice.model.packager;

public class IosMemberCenterDetails {

    private final String signingIdentityName;
    private final String groupId;
    private final String mainAppId;
    private final String version;

    public IosMemberCenterDetails(String signingIdentityName, String groupId, String mainAppId, String version) {
        this.signingIdentityName = signingIdentityName;
        this.groupId = groupId;
        this.mainAppId = mainAppId;
        this.version = version;
    }

    public String getSigningIdentityName() {
        return signingIdentityName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMainAppId() {
        return mainAppId;
    }

    public String getVersion() {
        return version;
    }
}

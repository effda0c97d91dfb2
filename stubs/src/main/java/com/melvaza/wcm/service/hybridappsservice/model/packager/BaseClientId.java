// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.model.packager.BaseClientId: names a base client by name, platform and version.
package com.melvaza.wcm.service.hybridappsservice.model.packager;

import java.util.Objects;

public class BaseClientId {

    private final String name;
    private final Platform platform;
    private final String version;

    public BaseClientId(String name, Platform platform, String version) {
        this.name = name;
        this.platform = platform;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BaseClientId)) {
            return false;
        }
        BaseClientId other = (BaseClientId) o;
        return Objects.equals(name, other.name) && platform == other.platform && Objects.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, platform, version);
    }

    @Override
    public String toString() {
        return name + "/" + platform + "/" + version;
    }
}

// Stand-in for the platform type com.melvaza.livesite.runtime.ApplicationType: the runtime a site is made for.
package com.melvaza.livesite.runtime;

public enum ApplicationType {
    java, dotnet
}

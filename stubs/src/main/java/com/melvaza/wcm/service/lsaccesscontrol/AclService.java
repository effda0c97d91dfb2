// Stand-in for the platform type com.melvaza.wcm.service.lsaccesscontrol.AclService: the runtime access control lists of vpaths, kept in memory.
package com.melvaza.wcm.service.lsaccesscontrol;

import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.wcm.service.lsaccesscontrol.model.Acl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lists are kept by vpath without its server part; a vpath that has none gets null.
 */
public class AclService {

    private final Map<String, Acl> acls = new ConcurrentHashMap<String, Acl>();

    AclService() {
    }

    public Acl getAcl(CSVPath vpath) throws AclServiceException {
        if (vpath == null) {
            throw new AclServiceException("No vpath given");
        }
        return acls.get(key(vpath.toString()));
    }

    private static String key(String vpath) {
        int index = vpath.indexOf("/default/");
        String key = index >= 0 ? vpath.substring(index) : vpath;
        return key.endsWith("/") ? key.substring(0, key.length() - 1) : key;
    }
}

// Stand-in for the platform type com.melvaza.cssdk.filesys.CSAssociation: a typed link from a parent to a child.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;

public class CSAssociation {

    private final CSAssociatable parent;
    private final CSAssociatable child;
    private final String type;

    CSAssociation(CSAssociatable parent, CSAssociatable child, String type) {
        this.parent = parent;
        this.child = child;
        this.type = type;
    }

    public CSAssociatable getParent() {
        return parent;
    }

    public CSAssociatable getChild() {
        return child;
    }

    public String getType() {
        return type;
    }

    /** An associatable for a vpath: broken when no file is there. */
    public static CSAssociatable forVPath(CSClient client, CSVPath vpath) {
        return new VPathAsset(client, vpath);
    }

    static final class VPathAsset implements CSAssociatable {

        private final CSClient client;
        final CSVPath vpath;

        VPathAsset(CSClient client, CSVPath vpath) {
            this.client = client;
            this.vpath = vpath;
        }

        @Override
        public int getAssetType() {
            try {
                return client.getFile(vpath) == null ? ASSET_BROKEN : ASSET_FILE;
            } catch (CSException e) {
                return ASSET_BROKEN;
            }
        }

        @Override
        public String toString() {
            return vpath.toString();
        }
    }

    @Override
    public String toString() {
        return parent + " -" + type + "-> " + child;
    }
}

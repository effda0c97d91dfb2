// Stand-in for the platform type com.melvaza.ui.teamsite.g11n.fileops.FileOperationFixUp: keeps a file's localisation links right after a file operation.
package com.melvaza.ui.teamsite.g11n.fileops;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;

/**
 * The renditions of a localized file are its "rendition" child associations, which travel with
 * the file; the fix-up finds the file at its destination and reports the renditions still linked
 * to it.
 */
public class FileOperationFixUp {

    private final CSClient client;
    private final FileOperation operation;

    FileOperationFixUp(CSClient client, FileOperation operation) {
        this.client = client;
        this.operation = operation;
    }

    public FixUpResult fixUpFile(CSVPath source, CSVPath destination) throws CSException {
        FixUpResult result = new FixUpResult(operation, String.valueOf(source), String.valueOf(destination));
        CSFile file = client.getFile(destination);
        result.setFound(file != null);
        if (file != null) {
            for (CSAssociation association : file.getChildAssociations("rendition", false, false)) {
                CSAssociatable rendition = association.getChild();
                if (rendition instanceof CSNode) {
                    result.addFixedFile(((CSNode) rendition).getVPath().toString());
                }
            }
        }
        return result;
    }
}

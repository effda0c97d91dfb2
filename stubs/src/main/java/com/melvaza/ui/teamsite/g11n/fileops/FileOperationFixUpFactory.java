// Stand-in for the platform type com.melvaza.ui.teamsite.g11n.fileops.FileOperationFixUpFactory: gives the localisation fix-up for a file operation.
package com.melvaza.ui.teamsite.g11n.fileops;

import com.melvaza.cssdk.common.CSClient;

public final class FileOperationFixUpFactory {

    private final CSClient client;

    private FileOperationFixUpFactory(CSClient client) {
        this.client = client;
    }

    public static FileOperationFixUpFactory getInstance(CSClient client) {
        return new FileOperationFixUpFactory(client);
    }

    public FileOperationFixUp getFixUp(FileOperation operation) {
        return new FileOperationFixUp(client, operation);
    }
}

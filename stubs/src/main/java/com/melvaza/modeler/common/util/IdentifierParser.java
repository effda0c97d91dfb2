// Stand-in for the platform type com.melvaza.modeler.common.util.IdentifierParser: writes a model's attached files as one value.
package com.melvaza.modeler.common.util;

import com.melvaza.modeler.common.entities.FilesVariable;

import java.util.List;

public final class IdentifierParser {

    private IdentifierParser() {
    }

    /** One line per file: its path, then a tab and its comment when it has one. */
    public static String writeFilesValues(List<FilesVariable> files) {
        StringBuilder sb = new StringBuilder();
        if (files != null) {
            for (FilesVariable file : files) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(file.getFilePath());
                if (file.getFileComment() != null && !file.getFileComment().isEmpty()) {
                    sb.append('\t').append(file.getFileComment());
                }
            }
        }
        return sb.toString();
    }
}

// Stand-in for the platform type com.melvaza.livesite.util.CSFileQuery: name and type rules a file tree applies to store nodes
package com.melvaza.livesite.util;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;

import java.util.regex.Pattern;

public class CSFileQuery {

    /** Query settings with no name rule: every node matches. */
    public static final int DEFAULT = 0;

    /** Type bit of folders in setFileTypesForNameRegex. */
    static final int TYPE_DIRECTORY = 1;
    /** Type bit of simple files in setFileTypesForNameRegex. */
    static final int TYPE_FILE = 4;

    /** Extended attribute that carries a segment file's type. */
    static final String SEGMENT_TYPE_EA = "TeamSite/LiveSite/SegmentType";

    private int fileTypesForNameRegex;
    private Pattern nameRegex;
    private String segmentType;

    public CSFileQuery(int settings) {
        this.fileTypesForNameRegex = settings;
    }

    /** Which node types (1 folders, 4 simple files, or both) the name rule applies to; others always match. */
    public void setFileTypesForNameRegex(int fileTypes) {
        this.fileTypesForNameRegex = fileTypes;
    }

    public void setNameRegex(String regex) {
        this.nameRegex = regex == null ? null : Pattern.compile(regex);
    }

    /** Only segment files of this type match (files that carry no type match any). */
    public void setSegmentType(String segmentType) {
        this.segmentType = segmentType;
    }

    public boolean matches(CSNode node) throws CSException {
        int type = node instanceof CSDir ? TYPE_DIRECTORY : TYPE_FILE;
        if (nameRegex != null && (fileTypesForNameRegex & type) != 0
                && !nameRegex.matcher(node.getName()).matches()) {
            return false;
        }
        if (segmentType != null && !segmentType.isEmpty() && node instanceof CSSimpleFile) {
            CSExtendedAttribute ea = ((CSSimpleFile) node).getExtendedAttribute(SEGMENT_TYPE_EA);
            if (ea != null && ea.getValue() != null && !segmentType.equals(ea.getValue())) {
                return false;
            }
        }
        return true;
    }
}

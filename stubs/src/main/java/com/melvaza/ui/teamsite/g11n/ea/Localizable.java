// Stand-in for the platform type com.melvaza.ui.teamsite.g11n.ea.Localizable: the G11N/Localizable extended attribute of a file.
package com.melvaza.ui.teamsite.g11n.ea;

import com.melvaza.cssdk.filesys.CSExtendedAttribute;

public enum Localizable {

    TRUE,
    FALSE;

    public static final String EA_NAME = "G11N/Localizable";

    public CSExtendedAttribute toEA() {
        return new CSExtendedAttribute(EA_NAME, this == TRUE ? "true" : "false");
    }
}

// Stand-in for the platform type com.melvaza.ui.formspub.utils.TemplatingDataType: a data type's category and type, as the project's own TemplatingDataType.
package com.melvaza.ui.formspub.utils;

public class TemplatingDataType extends com.hp.wcm.wcmservice.utils.formspub.TemplatingDataType {

    public TemplatingDataType(String category, String type) {
        super(category, type);
    }
}

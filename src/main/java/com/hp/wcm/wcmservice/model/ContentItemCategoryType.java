package com.hp.wcm.wcmservice.model;

/**
 * A content item category and type pair, made from its folder path "category/type" below the
 * templatedata folder. A path with no "/" gives a category with no type.
 */
public class ContentItemCategoryType {

    private String category;

    private String type;

    /**
     * @param categoryTypeDir the pair as "category/type"
     */
    public ContentItemCategoryType(String categoryTypeDir) {
        // Null is treated as an empty path, giving category "" and type null.
        String path = categoryTypeDir == null ? "" : categoryTypeDir;
        // Splits at the first slash only: "a/b/c" gives category "a" and type "b/c"; "a/" gives
        // type "".
        int slash = path.indexOf('/');
        if (slash < 0) {
            this.category = path;
        } else {
            this.category = path.substring(0, slash);
            this.type = path.substring(slash + 1);
        }
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }
}

// Stand-in for the platform type com.melvaza.cssdk.common.query.CSMatchesConstraint: an attribute value found by a regex.
package com.melvaza.cssdk.common.query;

import java.util.function.BiFunction;
import java.util.regex.Pattern;

public class CSMatchesConstraint extends CSConstraint {

    private final String name;
    private final String regex;
    private final CSAttributeCase attrCase;

    public CSMatchesConstraint(String name, String regex, CSAttributeCase attrCase) {
        this.name = name;
        this.regex = regex;
        this.attrCase = attrCase;
    }

    @Override
    public boolean matches(BiFunction<String, CSInfoType, String> attributes) {
        String value = attributes.apply(name, null);
        if (value == null || regex == null) {
            return false;
        }
        return Pattern.compile(regex, insensitive(attrCase) ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0)
            .matcher(value).find();
    }

    @Override
    void write(StringBuilder out) {
        out.append("<matches");
        CSQuery.attr(out, "name", name);
        CSQuery.attr(out, "regex", regex);
        CSQuery.attr(out, "case", attrCase);
        out.append("/>");
    }
}

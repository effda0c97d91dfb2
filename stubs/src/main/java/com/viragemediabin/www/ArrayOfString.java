// Stand-in for the platform type com.viragemediabin.www.ArrayOfString: a list of strings sent to the media server.
package com.viragemediabin.www;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfString {

    private final List<String> strings = new ArrayList<String>();

    public void addString(String value) {
        strings.add(value);
    }

    public String[] getString() {
        return strings.toArray(new String[strings.size()]);
    }
}

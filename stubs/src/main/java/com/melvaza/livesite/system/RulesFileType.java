// Stand-in for the platform type com.melvaza.livesite.system.RulesFileType: the kinds of targeting rule file and their suffixes
package com.melvaza.livesite.system;

public enum RulesFileType {

    SEGMENT(".segment", "segments"),
    CONDITION(".conditions", "conditions"),
    ACTION(".actions", "actions");

    public final String FILE_SUFFIX;
    private final String folder;

    RulesFileType(String suffix, String folder) {
        this.FILE_SUFFIX = suffix;
        this.folder = folder;
    }

    /** The rule's name: its path below the last folder of its kind (for example "vip.segment"), else its file name. */
    public String getRuleName(String vpath) {
        if (vpath == null) {
            return null;
        }
        String marker = "/" + folder + "/";
        int i = vpath.lastIndexOf(marker);
        if (i >= 0) {
            return vpath.substring(i + marker.length());
        }
        return vpath.substring(vpath.lastIndexOf('/') + 1);
    }
}

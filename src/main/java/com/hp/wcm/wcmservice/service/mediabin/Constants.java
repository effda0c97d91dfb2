/*
 * Holds shared string constants for the MediaBin service code: attribute names under the MediaBin/
 * prefix, a vpath property key, an encoding name, an email message key and three element-type
 * labels.
 */
package com.hp.wcm.wcmservice.service.mediabin;

public final class Constants {

    /**
     * The private constructor and final class leave the class as a holder of static values only.
     */
    private Constants() {
    }

    public static final String VPATH_PROPERTY = "vpath";
    /**
     * This is the common prefix of each MEDIABIN_* name below, but each name is written out in
     * full, so change them together.
     */
    public static final String MEDIABIN_EA_PREFIX = "MediaBin/";
    public static final String MEDIABIN_ID_ATTRIBUTE = "MediaBin/ID";
    public static final String MEDIABIN_VERSION = "MediaBin/Version";
    public static final String MEDIABIN_NAME = "MediaBin/Name";
    public static final String MEDIABIN_TASK = "MediaBin/Task";
    public static final String MEDIABIN_TAG = "MediaBin/Tag";
    public static final String MEDIABIN_MODIFIEDDATE = "MediaBin/ModifiedDate";
    public static final String MEDIABIN_SERVER_ATTRIBUTE = "MediaBin/Server";
    public static final String MEDIABIN_METADATA = "MediaBin/Metadata";
    public static final String MEDIABIN_TASK_NAME = "MediaBin/TaskName";
    public static final String MEDIABIN_WIDTH = "MediaBin/Width";
    public static final String MEDIABIN_HEIGHT = "MediaBin/Height";
    public static final String MEDIABIN_RUNTIME_PARAMS = "MediaBin/RuntimeParams";
    public static final String ENCODING = "UTF-8";
    public static final String EMAIL_MESSAGE = "EmailMsg";
    public static final String PARAM_ELEMENT_TYPE = "parameter-element";
    public static final String METADATA_ELEMENT_TYPE = "metadata-element";
    public static final String OTHER_ELEMENT_TYPE = "other-element";
}

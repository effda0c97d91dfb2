/*
 * Shared string constants for building queries over stored files: regex anchors for composing
 * patterns, attribute names, slash-separated extended-attribute keys, two spellings of boolean
 * values, task kinds, and file-name prefixes and extensions paired with matching regexes. As an
 * interface holding only static final fields, it carries no state and no methods, so no call order
 * applies; classes read the values through the type name or by implementing it.
 */
package com.hp.wcm.wcmservice.service.cssdk.util;

public interface CSQueryConstants {
    /**
     * Anchors and wildcard meant to be joined around a literal: BEGIN_WITH_REGEX + "abc" +
     * MATCH_ANY_CHAR_REGEX gives "^abc.*", which matches "abcdef" but not "xabc".
     */
    public static final String END_WITH_REGEX = "$";
    public static final String BEGIN_WITH_REGEX = "^";
    public static final String MATCH_ANY_CHAR_REGEX = ".*";
    
    /**
     * Each value is the literal attribute key, so renaming a constant is harmless but editing its
     * string changes which key it denotes.
     */
    public static final String ATTR_NON = "none";
    public static final String ATTR_VPATH = "vpath";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_KIND = "kind";
    public static final String ATTR_SIZE = "size";
    public static final String ATTR_LOCKOWNER = "lockOwner";
    public static final String ATTR_LOCKCOMMENT = "lockComment";
    public static final String ATTR_CREATOR = "creator";
    public static final String ATTR_CONTENTMODIFICATIONDATE = "contentModificationDate";    
    public static final String ATTR_CREATIONDATE = "creationDate";
    public static final String ATTR_LOCKCREATIONDATE = "lockCreationDate";
    public static final String ATTR_ATTRIBUTEMODIFICATIONDATE = "attributeModificationDate";
    public static final String ATTR_LASTMODIFIER = "lastModifier";
    public static final String ATTR_OWNER = "owner";
    public static final String ATTR_GROUP = "group";
    public static final String ATTR_LOCKAREANAME = "lockAreaName";
    public static final String ATTR_AREARELATIVEPATH = "areaRelativePath";
    public static final String ATTR_CANEDIT = "canEdit";
    public static final String ATTR_READABLE = "readable";
    public static final String ATTR_REVISIONNUMBER = "revisionNumber";
    public static final String ATTR_ISNONDELETEDDIR = "isNonDeletedDir";
    public static final String ATTR_ISNONDELETEDSYMLINK = "isNonDeletedSymlink";
    public static final String ATTR_ISDELETED = "isDeleted";
    public static final String ATTR_LOCKED = "locked";
    public static final String ATTR_MODIFIED = "modified";
    public static final String ATTR_PRIVATETOWORKAREA = "privateToWorkarea";
    public static final String ATTR_ISDELETEDDIR = "isDeletedDir";
    public static final String ATTR_ISDELETEDDIRORNONDELETEDDIR = "isDeletedOrNonDeletedDir";
    public static final String ATTR_ISDELETEDSYMLINK = "isDeletedSymlink";
    public static final String ATTR_ISDELETEDORMONDELETEDSYMLINK = "isDeletedOrNonDeletedSymlink";
    public static final String ATTR_THUMBNAIL = "thumbnail";
    /**
     * Extended-attribute keys are whole slash-separated paths; EA_CONTENT_TYPE sits one level
     * higher than its neighbours, and CUSTOM_TEMPLATE starts its last segment in lower case, so
     * case and depth both matter when comparing keys.
     */
    public static final String EA_LS_NAME = "TeamSite/LiveSite/Name";
    public static final String EA_LS_ID = "TeamSite/LiveSite/Id";
    public static final String EA_LS_MASTER_ID = "TeamSite/LiveSite/MasterSiteId";
    public static final String EA_PUBLISH_DATE = "TeamSite/LiveSite/PublishDate";
    public static final String EA_LS_DESC = "TeamSite/LiveSite/Description";
    public static final String EA_LS_ESTUDIO = "TeamSite/LiveSite/IsEstudio";
    public static final String CUSTOM_TEMPLATE = "TeamSite/LiveSite/isCustomTemplate";
    public static final String EA_TEMPLATE_OOTB = "TeamSite/LiveSite/IsOOTB";
    public static final String EA_HYBRID_APPS_EXTERNALURL = "TeamSite/LiveSite/Apps/ExternalURL";
    public static final String EA_HYBRID_APPS_CREATE_FROM_EXTERNALURL = "TeamSite/LiveSite/Apps/CreateFromExternalURL";
    public static final String EA_HTML2TEMPLATE = "TeamSite/LiveSite/Html2Template";
    public static final String EA_CONTENT_TYPE = "TeamSite/ContentType";
    public static final String EA_LIVESITE_TYPE = "TeamSite/LiveSite/Type";

    public static final String EA_LS_ESTUDIO_APP = "TeamSite/LiveSite/IsEstudioApp";
    public static final String EA_LS_PLACEHOLDER_SITE = "TeamSite/LiveSite/Apps/PlaceHolderSite";
    public static final String EA_LS_ESTUDIO_PUSH_NOTIFICATION_ENABLED = "TeamSite/LiveSite/IsPNEnabled";
    public static final String EA_LS_IS_PERMALINK_ENABLED = "TeamSite/LiveSite/IsPermalinkEnabled";

    /**
     * Ends with a slash so it works as a prefix: EA_DUMMY and the three CloudSegment keys below
     * are this value followed by one more segment.
     */
    public static final String EA_TEAMSITE_METADATA = "TeamSite/Metadata/";
    public static final String EA_LOCALE = "G11N/Locale";
    public static final String EA_TRANSLATION_STATUS = "G11N/TranslationStatus";
    public static final String EA_DCR = "TeamSite/Templating/DCR/Type";

    /**
     * The full words and the single letters "t" and "f" are different strings, so a comparison
     * must use the same spelling that was stored.
     */
    public static final String ATTR_TRUE = "true"; 
    public static final String ATTR_FALSE = "false"; 
    public static final String ATTR_VALUE_TRUE = "t";
    public static final String ATTR_VALUE_FALSE = "f";
	/**
	 * These names mix underscores, lower case and hyphens, so each must be used exactly as
	 * written.
	 */
	public static final String ATTR_PRIORITY = "priority";
	public static final String ATTR_DUEDATE = "due_date";
	public static final String ATTR_ACTIVATIONDATE = "activationtime";
	
	public static final String ATTR_IWPROCESSMODEL = "IW-ProcessModel";
	
	/**
	 * ATTR_USER_GROPU_TASK joins two task kinds with a hyphen into one string, and ATTR_ALLTASK is
	 * its own value, not a pattern.
	 */
	public static final String ATTR_GROUPTASK = "grouptask";
	public static final String ATTR_USERTASK = "usertask";
	public static final String ATTR_CGITASK = "cgitask";
	public static final String ATTR_ALLTASK = "alltask";
	public static final String ATTR_USER_GROPU_TASK = "user-grouptask";

	/**
	 * Each prefix has a regex twin equal to BEGIN_WITH_REGEX + prefix + MATCH_ANY_CHAR_REGEX, so
	 * "zz_lfm_a.txt" matches and "a_zz_lfm_" does not; edit both members of a pair together.
	 */
	public static final String TEMP_FILE_PREFIX = "zz_lfm_";
	public static final String TEMP_FILE_PREFIX_REGEX = "^zz_lfm_.*";
	public static final String PREVIEW_FILE_PREFIX = "zz_tst_";
	public static final String PREVIEW_FILE_PREFIX_REGEX = "^zz_tst_.*";
	/**
	 * The escaped dot in the regex twin matches only a literal period, so "notes.swp" matches and
	 * "notesswp" does not.
	 */
	public static final String SWP_FILE_EXTENSION = ".swp";
	public static final String SWP_FILE_EXTENSION_REGEX = ".*\\.swp$";

	public static final String ATTR_DEFAULTSITE_FILE = "default.site";

	public static final String EA_DUMMY = "TeamSite/Metadata/Dummy_EA";

	/**
	 * EA_CLOUDSEGMENT_OPTIMOST is a plain value, not a key path like the three constants before
	 * it.
	 */
	public static final String EA_CLOUDSEGMENT = "TeamSite/Metadata/CloudSegment";
	public static final String EA_CLOUDSEGMENT_ID = "TeamSite/Metadata/CloudSegmentId";
	public static final String EA_CLOUDSEGMENT_AUDITID = "TeamSite/Metadata/CloudSegmentAuditId";
	public static final String EA_CLOUDSEGMENT_OPTIMOST = "Optimost";

}

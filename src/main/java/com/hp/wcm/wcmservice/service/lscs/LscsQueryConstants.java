/*
 * Holds the field name strings used to build and read LSCS queries, plus one configuration folder
 * path, so callers refer to constants instead of repeating the literals.
 */
package com.hp.wcm.wcmservice.service.lscs;

/**
 * Interface holding constants for the LSCS query framework field names.
 */
public interface LscsQueryConstants
{
    /* Field constants*/
    
    public static final String FIELD_NAME               = "Name";
    /**
     * Core file fields give a file's name, area-relative path, private id and last change time.
     */
    public static final String FIELD_AREA_RELATIVE_PATH = "AreaRelativePath"; 
    public static final String FIELD_FILE_PRIVATE_ID    = "FilePrivateId";
    public static final String FIELD_LAST_MODIFIED_DATE = "LastModifiedDate";      
    
    /**
     * Further file properties cover the parent folder, the deletion flag, the extension, the
     * version, modification and locking state, and the last modifier.
     */
    public static final String FIELD_PARENT_DIR         = "ParentDir"; 
    public static final String FIELD_IS_DELETED         = "IsDeleted";  
    public static final String FIELD_FILE_EXTENSION     = "FileExtension";
    public static final String FIELD_VERSION            = "Version";
    public static final String FIELD_MODIFIED           = "Modified";
    public static final String FIELD_LOCK_OWNER         = "lockOwner";
    public static final String FIELD_LAST_MODIFIER      = "LastModifier";
    
    /**
     * Extended attribute fields use slash-separated path names, unlike the plain field names
     * above.
     */
    public static final String FIELD_EA_DCR_TYPE        = "TeamSite/Templating/DCR/Type";
    public static final String FIELD_EA_LOCALE          = "G11N/Locale";
    public static final String FIELD_EA_PUBLISH_DATE    = "TeamSite/LiveSite/PublishDate";
    public static final String FIELD_EA_LS_ESTUDIO      = "TeamSite/LiveSite/IsEstudio";
    public static final String FIELD_EA_HTML2TEMPLATE   = "TeamSite/LiveSite/Html2Template";
    public static final String FIELD_EA_LS_NAME         = "TeamSite/LiveSite/Name";
    public static final String FIELD_EA_LS_SITE_DIR     = "TeamSite/LiveSite/SiteDirName";
    public static final String FIELD_EA_LS_SITE_DOMAIN  = "TeamSite/LiveSite/SiteDomain";
    public static final String FIELD_EA_LS_SITE_SERVER  = "TeamSite/LiveSite/SiteServer";
    
    /**
     * A dummy extended attribute field, kept apart from the templating, locale and site attributes
     * above.
     */
    public static final String FIELD_EA_DUMMY           = "TeamSite/Metadata/Dummy_EA";
    
    /* Configuration */
    public static final String IW_CONFIG_FOLDER_NAME    = "/iw/config/";
    

}

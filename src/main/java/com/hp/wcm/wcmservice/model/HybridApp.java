/*
 * Holds the data for one hybrid app page asset: its type, start page and site, an optional
 * external URL and push setting, plus one nested signing and branding configuration each for
 * Android and iOS. Bean Validation annotations on the fields mark required values, and each failed
 * check reports one of the string keys declared at the top as its message. Secrets and host
 * filesystem paths are both transient and Jackson write-only. They can be read in from JSON, but
 * toJsonString leaves them out and Java serialization skips them. Both config objects exist from
 * construction on, and validation of the app cascades into them through @Valid.
 */
package com.hp.wcm.wcmservice.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Keeps its own name and previewPath fields and overrides the inherited accessors to use them, so
 * the values set here are the ones callers read back.
 */
public class HybridApp extends AbstractPageAsset implements Serializable {
    
    /**
     * Message key for a failed JSON conversion; toJsonString itself lets JsonProcessingException
     * propagate to its caller rather than returning this key.
     */
    public static final String HYBRID_APP_JSON_CONVERSION_ERROR = "Model.HybridApp.ConvertObjectToJson.Error";
    public static final String MODEL_HYBRIDAPP_APPTYPE_NULL = "Model.HybridApp.appType.Null";
    public static final String MODEL_HYBRIDAPP_CREATEFROMEXTERNALURL_NULL = "Model.HybridApp.createFromExternalUrl.Null";
    public static final String MODEL_HYBRIDAPP_EXTERNALURL_NULL = "Model.HybridApp.externalURL.Null";
    public static final String MODEL_HYBRIDAPP_PNENABLED_NULL = "Model.HybridApp.pnEnabled.Null";
    public static final String MODEL_HYBRIDAPP_SITEID_NULL = "Model.HybridApp.siteId.Null";
    public static final String MODEL_HYBRIDAPP_STARTPAGEID_NULL = "Model.HybridApp.startPageId.Null";
    
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_ENABLED_NULL = "Model.HybridApp.iosConfig.enabled.Null";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_ID_NULL = "Model.HybridApp.iosConfig.id.Null";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_SIGNING_NAME_NULL = "Model.HybridApp.iosConfig.signingIdentityName.Null";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_APPIDPROVISIONINGPROFILE_NULL = "Model.HybridApp.iosConfig.appIdProvisioningProfile.Null";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_GROUPNAME_NULL = "Model.HybridApp.iosConfig.groupName.Null";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_DOCUMENTFILEPROVIDEREXTENSIONPROVISIONINGPROFILE_NULL = "Model.HybridApp.iosConfig.documentFileProviderExtensionProvisioningProfile.Null";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_DOCUMENTPROVIDEREXTENSIONPROVISIONINGPROFILE_NULL = "Model.HybridApp.iosConfig.documentProviderExtensionProvisioningProfile.Null";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_CERTPASS_NULL = "Model.HybridApp.iosConfig.certPass.Null";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_GOOGLESERVICESINFOPLISTPATH_NULL = "Model.HybridApp.iosConfig.googleServicesInfoPlistPath.Null";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_APPLICATIONICONPATH_NULL = "Model.HybridApp.iosConfig.applicationIconPath.Null";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_SPLASHIMAGEPATH_NULL = "Model.HybridApp.iosConfig.splashImagePath.Null";
    
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_NAME_NULL = "Model.HybridApp.androidConfig.name.Null";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_JKSFILENAME_NULL = "Model.HybridApp.androidConfig.jksFilename.Null";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_CERTIFICATEALIAS_NULL = "Model.HybridApp.androidConfig.certificateAlias.Null";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_CERTIFICATEPASSPHRASE_NULL = "Model.HybridApp.androidConfig.certificatePassphrase.Null";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_PASSWORD_NULL = "Model.HybridApp.androidConfig.password.Null";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_GOOGLESERVICESJSONPATH_NULL = "Model.HybridApp.androidConfig.googleServicesJsonPath.Null";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_APPLICATIONICONPATH_NULL = "Model.HybridApp.androidConfig.applicationIconPath.Null";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_SPLASHIMAGEFGPATH_NULL = "Model.HybridApp.androidConfig.splashImageFgPath.Null";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_SPLASHIMAGEBGPATH_NULL = "Model.HybridApp.androidConfig.splashImageBgPath.Null";
    
    public static final String MODEL_HYBRIDAPP_APPNAME_EMPTY = "Model.HyridApp.appName.Empty";
    public static final String MODEL_HYBRIDAPP_APPNAME_INVALID_CHARACTERS = "Model.HyridApp.appName.InvalidCharacters";
    public static final String MODEL_HYBRIDAPP_APPTYPE_EMPTY = "Model.HybridApp.appType.Empty";

    public static final String MODEL_HYBRIDAPP_CREATEFROMEXTERNALURL_EMPTY = "Model.HybridApp.createFromExternalUrl.Empty";
    public static final String MODEL_HYBRIDAPP_EXTERNALURL_EMPTY = "Model.HybridApp.externalURL.Empty";
    public static final String MODEL_HYBRIDAPP_PNENABLED_EMPTY = "Model.HybridApp.pnEnabled.Empty";
    public static final String MODEL_HYBRIDAPP_SITEID_EMPTY = "Model.HybridApp.siteId.Empty";
    public static final String MODEL_HYBRIDAPP_STARTPAGEID_EMPTY = "Model.HybridApp.startPageId.Empty";
    
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_ID_EMPTY = "Model.HybridApp.iosConfig.id.Empty";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_SIGNING_NAME_EMPTY = "Model.HybridApp.iosConfig.signingIdentityName.Empty";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_APPIDPROVISIONINGPROFILE_EMPTY = "Model.HybridApp.iosConfig.appIdProvisioningProfile.Empty";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_GROUPNAME_EMPTY = "Model.HybridApp.iosConfig.groupName.Empty";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_DOCUMENTFILEPROVIDEREXTENSIONPROVISIONINGPROFILE_EMPTY = "Model.HybridApp.iosConfig.documentFileProviderExtensionProvisioningProfile.Empty";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_DOCUMENTPROVIDEREXTENSIONPROVISIONINGPROFILE_EMPTY = "Model.HybridApp.iosConfig.documentProviderExtensionProvisioningProfile.Empty";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_P12PATH_EMPTY = "Model.HybridApp.iosConfig.p12Path.Empty";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_CERTPASS_EMPTY = "Model.HybridApp.iosConfig.certPass.Empty";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_GOOGLESERVICESINFOPLISTPATH_EMPTY = "Model.HybridApp.iosConfig.googleServicesInfoPlistPath.Empty";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_LEGACYSERVERKEY_EMPTY = "Model.HybridApp.androidConfig.legacyServerKey.Empty";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_APPLICATIONICONPATH_EMPTY = "Model.HybridApp.iosConfig.applicationIconPath.Empty";
    public static final String MODEL_HYBRIDAPP_IOSCONFIG_SPLASHIMAGEPATH_EMPTY = "Model.HybridApp.iosConfig.splashImagePath.Empty";
    
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_ENABLED_EMPTY = "Model.HybridApp.androidConfig.enabled.Empty";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_NAME_EMPTY = "Model.HybridApp.androidConfig.name.Empty";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_JKSFILENAME_EMPTY = "Model.HybridApp.androidConfig.jksFilename.Empty";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_CERTIFICATEALIAS_EMPTY = "Model.HybridApp.androidConfig.certificateAlias.Empty";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_CERTIFICATEPASSPHRASE_EMPTY = "Model.HybridApp.androidConfig.certificatePassphrase.Empty";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_PASSWORD_EMPTY = "Model.HybridApp.androidConfig.password.Empty";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_GOOGLESERVICESJSONPATH_EMPTY = "Model.HybridApp.androidConfig.googleServicesJsonPath.Empty";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_LEGACYSERVERKEY_EMPTY = "Model.HybridApp.androidConfig.legacyServerKey.Empty";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_APPLICATIONICONPATH_EMPTY = "Model.HybridApp.androidConfig.applicationIconPath.Empty";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_SPLASHIMAGEFGPATH_EMPTY = "Model.HybridApp.androidConfig.splashImageFgPath.Empty";
    public static final String MODEL_HYBRIDAPP_ANDROIDCONFIG_SPLASHIMAGEBGPATH_EMPTY = "Model.HybridApp.androidConfig.splashImageBgPath.Empty";
    
    /**
     * Keys for a keystore or certificate path on the host filesystem that is empty or does not
     * exist; these are not bound to any annotation in this class.
     */
    public static final String MODEL_HYBRIDAPP_JKSPATH_ON_HOST_OS_FILESYSTEM_EMPTY = "Model.HybridApp.jksPathOnHostOSFilesystem.Empty";
    public static final String MODEL_HYBRIDAPP_JKSPATH_ON_HOST_OS_FILESYSTEM_NONEXISTENT = "Model.HybridApp.jksPathOnHostOSFilesystem.NonExistent";
    
    public static final String MODEL_HYBRIDAPP_P12PATH_ON_HOST_OS_FILESYSTEM_EMPTY = "Model.HybridApp.p12PathOnHostOSFilesystem.Empty";
    public static final String MODEL_HYBRIDAPP_P12PATH_ON_HOST_OS_FILESYSTEM_NONEXISTENT = "Model.HybridApp.p12PathOnHostOSFilesystem.NonExistent";
    
    public static final String MODEL_HYBRIDAPP_SECURE_FILES_UID_EMPTY = "Model.HybridApp.privateTempFilesUid.Empty";
    public static final String MODEL_HYBRIDAPP_SECURE_FILES_UID_NULL = "Model.HybridApp.privateTempFilesUid.Null";    
    
    /**
     * Key for a model with neither an iOS nor an Android config. Both configs start non-null here,
     * so this can only arise after a setter stores null.
     */
    public static final String MODEL_HYBRIDAPP_NO_DEVICE_CONFIGS_IN_MODEL = "Model.HybridApp.IosAndAndroidConfigs.Null";    

    
    /**
     * Kinds of app; a new HybridApp starts as SIMPLE.
     */
    public static enum AppTypes { SIMPLE, ADVANCED }
    
    /**
     * Fixed serial version, so Java-serialized instances stay readable while the non-transient
     * fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Asset type that the constructor stores through the inherited setType, so every new HybridApp
     * is tagged "app".
     */
    public static final String HYBRID_APP = "app";

    /**
     * Carries no validation annotation, so null or empty names pass bean validation.
     */
    private String name;
    
 
    @NotNull(message = MODEL_HYBRIDAPP_APPTYPE_NULL)
    private AppTypes appType = AppTypes.SIMPLE;
    
    @NotNull(message = MODEL_HYBRIDAPP_CREATEFROMEXTERNALURL_NULL)
    private Boolean createFromExternalUrl; 
    /**
     * Required and non-empty on every validated app, whatever createFromExternalUrl holds, since
     * neither check is tied to a validation group.
     */
    @NotNull(message = MODEL_HYBRIDAPP_EXTERNALURL_NULL)
    @Size(min=1,message = MODEL_HYBRIDAPP_EXTERNALURL_EMPTY)
    private String externalURL;
    /**
     * Starts as an empty map, so getParameters is non-null unless setParameters stores null; the
     * getter returns this live map, so callers can change it in place.
     */
    private Map<String, String> parameters = new HashMap<String, String>();
    /**
     * Own copy of the preview path, used by the overridden getPreviewPath and setPreviewPath
     * instead of any inherited state.
     */
    private String previewPath;
    /**
     * Same pattern as createFromExternalUrl: null fails validation, while getPnEnabled reports it
     * as false.
     */
    @NotNull(message = MODEL_HYBRIDAPP_PNENABLED_NULL)
    private Boolean pnEnabled;
    /**
     * Must be set and at least one character long.
     */
    @NotNull(message = MODEL_HYBRIDAPP_SITEID_NULL)
    @Size(min=1,message = MODEL_HYBRIDAPP_SITEID_EMPTY)
    private String siteId;
    /**
     * Neither startPageId nor startPage is validated, so both may stay null.
     */
    private String startPageId;
    private String startPage;
    private String thumbnailPath;
    
    /**
     * Starts empty and is handed out live by getAssociatedFiles, as with parameters.
     */
    private List<String> associatedFiles = new ArrayList<String>();
    
    /**
     * Required for validation but write-only and transient: a request can supply it, yet it never
     * appears in toJsonString output or in a Java-serialized copy.
     */
    @NotNull(message = MODEL_HYBRIDAPP_SECURE_FILES_UID_NULL)
    @Size(min=1,message = MODEL_HYBRIDAPP_SECURE_FILES_UID_EMPTY)
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private transient String privateTempFilesUid;

    public String getPrivateTempFilesUid() {
        return privateTempFilesUid;
    }



    public void setPrivateTempFilesUid(String privateTempFilesUid) {
        this.privateTempFilesUid = privateTempFilesUid;
    }

    
    /**
     * Runs the inherited setType with HYBRID_APP, so the asset type is set before any other setter
     * is used.
     */
    public HybridApp() {
        // default asset type for Hybrid App

        super.setType(HYBRID_APP);
    }
    
    
    public class AndroidConfig implements Serializable
    {

        /**
         * Required and non-empty. Unlike the secrets below, it is written to JSON output.
         */
        @NotNull(message = MODEL_HYBRIDAPP_ANDROIDCONFIG_NAME_NULL)
        @Size(min=1,message = MODEL_HYBRIDAPP_ANDROIDCONFIG_NAME_EMPTY)
        private String name;

        /**
         * Required for validation but write-only and transient: accepted from JSON, never written
         * back out, and dropped by Java serialization. The passphrase and keystore password below
         * follow the same rule.
         */
        @NotNull(message = MODEL_HYBRIDAPP_ANDROIDCONFIG_CERTIFICATEALIAS_NULL)
        @Size(min=1,message = MODEL_HYBRIDAPP_ANDROIDCONFIG_CERTIFICATEALIAS_EMPTY)
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        private transient String certificateAlias;

        @NotNull(message = MODEL_HYBRIDAPP_ANDROIDCONFIG_CERTIFICATEPASSPHRASE_NULL)
        @Size(min=1,message = MODEL_HYBRIDAPP_ANDROIDCONFIG_CERTIFICATEPASSPHRASE_EMPTY)
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        private transient String certificatePassphrase;

        /**
         * Reported under the ...ANDROIDCONFIG_PASSWORD keys. Jackson derives the property name
         * from the accessors, so JSON input uses keyStorePassword.
         */
        @NotNull(message = MODEL_HYBRIDAPP_ANDROIDCONFIG_PASSWORD_NULL)
        @Size(min=1,message = MODEL_HYBRIDAPP_ANDROIDCONFIG_PASSWORD_EMPTY)
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    
        private transient String keyStorePassword;
        
        /**
         * Optional host path; with no constraint, null passes validation.
         */
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        private transient String googleServicesJsonPathOnHostOSFilesystem;


        
        /**
         * Optional and, like the other secrets, never written to JSON output.
         */
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        private transient String legacyServerKey;
        /**
         * Required, as are both splash image paths below, and all three are written to JSON
         * output.
         */
        @NotNull(message = MODEL_HYBRIDAPP_ANDROIDCONFIG_APPLICATIONICONPATH_NULL)
        @Size(min=1,message = MODEL_HYBRIDAPP_ANDROIDCONFIG_APPLICATIONICONPATH_EMPTY)
        private String applicationIconPath;
        @NotNull(message = MODEL_HYBRIDAPP_ANDROIDCONFIG_SPLASHIMAGEFGPATH_NULL)
        @Size(min=1,message = MODEL_HYBRIDAPP_ANDROIDCONFIG_SPLASHIMAGEFGPATH_EMPTY)
        private String splashImageFgPath;
        @NotNull(message = MODEL_HYBRIDAPP_ANDROIDCONFIG_SPLASHIMAGEBGPATH_NULL)
        @Size(min=1,message = MODEL_HYBRIDAPP_ANDROIDCONFIG_SPLASHIMAGEBGPATH_EMPTY)
        private String splashImageBgPath;

        /**
         * Host path to the keystore; it has no annotation, so bean validation does not require it.
         */
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        private transient String jksPathOnHostOSFilesystem;

        public String getName() {
            return name;
        }
        
        public void setName(String name) {
            this.name = name;
        }
        
        public String getCertificateAlias() {
            return certificateAlias;
        }
        
        public void setCertificateAlias(String certificateAlias) {
            this.certificateAlias = certificateAlias;
        }
        
        public String getCertificatePassphrase() {
            return certificatePassphrase;
        }
        
        public void setCertificatePassphrase(String certificatePassphrase) {
            this.certificatePassphrase = certificatePassphrase;
        }
        
        
        /**
         * Unlike the other setters, the parameter name password differs from the field it fills.
         */
        public void setKeyStorePassword(String password)
        {
            this.keyStorePassword = password;
        }
        
        public String getKeyStorePassword()
        {
            return this.keyStorePassword;
        }

        public String getGoogleServicesJsonPathOnHostOSFilesystem() {
            return googleServicesJsonPathOnHostOSFilesystem;
        }
        
        public void setGoogleServicesJsonPathOnHostOSFilesystem(String googleServicesJsonPath) {
            this.googleServicesJsonPathOnHostOSFilesystem = googleServicesJsonPath;
        }
        
        public String getLegacyServerKey() {
            return legacyServerKey;
        }
        
        public void setLegacyServerKey(String legacyServerKey) {
            this.legacyServerKey = legacyServerKey;
        }
        
        public String getApplicationIconPath() {
            return applicationIconPath;
        }
        
        public void setApplicationIconPath(String applicationIconPath) {
            this.applicationIconPath = applicationIconPath;
        }        
        
        public String getSplashImageFgPath() {
            return splashImageFgPath;
        }
        
        public void setSplashImageFgPath(String splashImageFgPath) {
            this.splashImageFgPath = splashImageFgPath;
        }     
                       
        public String getSplashImageBgPath() {
            return splashImageBgPath;
        }
        
        public void setSplashImageBgPath(String splashImageBgPath) {
            this.splashImageBgPath = splashImageBgPath;
        }

        public String getJksPathOnHostOSFilesystem() {
            return this.jksPathOnHostOSFilesystem;
        }

        public void setJksPathOnHostOSFilesystem(String jksPathOnHostOSFilesystem) {
            this.jksPathOnHostOSFilesystem = jksPathOnHostOSFilesystem;
        }
    }

    /**
     * Inner class like AndroidConfig, tied to its enclosing HybridApp, with secrets and host paths
     * held in transient write-only fields.
     */
    public class IOSConfig implements Serializable
    {

        /**
         * Reported under the iosConfig.id keys rather than a name matching appId.
         */
        @NotNull(message = MODEL_HYBRIDAPP_IOSCONFIG_ID_NULL)
        @Size(min=1,message = MODEL_HYBRIDAPP_IOSCONFIG_ID_EMPTY)
        private String appId;
        @NotNull(message = MODEL_HYBRIDAPP_IOSCONFIG_SIGNING_NAME_NULL)
        @Size(min=1,message = MODEL_HYBRIDAPP_IOSCONFIG_SIGNING_NAME_EMPTY)
        private String signingIdentityName;
        
        /**
         * Optional host path to the main provisioning profile. None of the three provisioning
         * paths has a constraint, so null passes.
         */
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        private transient String mainProvisioningPathOnHostOSFilesystem;
        /**
         * Required and non-empty.
         */
        @NotNull(message = MODEL_HYBRIDAPP_IOSCONFIG_GROUPNAME_NULL)
        @Size(min=1,message = MODEL_HYBRIDAPP_IOSCONFIG_GROUPNAME_EMPTY)
        private String groupName;
        
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        private transient String documentFileProvisioningPathOnHostOSFilesystem;
        
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        private transient String documentProvisioningPathOnHostOSFilesystem;

        /**
         * The only required secret here; it is write-only and transient, so it is never serialized
         * back out.
         */
        @NotNull(message = MODEL_HYBRIDAPP_IOSCONFIG_CERTPASS_NULL)
        @Size(min=1,message = MODEL_HYBRIDAPP_IOSCONFIG_CERTPASS_EMPTY)
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        private transient String certPass;
        
        /**
         * Optional, write-only host path; the two fields below it differ in that the image paths
         * are required and serialized.
         */
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        private transient String googleServicesInfoPlistPathOnHostOSFileSystem;
        
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        private transient String legacyServerKey;
        /**
         * Required, together with splashImagePath, and both appear in JSON output.
         */
        @NotNull(message = MODEL_HYBRIDAPP_IOSCONFIG_APPLICATIONICONPATH_NULL)
        @Size(min=1,message = MODEL_HYBRIDAPP_IOSCONFIG_APPLICATIONICONPATH_EMPTY)
        private String applicationIconPath;
        @NotNull(message = MODEL_HYBRIDAPP_IOSCONFIG_SPLASHIMAGEPATH_NULL)
        @Size(min=1,message = MODEL_HYBRIDAPP_IOSCONFIG_SPLASHIMAGEPATH_EMPTY)
        private String splashImagePath;

        /**
         * Host path to the certificate file; it has no annotation, so its presence is not part of
         * bean validation.
         */
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        private transient String p12PathOnHostOSFilesystem;


        public String getAppId() {
            return appId;
        }
        
        public void setAppId(String appId) {
            this.appId = appId;
        }   

        public String getMainProvisioningPathOnHostOSFilesystem() {
            return mainProvisioningPathOnHostOSFilesystem;
        }
        
        public void setMainProvisioningPathOnHostOSFilesystem(String mainProvisioningPathOnHostOSFilesystem) {
            this.mainProvisioningPathOnHostOSFilesystem = mainProvisioningPathOnHostOSFilesystem;
        }        
        
        public String getGroupName() {
            return groupName;
        }
        
        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }
        
        public String getDocumentFileProvisioningPathOnHostOSFilesystem() {
            return documentFileProvisioningPathOnHostOSFilesystem;
        }
        
        public void setDocumentFileProvisioningPathOnHostOSFilesystem(String documentFileProvisioningPathOnHostOSFilesystem) {
            this.documentFileProvisioningPathOnHostOSFilesystem = documentFileProvisioningPathOnHostOSFilesystem;
        }        
        
        public String getDocumentProvisioningPathOnHostOSFilesystem() {
            return documentProvisioningPathOnHostOSFilesystem;
        }
        
        public void setDocumentProvisioningPathOnHostOSFilesystem(String documentProvisioningPathOnHostOSFilesystem) {
            this.documentProvisioningPathOnHostOSFilesystem = documentProvisioningPathOnHostOSFilesystem;
        }      
        
        public String getCertPass() {
            return certPass;
        }
        
        public void setCertPass(String certPass) {
            this.certPass = certPass;
        }

        public String getGoogleServicesInfoPlistPathOnHostOSFileSystem() {
            return googleServicesInfoPlistPathOnHostOSFileSystem;
        }
        
        public void setGoogleServicesInfoPlistPathOnHostOSFileSystem(String googleServicesInfoPlistPath) {
            this.googleServicesInfoPlistPathOnHostOSFileSystem = googleServicesInfoPlistPath;
        }
        
        public String getLegacyServerKey() {
            return legacyServerKey;
        }
        
        public void setLegacyServerKey(String legacyServerKey) {
            this.legacyServerKey = legacyServerKey;
        }
        
        public String getApplicationIconPath() {
            return applicationIconPath;
        }
        
        public void setApplicationIconPath(String applicationIconPath) {
            this.applicationIconPath = applicationIconPath;
        }        
        
        public String getSplashImagePath() {
            return splashImagePath;
        }
        
        public void setSplashImagePath(String splashImagePath) {
            this.splashImagePath = splashImagePath;
        }
        
        public String getP12PathOnHostOSFilesystem() {
            return p12PathOnHostOSFilesystem;
        }
        
        public void setP12PathOnHostOSFilesystem(String p12PathOnHostOSFilesystem) {
            this.p12PathOnHostOSFilesystem = p12PathOnHostOSFilesystem;
        }
        
        public String getSigningIdentityName() {
            return signingIdentityName;
        }
        
        public void setSigningIdentityName(String signingIdentityName) {
            this.signingIdentityName = signingIdentityName;
        }
    }
    
    @Valid
    private IOSConfig iosConfig = new IOSConfig();
    /**
     * Same as iosConfig. An untouched AndroidConfig yields seven violations: name,
     * certificateAlias, certificatePassphrase, keyStorePassword and the three image paths.
     */
    @Valid
    private AndroidConfig androidConfig = new AndroidConfig();
    


    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getAssociatedFiles() {
        return associatedFiles;
    }
    
    public String getExternalURL() {
        return externalURL;
    }    

    /**
     * Returns the stored map itself, so edits by the caller change this app.
     */
    public Map<String,String> getParameters() {
        return parameters;
    }
    
    @Override
    public String getPreviewPath() {
        return previewPath;
    }
    
    public String getSiteId() {
        return siteId;
    }    

    public String getStartPageId() {
        return startPageId;
    }
    
    public String getStartPage() {
        return startPage;
    }
    
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Valid
    public AndroidConfig getAndroidConfig() {
        return androidConfig;
    }

    public IOSConfig getIosConfig() {
        return iosConfig;
    }

    public AppTypes getAppType() {
        return appType;
    }

    /**
     * Reports null as FALSE, so callers and the JSON from toJsonString show false until a value is
     * set, while validation still sees the raw null.
     */
    public Boolean getCreateFromExternalUrl() {
        if (createFromExternalUrl == null) {
            return Boolean.FALSE;
        }
        return createFromExternalUrl;
    }
    
    /**
     * Same null-as-false rule as getCreateFromExternalUrl.
     */
    public Boolean getPnEnabled() {
        if (pnEnabled == null) {
            return Boolean.FALSE;
        }
        return pnEnabled;
    }

    /**
     * Replaces the whole config. An AndroidConfig can only be built through some HybridApp
     * instance, as in app.new AndroidConfig(), and that instance need not be this one.
     */
    public void setAndroidConfig(AndroidConfig androidConfig) {
        this.androidConfig = androidConfig;
    }
    
    /**
     * Stores the given reference, so later changes by the caller show up here; null is stored as
     * is.
     */
    public void setAssociatedFiles(List<String> associatedFiles) {
        this.associatedFiles = associatedFiles;
    }
    
    public void setCreateFromExternalUrl(Boolean createFromExternalUrl) {
        this.createFromExternalUrl = createFromExternalUrl;
    }
    
    public void setExternalURL(String externalURL) {
        this.externalURL = externalURL;
    }
    
    /**
     * Accepts null, which turns off cascaded validation of the iOS settings.
     */
    public void setIosConfig(IOSConfig iosConfig) {
        this.iosConfig = iosConfig;
    }
    
    public void setParameters(Map<String,String> parameters) {
        this.parameters = parameters;
    }
    
    
    public void setPnEnabled(Boolean pnEnabled) {
        this.pnEnabled = pnEnabled;
    }
    
    @Override
    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }
    
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }    

    public void setStartPageId(String startPageId) {
        this.startPageId = startPageId;
    }    
    
    public void setStartPage(String startPage) {
        this.startPage = startPage;
    }
    
    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Returns this class's own name field rather than any inherited one.
     */
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setAppType(AppTypes appType) {
        this.appType = appType;
    }

    /**
     * Builds a new default ObjectMapper on each call and serializes through the getters.
     * Write-only properties are therefore left out, and unset Booleans come out as false.
     * Conversion errors reach the caller as JsonProcessingException.
     */
    public String toJsonString() throws JsonProcessingException {
        return new ObjectMapper().writeValueAsString(this);
    }
}

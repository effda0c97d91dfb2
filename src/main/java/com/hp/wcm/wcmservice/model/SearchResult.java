package com.hp.wcm.wcmservice.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.Date;

/**
 * Search hit built from JSON; the Jackson annotated constructor maps each property by name.
 */
public class SearchResult
{

    private String name;
    private String locale;
    private String modUser;
    /**
     * Dates are read as text with microsecond digits, "yyyy-MM-dd HH:mm:ss.SSSSSS" (or as a
     * timestamp); Date keeps only milliseconds, so the extra digits are not preserved.
     */
    @JsonDeserialize(using = FractionDateDeserializer.class)
    private Date modDate;
    private String publishStatus;
    private String submitStatus;
    private String workareaRelativePath;
    /**
     * Boxed flags are set from primitive constructor args, so JSON-built results are never null
     * here; the default constructor leaves them null.
     */
    private Boolean locked;
    private String lockOwner;
    private Boolean deleted;
    private String type;
    private Boolean privateToWorkarea;
    private String primaryAssetName;
    private String vpath;

    public SearchResult(
            @JsonProperty("name") String name,
            @JsonProperty("workareaRelativePath") String path,
            @JsonProperty("locale") String locale,
            @JsonProperty("modUser") String modifiedBy,
            @JsonProperty("modDate") Date modifiedDate,
            @JsonProperty("publishStatus") String publishStatus,
            @JsonProperty("submitStatus") String submitStatus,
            @JsonProperty("type") String type,
            @JsonProperty("locked") boolean locked,
            @JsonProperty("lockOwner") String lockOwner,
            @JsonProperty("deleted") boolean deleted,
            @JsonProperty("privateToWorkarea") boolean privateToWorkarea,
            @JsonProperty("vpath") String vpath,
            @JsonProperty("primaryAssetName") String primaryAssetName)
    {
        this.name = name;
        this.workareaRelativePath = path;
        this.locale = locale;
        this.modDate = modifiedDate;
        this.modUser = modifiedBy;
        this.publishStatus = publishStatus;
        this.submitStatus = submitStatus;
        this.locked = locked;
        this.lockOwner = lockOwner;
        this.deleted = deleted;
        this.privateToWorkarea = privateToWorkarea;
        // Raw type codes are stored already mapped to a product label, so getters never return the
        // raw code for known types.
        this.type = Type.resolveType(type);
        this.primaryAssetName = primaryAssetName;
        this.vpath = vpath;
    }

    /**
     * Default constructor
     */
    public SearchResult()
    {

    }

    /**
     * Sets the name
     * 
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns the name of object.
     * 
     * @return
     */

    public String getName()
    {
        return name;
    }

    /**
     * Sets the workareaRelativePath.
     * 
     * @param path
     */
    public void setWorkareaRelativePath(String path)
    {
        this.workareaRelativePath = path;
    }

    /**
     * Returns the workareaRelativePath
     * 
     * @return
     */
    public String getWorkareaRelativePath()
    {
        return workareaRelativePath;
    }

    /**
     * Sets the locale.
     * 
     * @param locale
     */
    public void setLocale(String locale)
    {
        this.locale = locale;
    }

    /**
     * Returns the locale of object.
     * 
     * @return
     */
    public String getLocale()
    {
        return locale;
    }

    /**
     * Sets the lastModifiedBy.
     * 
     * @param modifiedBy
     */
    public void setLastModifiedBy(String modifiedBy)
    {
        this.modUser = modifiedBy;
    }

    /**
     * Returns the lastModifiedBy.
     * 
     * @return
     */
    public String getLastModifiedBy()
    {
        return modUser;
    }

    /**
     * Sets the modifiedDate.
     * 
     * @param modifiedDate
     */
    public void setModifiedDate(Date modifiedDate)
    {
        this.modDate = modifiedDate;
    }

    /**
     * Returns the modifiedDate.
     * 
     * @return
     */
    public Date getModifiedDate()
    {
        return modDate;
    }

    /**
     * Sets the publishStatus
     * 
     * @param publishStatus
     */
    public void setPublishStatus(String publishStatus)
    {
        this.publishStatus = publishStatus;
    }

    /**
     * Returns the publishStatus.
     * 
     * @return
     */
    public String getpublishStatus()
    {
        return this.publishStatus;
    }

    /**
     * Sets the result object locked.
     * 
     * @param locked
     */
    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    /**
     * Returns the lock status of object.
     * 
     * @return
     */
    public boolean getLocked()
    {
        // Unboxes locked; on an instance from the default constructor with no setter call this
        // throws NullPointerException.
        return locked;
    }

    /**
     * Sets the lockOwner
     * 
     * @param lockOwner
     */
    public void setLockOwner(String lockOwner)
    {
        this.lockOwner = lockOwner;
    }

    /**
     * Returns the lockOwner of the object.
     * 
     * @return
     */
    public String getLockOwner()
    {
        return lockOwner;
    }

    /**
     * Sets the result as deleted
     * 
     * @param deleted
     */
    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    /**
     * Returns the whether the object is deleted.
     * 
     * @return
     */
    public boolean getDeleted()
    {
        // Same unboxing rule as getLocked applies to deleted.
        return deleted;
    }

    /**
     * Sets whether the result is private to workarea.
     * 
     * @param isprivate
     */
    public void setprivateToWorkarea(boolean isprivate)
    {
        this.privateToWorkarea = isprivate;
    }

    /**
     * Returns whether the object is private to workarea.
     * 
     * @return
     */
    public boolean getprivateToWorkarea()
    {
        // Same unboxing rule applies to privateToWorkarea.
        return privateToWorkarea;
    }

    public String getPrimaryAssetName()
    {
        return primaryAssetName;
    }

    public void setPrimaryAssetName(String primaryAssetName)
    {
        this.primaryAssetName = primaryAssetName;
    }

    public String getVpath()
    {
        return vpath;
    }

    public void setVpath(String vpath)
    {
        this.vpath = vpath;
    }

    /**
     * Reads the date text as a fraction of a second, where SimpleDateFormat would count all its digits as
     * milliseconds (".123456" as 123456 ms).
     */
    static class FractionDateDeserializer extends JsonDeserializer<Date>
    {
        private static final DateTimeFormatter FORMAT = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd HH:mm:ss")
                .appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true).toFormatter();

        @Override
        public Date deserialize(JsonParser parser, DeserializationContext context) throws IOException
        {
            if (parser.hasToken(JsonToken.VALUE_NUMBER_INT))
            {
                return new Date(parser.getLongValue());
            }
            return Date.from(LocalDateTime.parse(parser.getText(), FORMAT).atZone(context.getTimeZone().toZoneId()).toInstant());
        }
    }

    /**
     * Enum class to define object types.
     */
    public enum Type
    {
        SITE("estudio_site"),
        SITEPUBLISHER_SITE("sitepublisher_site"),
        TEMPLATE("template"),
        SITEPUBLISHER_TEMPLATE("legacy_template"),
        PAGE("page"),
        SITEPUBLISHER_PAGE("legacy_page");

        private String type;
        public static final String ESTUDIO_TYPE = "Experience Studio";
        public static final String SITEPUB_TYPE = "SitePublisher";

        private Type(String type)
        {
            this.type = type;
        }

        /**
         * Return the type name.
         * 
         * @return
         */
        public String getType()
        {
            return type;
        }

        /**
         * Checks the input string type equals to this type.
         * 
         * @return
         */
        public boolean isType(String origType)
        {
            // Exact, case-sensitive match; a null origType throws, which resolveType prevents by
            // checking null first.
            if (origType.equals(type))
            {
                return true;
            }
            return false;
        }

        /**
         * Maps page, template and site codes to one of two product labels; unknown codes are
         * returned unchanged and null stays null.
         */
        public static String resolveType(String origType)
        {
            if (origType == null)
            {
                return null;
            }

            String resolvedType = origType;

            // "page", "template" and "estudio_site" all become "Experience Studio".
            if (PAGE.isType(origType) || TEMPLATE.isType(origType) || SITE.isType(origType))
            {
                resolvedType = ESTUDIO_TYPE;
            }
            else if (SITEPUBLISHER_PAGE.isType(origType) ||
                    SITEPUBLISHER_TEMPLATE.isType(origType) ||
                    SITEPUBLISHER_SITE.isType(origType))
            {
                // The legacy and sitepublisher codes all become "SitePublisher".
                resolvedType = SITEPUB_TYPE;
            }
            return resolvedType;
        }
    }
}

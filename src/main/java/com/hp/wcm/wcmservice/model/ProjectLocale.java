/*
 * Flattens a java.util.Locale into plain strings plus a master-locale flag; the constructor is the
 * only place the parts are derived from a Locale.
 */
package com.hp.wcm.wcmservice.model;

import java.util.Locale;

public class ProjectLocale
{
    private String  id;
    private boolean isMasterLocale;
    private String  country;
    private String  lang;
    private String  variant;

    /**
     * For new Locale("en", "US") this yields id "en_US", lang "en", country "US" and an empty
     * variant; later setters change single fields without keeping id in step with the others.
     */
    public ProjectLocale(Locale locale, boolean isMaster)
    {
        this.id = locale.toString();
        this.lang = locale.getLanguage();
        this.country = locale.getCountry();
        this.variant = locale.getVariant();
        this.isMasterLocale = isMaster;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public boolean isMasterLocale()
    {
        return isMasterLocale;
    }

    public void setMasterLocale(boolean masterLocale)
    {
        isMasterLocale = masterLocale;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public String getLang()
    {
        return lang;
    }

    public void setLang(String lang)
    {
        this.lang = lang;
    }

    public String getVariant()
    {
        return variant;
    }

    public void setVariant(String variant)
    {
        this.variant = variant;
    }

}

package com.hp.wcm.wcmservice.service.lscs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to hold the configuration for lscs metadata which is to be ignored during operations.
 */

public final class LscsMetadataConfig
{
    private static final Log LOGGER = LogFactory.getLog(LscsMetadataConfig.class);
    
    /**
     * Null until setMetadataToExcludeMap is called; isValidType and toString throw
     * NullPointerException before then.
     */
    private Map<String, ArrayList<String>> metadataToExcludeMap;
    
    /**
     * Keyed as "type:metadata" with the metadata as value, e.g. type "dcr" and metadata "Owner"
     * give key "dcr:Owner" with value "Owner", so a lookup needs one map read.
     */
    private Map<String, String> typeMetadataMapCache = new HashMap<String, String>();
    
    private static LscsMetadataConfig lscsMetadataConfig;

    
    private  LscsMetadataConfig()
    {
        // Should not create an instance
    }

    /**
     * Static method to return a singleton instance of LscsMetadataConfig
     * 
     * @return LscsMetadataConfig instance
     */
    public synchronized static LscsMetadataConfig getInstance()
    {
        if (lscsMetadataConfig == null)
            lscsMetadataConfig = new LscsMetadataConfig();
        return lscsMetadataConfig;
    }
    
    /**
     * Method to set the LSCS metadata that needs to be excluded per attribute type
     * 
     * @param metadataToExcludeMap
     *            Contains the attribute type to list of metadata
     */
    public void setMetadataToExcludeMap(Map<String, ArrayList<String>> metadataToExcludeMap)
    {
        // Set the metadataToExcludeMap
        this.metadataToExcludeMap = metadataToExcludeMap;
        
        // build metadataToExcludeCache;
        Set<Entry<String, ArrayList<String>>> entrySet = metadataToExcludeMap.entrySet();
        Iterator<Entry<String, ArrayList<String>>> iterator = entrySet.iterator();
        while (iterator.hasNext())
        {
            Entry<String, ArrayList<String>> entry = iterator.next();
            String type = entry.getKey();
            List<String> list = entry.getValue();
            Iterator<String> metadataIterator = list.iterator();
            while (metadataIterator.hasNext())
            {
                String metadata = metadataIterator.next();
                // The ':' separator is not escaped, so a type or metadata name containing ':'
                // could collide with another pair.
                typeMetadataMapCache.put(type + ":" + metadata, metadata);
            }
        }
        // dump config
        LOGGER.info(this.toString()); 
    }
    
    /**
     * Check if the type is valid
     * 
     * @param type LSCS atrribute type name
     * 
     * @return true if this type is configured false otherwise
     */
    public boolean isValidType(String type)
    {
        // A type counts as valid only when its key maps to a non-null list; an empty list still
        // counts as valid.
        if (type != null && metadataToExcludeMap.get(type) != null)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Check if we should ignore this metadata for the particular type
     * 
     * @param type LSCS attribute file type
     * @param metadata LSCS atrribute metadata name
     * 
     * @return true if it is to be skipped false otherwise
     */
    public boolean isMetadataIgnored(String type, String metadata)
    {
        // A null type or metadata becomes the text "null" here, so it matches only a configured
        // entry literally named "null".
        String key = type + ":" + metadata;
        String value = typeMetadataMapCache.get(key);
        // The equals check only matters when ':' in a name makes two pairs share a key; it
        // confirms the stored metadata is this one.
        if (value != null && value.equals(metadata))
        {
            return true;
        }
        return false;
    }

    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append("LSCS metadata to exclude configuration:\n");
        Set<Entry<String, ArrayList<String>>> entrySet = metadataToExcludeMap.entrySet();
        Iterator<Entry<String, ArrayList<String>>> iterator = entrySet.iterator();
        while (iterator.hasNext())
        {
            Entry<String, ArrayList<String>> entry = iterator.next();
            String type = entry.getKey();
            sb.append("type: [" + type + "]\n");
            List<String> list = entry.getValue();
            Iterator<String> metadataIterator = list.iterator();
            while (metadataIterator.hasNext())
            {
                String metadata = metadataIterator.next();
                sb.append("  metadata: [" + metadata + "]\n");
            }
        }
        
        sb.append("LSCS metadata to exclude cache:\n");
        Set<Entry<String, String>> cacheEntrySet = typeMetadataMapCache.entrySet();
        Iterator<Entry<String, String>> cacheIterator = cacheEntrySet.iterator();
        while (cacheIterator.hasNext())
        {
            Entry<String, String> entry = cacheIterator.next();
            String key = entry.getKey();
            sb.append("["+key+"]:["+entry.getValue()+"]\n");
        }
        return sb.toString();
    }
}

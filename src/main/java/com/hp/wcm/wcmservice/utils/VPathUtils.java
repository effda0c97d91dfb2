package com.hp.wcm.wcmservice.utils;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.util.VPathHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilities for the CS-SDK vpath.
 */
public final class VPathUtils {

    private static final Log LOGGER = LogFactory.getLog(VPathUtils.class);

    private static final Pattern HOST_INFO = Pattern.compile("^\\/\\/[^\\/]+");

    private static final Pattern SITE_RELATIVE_PATH = Pattern.compile("(WORKAREA|STAGING|EDITION)(\\/[^\\/]+)?\\/sites\\/[^\\/]+(\\/.*)");

    private VPathUtils() {
    }

    private static VPathHelper vpathHelper = new VPathHelper();

    /**
     * Return the name of the site that contains this vpath.
     * @param fileVPath the vpath
     * @return the site name
     */
    public static String getSiteName(CSVPath fileVPath) {

        CSAreaRelativePath relpath = fileVPath.getAreaRelativePath();
        if (relpath != null) {
            // For "sites/mysite/page", paths[1] is "mysite".
            String[] paths = relpath.toString().split("/");
            CSAreaRelativePath sitesPath = new CSAreaRelativePath("sites");
            // Only paths under the sites directory yield a site name; anything else returns null.
            if (sitesPath.contains(relpath)) {
                return paths[1];
            }
        }
        return null;
    }

    public static String getPageId(String pagePath) {
        try {
            // On a decoding failure the raw path is kept and processing continues.
            pagePath = URLDecoder.decode(pagePath,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("Error decoding the page path " + pagePath,e);
        }

        // Normalises to the form "sites/...": "home" becomes "sites/home", "/home" becomes
        // "sites/home", "/sites/x" becomes "sites/x".
        if (!(pagePath.startsWith("sites") || pagePath.startsWith("/sites"))){
            String prependStr = "sites";
            if(!pagePath.startsWith("/")){
                prependStr+="/";
            }
            pagePath = prependStr+pagePath;
        }else if(pagePath.startsWith("/sites")){
            pagePath = pagePath.substring(1);
        }

        pagePath.replaceAll("\\+", " ");
        // The page id is the URL-safe Base64 of the normalised path, so equal paths give equal
        // ids.
        return VPathEncodeUtil.encode(pagePath);
    }

    /**
     * Return the site relative path of the supplied vpath.
     * @param fileVPath the vpath
     * @return the site-relative path
     */
    public static String getSiteRelativePath(CSVPath fileVPath) {
        if (isInSitesDir(fileVPath)) {
            String vpathStr = fileVPath.toString();
            // Groups: 1 is the area type, 2 an optional area name, 3 everything after the site
            // directory, starting with a slash.
            Matcher matcher = SITE_RELATIVE_PATH.matcher(vpathStr);
            if (matcher.find()) {
                // The regex says that the third match (index 3) is the site-relative
                // path - so get that out
                return matcher.group(3);
            }
        }

        return null;
    }

    /**
     * Check if the specified path is inside the sites directory.
     *
     * @param fileVPath the vpath
     * @return true if the path is inside the sites directory
     */
    public static boolean isInSitesDir(CSVPath fileVPath) {
        return vpathHelper.isInSitesDir(fileVPath.toString());
    }

    public static String removeHost(CSVPath vPath) {
        String fullVpath = vPath.toString();
        Matcher matcher = HOST_INFO.matcher(fullVpath);
        // A vpath starting with "//host" loses that prefix; "//srv/default/main" becomes
        // "/default/main".
        if (matcher.find()) {
            return fullVpath.substring(matcher.end());
        }

        // no host information to strip
        return fullVpath;
    }

    public static String escapeXml(String strToEscape){
    	return StringEscapeUtils.escapeXml(strToEscape);
    }
    /**
     * @param vpathStr the vpath to check
     * @param csClient the client used for the lookup
     * @return true if the vpath points to a valid node
     */
	public static boolean isValidVpath(String vpathStr,CSClient csClient) throws Exception {

		boolean validPath = false;
		// Null or empty input is reported as invalid without a lookup.
		if (vpathStr != null && !"".equals(vpathStr)) {

			try {
				CSVPath vpath = new CSVPath(vpathStr);

				// Lookup failures are rethrown to the caller rather than reported as false.
				CSNode node = csClient.getRoot().lookupByVPath(vpath);

				if (node != null && node.isValid()) {
					validPath = true;
				}
			} catch (Exception e) {
				throw e;
			}
		}
		return validPath;
	}
		
	    public static boolean isStagingFile(CSVPath vpath){
	    	 if (LOGGER.isDebugEnabled()){
	    		 LOGGER.debug("Checking area name for file " + vpath + " with staging area ");
	    	}
	    	 
	    	 // area type 2 is the staging area
	    	 if (vpath.getAreaType() == 2){
	    		 return true;
	    	 }
	    	 else{
	    		 return false;
	    	 }
	    }
	    
    	   
}

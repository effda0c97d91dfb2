package com.hp.wcm.wcmservice.model;

import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Model class that represents a page url. A full page url includes the protocol://host:port/ url prefix
 * followed by the site id and the page; a partial page url holds only the page.
 * 
 */
public class PageUrl
{

    private static final Log LOGGER          = LogFactory.getLog(PageUrl.class);

    private String pageUrlString;
    private String protocol;
    private String host;
    private int port;
    private String siteId;
    private String page;
    private boolean fullUrl;

    /**
     * Default constructor.
     */
    public PageUrl()
    {
    }

    /**
     * Constructs model given a page url string. Full page url string starts with "http"; any other value is
     * treated as a partial page url.
     * 
     * @param pageUrlString
     */
    public PageUrl(String pageUrlString)
    {
        // The raw string is kept even when parsing fails, so getPageUrlString never loses the
        // caller's input.
        this.pageUrlString = pageUrlString;

        // An empty or null string leaves every part null, port 0 and fullUrl false.
        if (StringUtils.isEmpty(pageUrlString))
        {
            return;
        }

        // Only the "http" prefix is checked, so both http and https take the full-url path; any
        // other scheme is stored whole as a partial page.
        if (pageUrlString.startsWith("http"))
        {
            try
            {
                URL netUrl = new URL(pageUrlString);

                protocol = netUrl.getProtocol();
                host = netUrl.getHost();
                // URL.getPort returns -1 when the url has no explicit port, so port can be -1
                // here.
                port = netUrl.getPort();
                String urlPrefix = protocol + "://" + host;
                // The port is added to the prefix only when the url spelled one out, so the prefix
                // length matches the input text.
                if (port > 0)
                {
                    urlPrefix = urlPrefix + ":" + port;
                }
                urlPrefix = urlPrefix + "/";

                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("url prefix: " + urlPrefix);
                }

                String partialPageUrl = pageUrlString.substring(urlPrefix.length());

                // The site id runs up to the first slash; with no slash after it, indexOf gives -1
                // and substring throws, which the catch below logs.
                siteId = partialPageUrl.substring(0, partialPageUrl.indexOf("/"));
                // Continuing the example, skipping "site1/" leaves page "home.page", which may
                // itself contain further slashes.
                page = partialPageUrl.substring((siteId + "/").length());

                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Constructing full page URL: ");
                    LOGGER.debug(this.toString());
                }

                // The flag is set only after every part parsed, so a failed parse leaves fullUrl
                // false with some parts possibly already filled.
                fullUrl = true;
            }
            catch (Exception e)
            {
                // Any parse failure is logged and swallowed; the object is still built, with
                // fullUrl left false.
                LOGGER.error("Invalid full page URL + " + pageUrlString, e);
            }
        }
        else
        {
            // A partial url keeps the whole string as the page; protocol, host and site id stay
            // null.
            page = pageUrlString;
            fullUrl = false;
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Constructing partial page URL: ");
                LOGGER.debug(this.toString());
            }
        }
    }

    /**
     * Returns full page url string.
     * 
     * @return pageUrlString
     */
    public String getPageUrlString()
    {
        return pageUrlString;
    }

    /**
     * Sets full page url string.
     * 
     * @param pageUrlString
     */
    public void setPageUrlString(String pageUrlString)
    {
        this.pageUrlString = pageUrlString;
    }

    /**
     * Returns the protocol portion in the page url.
     * 
     * @return
     */
    public String getProtocol()
    {
        return protocol;
    }

    /**
     * Sets the protocol portion of the page url.
     * 
     * @param protocol
     */
    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    /**
     * Returns the host portion in the page url.
     * 
     * @return
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Sets the host portion in the page url.
     * 
     * @param host
     */
    public void setHost(String host)
    {
        this.host = host;
    }

    /**
     * Returns the port number in the page url.
     * 
     * @return
     */
    public int getPort()
    {
        return port;
    }

    /**
     * Sets the port number to be used in page url.
     * 
     * @param port
     */
    public void setPort(int port)
    {
        this.port = port;
    }

    /**
     * Returns the site id portion in the page url.
     * 
     * @return
     */
    public String getSiteId()
    {
        return siteId;
    }

    /**
     * Sets the site id portion in the page url.
     * 
     * @param siteId
     */
    public void setSiteId(String siteId)
    {
        this.siteId = siteId;
    }

    /**
     * Returns the page portion in the page url.
     * 
     * @return
     */
    public String getPage()
    {
        return page;
    }

    /**
     * Sets the page portion in the page url.
     * 
     * @param page
     */
    public void setPage(String page)
    {
        this.page = page;
    }

    /**
     * Returns if the page url contains url prefix or not.
     * 
     * @return
     */
    public boolean isFullUrl()
    {
        return fullUrl;
    }

    /**
     * Sets the full page url flag.
     * 
     * @param fullUrl
     */
    public void setFullUrl(boolean fullUrl)
    {
        this.fullUrl = fullUrl;
    }

    @Override
    public String toString()
    {
        // One "name:value" line per part; fullUrl is not included.
        StringBuffer sb = new StringBuffer();
        sb.append("pageUrlString:" + pageUrlString + "\n");
        sb.append("protocol:" + protocol + "\n");
        sb.append("host:" + host + "\n");
        sb.append("port:" + port + "\n");
        sb.append("siteId:" + siteId + "\n");
        sb.append("page:" + page + "\n");
        return sb.toString();
    }
}

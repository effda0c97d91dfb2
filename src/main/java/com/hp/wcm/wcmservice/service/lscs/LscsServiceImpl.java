package com.hp.wcm.wcmservice.service.lscs;

import com.hp.wcm.wcmservice.model.Metadata;
import com.hp.wcm.wcmservice.service.cssdk.StoreService;
import com.hp.wcm.wcmservice.utils.XMLUtil;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.wcm.lscs.AttributeInfo;
import com.melvaza.wcm.lscs.Client;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.jaxen.JaxenException;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 * LscsService provides service API for LSCS.
 */
@Service
public class LscsServiceImpl extends StoreService implements LscsService
{
    private static final Log LOGGER = LogFactory.getLog(LscsServiceImpl.class);

    public LscsServiceImpl()
    {
    }

    /**
     * check if the LSCS server is running. return true if the server is running else false.
     * 
     * @return true if the server is running.
     * @throws LscsException
     *             if an error occurs.
     */
    @Override
    public boolean isLscsServerUp() throws LscsException
    {
        // A new client is created on every call, and its connection manager is shut down in
        // finally on every path, including the early returns.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try
        {
            LscsServiceConfig lscsConfig = LscsServiceConfig.getInstance();
            
            String host = lscsConfig.getHost();
            int port = lscsConfig.getPort();
            String version = lscsConfig.getVersion();
            String contextPath = LscsServiceConfig.LSCS_SERVICE_CONTEXT_PATH_DEFAULT;
            StringBuilder lscsAdminURL = new StringBuilder("http://");
            lscsAdminURL.append(host).append(":").append(port).append("/").append(contextPath).append("/").append(version).append("/admin/status");

            LOGGER.debug("Lscs admin url is:" + lscsAdminURL.toString());
            HttpGet getRequest = new HttpGet(lscsAdminURL.toString());
            HttpResponse response = httpClient.execute(getRequest);
            InputStream is = response.getEntity().getContent();

            // Parse the status xml and look for the status attribute of the adminResponse node

            List<Element> elements = XMLUtil.findElementsByPath(is, "adminResponse");

            // Exactly one adminResponse element must be present; zero, several, or a null result
            // count as down, not as an error.
            if ((elements == null) || (elements.size() != 1))
            {
                LOGGER.debug("The lscs admin call did not return adminResponse node!!");
                return false;
            }

            // A missing status attribute gives null here, and the resulting NullPointerException
            // is rethrown as LscsException. The comparison is case-sensitive, so only "UP" counts
            // as up.
            if (elements.get(0).attributeValue("status").equals("UP"))
            {
                LOGGER.debug("The lscs admin call returned status UP!!");
                return true;
            }

            // The stream is closed only when the status is present but not UP; on both return
            // paths it is left open until the connection manager shuts down.
            is.close();

        } catch (JaxenException e)
        {
            LOGGER.error("Exception in isLscsServerUp call while parsing the lscs admin response:" + e);
            throw new LscsException("Service.Lscs.AdminStatus.Error", e);
        } catch (DocumentException e)
        {
            LOGGER.error("Exception in isLscsServerUp call while parsing the lscs admin response:" + e);
            throw new LscsException("Service.Lscs.AdminStatus.Error", e);
        } catch (SAXException e)
        {
            LOGGER.error("Exception in isLscsServerUp call while parsing the lscs admin response:" + e);
            throw new LscsException("Service.Lscs.AdminStatus.Error", e);
        } catch (ClientProtocolException e)
        {
            LOGGER.error("Exception in isLscsServerUp call:" + e);
            throw new LscsException("Service.Lscs.AdminStatus.Error", e);
        } catch (IOException e)
        {
            LOGGER.error("Exception in isLscsServerUp call:" + e);
            throw new LscsException("Service.Lscs.AdminStatus.Error", e);
        } catch (Exception e)
        {
            // Any other runtime failure, such as a response with no entity, is also wrapped under
            // the same message key.
            LOGGER.error("Exception in isLscsServerUp call:" + e);
            throw new LscsException("Service.Lscs.AdminStatus.Error", e);
        } finally
        {
            httpClient.getConnectionManager().shutdown();
        }
        // This is reached only when a single adminResponse element reports a status other than
        // "UP".
        return false;
    }

    /**
     * Retrieve the project metadata from LSCS with the specific CAF.
     * 
     * @param csClient
     *            the CAF object to retrieve metadata
     * 
     * @return the a list of metadata.
     * @throws LscsException
     *             if there is error having occurred in retrieving metadata from LSCS.
     */
    @Override
    public List<Metadata> getMetadata(CSClient csClient, String projectId, String type)
            throws LscsException
    {
        try
        {
            List<Metadata> metadataList = new ArrayList<Metadata>();
            
            // No metadata information for an unsupported type.
            if (!LscsMetadataConfig.getInstance().isValidType(type))
            {
                // An unsupported type returns an empty list without contacting LSCS.
                return metadataList;
            }
            
            LscsClientFactory lscsClientFactory = LscsClientFactory.getFactory();
            Client lscsClient = lscsClientFactory.getLscsClient(csClient);

            // Set the context string
            CSVPath workareaVPath = getWorkAreaVPath(csClient, projectId);
            // The context and session must be set on the client before the attribute map is read,
            // because the map is fetched in that context.
            lscsClient.setContextString(workareaVPath.toString());
            lscsClient.setSessionString(csClient.getContext().getSessionString());
            
            Map<String, AttributeInfo> lscsMetadata = lscsClient.getAttributeInfoMap();
            
            // A null attribute map is treated as no metadata, and an empty list is returned.
            if(lscsMetadata != null)
            {
                Collection<AttributeInfo> collection = lscsMetadata.values();
                Iterator<AttributeInfo> iterator = collection.iterator();
                
                while(iterator.hasNext())
                {
                    AttributeInfo attrInfo = iterator.next();
                    
                    String name = attrInfo.getName();
                    
                    // Check whether the metadata is to be ignored or not.
                    if (isMetadataToIgnore(type, name))
                    {
                        continue;
                    }
                    
                    // This assumes each attribute has a non-null type; otherwise the
                    // NullPointerException is wrapped as LscsException.
                    Metadata metadata = new Metadata(attrInfo.getName(), attrInfo.getDisplayName(), attrInfo.getType()
                            .toString());
                    
                    metadataList.add(metadata);
                }
            }
            
            return metadataList;
        } 
        catch (Exception e)
        {
            // All failures, including failures during client creation or work-area lookup, surface
            // as a single LscsException type.
            LOGGER.error("Exception caught when retrieve metadata information from project " + projectId + ":", e);
            throw new LscsException("Service.Lscs.GetMetadata.Error", e);
        }
    }
    
    /**
     * Check whether the metadata is to be ignored.
     * @param type
     * @param metadataName
     * @return whether the metadata is to be ignored.
     */
    public boolean isMetadataToIgnore(String type, String metadataName)
    {
        return LscsMetadataConfig.getInstance().isMetadataIgnored(type, metadataName);
    }

    /**
     * get the lscs metadata date format string to use.
     *
     * @param csClient the CAF object to get date format.
     * @return metadata date format string.
     * @throws LscsException if there is any problem.
     */
    @Override
    public String getMetadataDateFormat(CSClient csClient) throws LscsException
    {
        try
        {
            LscsClientFactory lscsClientFactory = LscsClientFactory.getFactory();
            Client lscsClient = lscsClientFactory.getLscsClient(csClient);

            // No context or session is set here, unlike in getMetadata; the format comes from the
            // client as the factory returns it.
            return lscsClient.getAttributeDateFormat();            
        }
        catch (Exception e)
        {
            LOGGER.error("Exception caught when retrieve metadata date format. ", e);
            throw new LscsException("Service.Lscs.GetMetadataDateFormat.Error", e);
        }
    }
    
}

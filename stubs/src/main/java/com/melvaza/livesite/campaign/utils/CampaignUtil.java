// Stand-in for the platform type com.melvaza.livesite.campaign.utils.CampaignUtil: helpers over campaigns, their channels and collateral.
package com.melvaza.livesite.campaign.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.campaign.AbstractCollateral;
import com.melvaza.livesite.campaign.Campaign;
import com.melvaza.livesite.campaign.CampaignChannel;
import com.melvaza.livesite.campaign.CampaignCollateral;
import com.melvaza.livesite.campaign.response.CampaignResponse;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;

public final class CampaignUtil {

    private CampaignUtil() {
    }

    /** The index of the channel with this reference id, or -1. */
    public static int findById(List<CampaignChannel> channels, String channelReferenceId) {
        for (int i = 0; i < channels.size(); i++) {
            CampaignChannel channel = channels.get(i);
            if (channel != null && channel.getChannelReferenceId() != null
                    && channel.getChannelReferenceId().equals(channelReferenceId)) {
                return i;
            }
        }
        return -1;
    }

    /** Restores each channel's collateral instance from its serialized form. */
    public static void populateCollaterals(Campaign campaign) {
        if (campaign == null || campaign.getSelectedChannels() == null) {
            return;
        }
        for (CampaignChannel channel : campaign.getSelectedChannels()) {
            byte[] data = channel.getCollateralInstanceSerialized();
            if (data == null) {
                continue;
            }
            AbstractCollateral instance = (AbstractCollateral) SerializationUtils.deserialize(data);
            CampaignCollateral collateral = channel.getSelectedCollateral();
            if (collateral == null) {
                collateral = new CampaignCollateral(instance.getClass());
                channel.setSelectedCollateral(collateral);
            }
            collateral.setCollateralInstance(instance);
        }
    }

    public static CampaignResponse createCampaignResponse(Campaign campaign) {
        CampaignResponse response = new CampaignResponse();
        if (campaign == null) {
            return response;
        }
        response.setCampaignId(campaign.getCampaignId());
        response.setName(campaign.getName());
        response.setDescription(campaign.getDescription());
        response.setActive(campaign.getActive());
        response.setCreationDate(campaign.getCreationDate());
        if (campaign.getSelectedChannels() != null) {
            for (CampaignChannel channel : campaign.getSelectedChannels()) {
                if (channel == null) {
                    continue;
                }
                response.getChannels().add(channel.getChannelReferenceId());
                AbstractCollateral instance = channel.getSelectedCollateral() == null ? null
                        : channel.getSelectedCollateral().getCollateralInstance();
                if (instance == null && channel.getCollateralInstanceSerialized() != null) {
                    instance = (AbstractCollateral) SerializationUtils.deserialize(channel.getCollateralInstanceSerialized());
                }
                if (instance != null) {
                    collectPages(instance.getValues().values(), response.getPages());
                }
            }
        }
        return response;
    }

    public static List<CampaignResponse> getCampaignsResponse(List<Campaign> campaigns) {
        List<CampaignResponse> responses = new ArrayList<CampaignResponse>();
        for (Campaign campaign : campaigns) {
            responses.add(createCampaignResponse(campaign));
        }
        return responses;
    }

    /** The given pages that an active campaign's collateral points at. */
    public static List<String> getPagesWithActiveCampaign(List<String> pages, List<CampaignResponse> campaigns) {
        List<String> found = new ArrayList<String>();
        for (String page : pages) {
            String relative = page.replaceFirst("^.*/WORKAREA/[^/]+/", "");
            for (CampaignResponse campaign : campaigns) {
                if (!campaign.getActive()) {
                    continue;
                }
                boolean hit = false;
                for (String used : campaign.getPages()) {
                    if (used.equals(page) || used.endsWith("/" + relative) || used.equals(relative)) {
                        hit = true;
                        break;
                    }
                }
                if (hit) {
                    found.add(page);
                    break;
                }
            }
        }
        return found;
    }

    /** The given page files that are not yet authored as migrated pages. */
    public static List<String> getUnMigratedPages(CSClient client, List<String> pages) {
        List<String> found = new ArrayList<String>();
        for (String page : pages) {
            if (!page.endsWith(".page")) {
                continue;
            }
            try {
                CSFile file = client.getFile(new CSVPath(page));
                if (!(file instanceof CSSimpleFile)) {
                    continue;
                }
                CSExtendedAttribute estudio = ((CSSimpleFile) file).getExtendedAttribute("TeamSite/LiveSite/IsEstudio");
                if (estudio == null || !"true".equals(estudio.getValue())) {
                    found.add(page);
                }
            } catch (Exception e) {
                found.add(page);
            }
        }
        return found;
    }

    /** The service's response, with a warning when some of the requested assets were left out. */
    public static StatusResponse buildCollateralResponse(int requested, int processed, StatusResponse response, String action) {
        if (response == null) {
            response = new StatusResponse(StatusType.SUCCESS);
        }
        int skipped = requested - processed;
        if (skipped > 0) {
            List<String> messages = new ArrayList<String>();
            if (response.getMessages() != null) {
                for (String message : response.getMessages()) {
                    messages.add(message);
                }
            }
            messages.add(skipped + " of " + requested + " assets skipped for " + action);
            response.setMessages(messages.toArray(new String[messages.size()]));
            if (response.getStatus() == StatusType.SUCCESS) {
                response.setStatus(StatusType.WARNING);
            }
        }
        return response;
    }

    private static void collectPages(Collection<?> values, List<String> pages) {
        for (Object value : values) {
            if (value instanceof String && ((String) value).endsWith(".page")) {
                pages.add((String) value);
            } else if (value instanceof Map) {
                collectPages(((Map<?, ?>) value).values(), pages);
            } else if (value instanceof Collection) {
                collectPages((Collection<?>) value, pages);
            }
        }
    }
}

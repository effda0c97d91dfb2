// Stand-in for the platform type com.melvaza.livesite.campaign.service.LeadListService: looks up lead lists.
package com.melvaza.livesite.campaign.service;

import com.melvaza.livesite.campaign.LeadList;

public interface LeadListService {

    LeadList findById(String leadListId);
}

// Stand-in for the platform type com.melvaza.livesite.campaign.service.impl.BaseLeadService: creates and finds leads kept by the lead list service.
package com.melvaza.livesite.campaign.service.impl;

import java.util.ArrayList;
import java.util.List;

import com.melvaza.livesite.campaign.Lead;
import com.melvaza.livesite.dao.SearchArgument;

public class BaseLeadService {

    /** Reads the stored leads. */
    public static class LeadDAO {

        public List<Lead> findAll() {
            synchronized (BaseLeadListService.class) {
                return new ArrayList<Lead>(BaseLeadListService.LEADS.values());
            }
        }
    }

    private final LeadDAO leadDAO = new LeadDAO();

    public Lead create() {
        return new Lead();
    }

    public LeadDAO getLeadDAO() {
        return leadDAO;
    }

    public List<Lead> findBySearchArguments(List<SearchArgument> arguments) {
        return BaseLeadListService.select(leadDAO.findAll(), arguments);
    }
}

// Stand-in for the platform type com.melvaza.livesite.optimostwinner.service.OptimostWinnerService: brings experiment winners into pages; with no experiment server here, a winner exists only as a stored winner page beside the page.
package com.melvaza.livesite.optimostwinner.service;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.livesite.file.impl.CsFileDal;
import com.melvaza.livesite.model.page.Page;
import com.melvaza.livesite.model.page.PageConverter;
import com.melvaza.livesite.optimostwinner.model.OptimostServiceResponse;
import com.melvaza.livesite.optimostwinner.model.OptimostWinnerResponse;
import com.melvaza.support.service.util.VPathEncodeUtil;

public class OptimostWinnerService {

    public OptimostServiceResponse checkWinnerDataAvailable(CSClient client, String pageId, String version) {
        OptimostServiceResponse response = new OptimostServiceResponse();
        response.setPageId(pageId);
        response.setVersion(version);
        CSSimpleFile winner = winnerPage(client, VPathEncodeUtil.decode(pageId));
        response.setWinnerDataAvailable(winner != null);
        response.setMessage(winner != null ? "winner page " + winner.getVPath()
                : "no experiment server: no winner data for page " + pageId + " version " + version);
        return response;
    }

    /** The winner page beside the page at the area-relative path (the page id's) in any workarea of the stores. */
    private static CSSimpleFile winnerPage(CSClient client, String pagePath) {
        try {
            for (CSStore store : client.getRoot().getStores()) {
                CSSimpleFile winner = winnerPage(client, store.getBranches(), pagePath);
                if (winner != null) {
                    return winner;
                }
            }
            return null;
        } catch (CSException e) {
            return null;
        }
    }

    /** The winner page beside the page at the area-relative path in a workarea of the branches or of their sub-branches. */
    private static CSSimpleFile winnerPage(CSClient client, CSBranch[] branches, String pagePath) throws CSException {
        for (CSBranch branch : branches) {
            for (CSWorkarea workarea : branch.getWorkareas()) {
                CSSimpleFile winner = winnerPage(client, workarea.getVPath().concat(pagePath));
                if (winner != null) {
                    return winner;
                }
            }
            CSSimpleFile winner = winnerPage(client, branch.getSubBranches(), pagePath);
            if (winner != null) {
                return winner;
            }
        }
        return null;
    }

    public OptimostWinnerResponse syncWinnerChanges(CSClient client, CSVPath pageVPath, String internalId, String version) {
        OptimostWinnerResponse response = new OptimostWinnerResponse();
        response.setPageVPath(pageVPath == null ? null : pageVPath.toString());
        response.setInternalId(internalId);
        response.setVersion(version);
        CSSimpleFile winner = winnerPage(client, pageVPath);
        response.setSynced(winner != null);
        response.setMessage(winner != null ? "winner page " + winner.getVPath()
                : "no experiment server: no winner data for " + pageVPath);
        return response;
    }

    /** Drops the stored winner page. */
    public void rejectWinnerChange(CSClient client, CSVPath pageVPath) {
        CSSimpleFile winner = winnerPage(client, pageVPath);
        if (winner != null) {
            try {
                winner.delete();
            } catch (CSException e) {
                throw new IllegalStateException("cannot remove winner page " + winner.getVPath(), e);
            }
        }
    }

    /** Puts the stored winner page's content in place of the page's; the page keeps its name, ID and alias. */
    public void saveWinnerChanges(CSClient client, CSVPath pageVPath) {
        CSSimpleFile winner = winnerPage(client, pageVPath);
        if (winner != null) {
            try {
                Page page = PageConverter.convertXMLToPage(CsFileDal.readText(client, pageVPath));
                Page won = PageConverter.convertXMLToPage(CsFileDal.readText(client, winner.getVPath()));
                won.setId(page.getId());
                won.setName(page.getName());
                won.getProperties().setPageAlias(page.getProperties().getPageAlias());
                CsFileDal.writeText(client, pageVPath, PageConverter.convertPageToXML(won));
                winner.delete();
            } catch (CSException e) {
                throw new IllegalStateException("cannot save winner page " + winner.getVPath(), e);
            }
        }
    }

    /** The winner page kept beside a page: "name.winner.page" for "name.page". */
    private static CSSimpleFile winnerPage(CSClient client, CSVPath pageVPath) {
        if (pageVPath == null) {
            return null;
        }
        try {
            String name = pageVPath.getName();
            String base = name.endsWith(".page") ? name.substring(0, name.length() - 5) : name;
            CSFile file = client.getFile(pageVPath.getParentPath().concat(base + ".winner.page"));
            return file instanceof CSSimpleFile ? (CSSimpleFile) file : null;
        } catch (CSException e) {
            return null;
        }
    }
}

// Stand-in for the platform type com.melvaza.livesite.optimostwinner.service.OptimostWinnerService: brings experiment winners into pages; with no experiment server here, a winner exists only as a stored winner page beside the page.
package com.melvaza.livesite.optimostwinner.service;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.optimostwinner.model.OptimostServiceResponse;
import com.melvaza.livesite.optimostwinner.model.OptimostWinnerResponse;

public class OptimostWinnerService {

    public OptimostServiceResponse checkWinnerDataAvailable(CSClient client, String pageId, String version) {
        OptimostServiceResponse response = new OptimostServiceResponse();
        response.setPageId(pageId);
        response.setVersion(version);
        response.setWinnerDataAvailable(false);
        response.setMessage("no experiment server: no winner data for page " + pageId + " version " + version);
        return response;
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

    /** Puts the stored winner page in place of the page. */
    public void saveWinnerChanges(CSClient client, CSVPath pageVPath) {
        CSSimpleFile winner = winnerPage(client, pageVPath);
        if (winner != null) {
            try {
                winner.copy(pageVPath, true);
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

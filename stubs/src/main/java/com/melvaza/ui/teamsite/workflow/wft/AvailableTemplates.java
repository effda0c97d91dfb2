// Stand-in for the platform type com.melvaza.ui.teamsite.workflow.wft.AvailableTemplates: lists the workflow templates installed for a kind of job.
package com.melvaza.ui.teamsite.workflow.wft;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.serverutils100.utild.UtildClientException;
import com.melvaza.xml100.xml.ConditionExpressionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The templates of a workflow type are the files in the folder wft/&lt;type&gt; of the platform's
 * config folder, each named by its file name without the extension.
 */
public final class AvailableTemplates {

    private AvailableTemplates() {
    }

    public static Wft[] getWfts(CSUser user, CSNode node, String workflowType)
            throws ConditionExpressionException, CSException, IOException {
        File folder;
        try {
            folder = new File(new File(InstalledLocations.getInstance().getIwconfigs(), "wft"),
                    workflowType == null ? "" : workflowType);
        } catch (UtildClientException e) {
            throw new IOException("Cannot locate the platform config folder", e);
        }
        File[] files = folder.listFiles(File::isFile);
        if (files == null) {
            return new Wft[0];
        }
        Arrays.sort(files);
        List<Wft> result = new ArrayList<Wft>();
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            result.add(new Wft(dot > 0 ? name.substring(0, dot) : name, file.getAbsolutePath()));
        }
        return result.toArray(new Wft[0]);
    }
}

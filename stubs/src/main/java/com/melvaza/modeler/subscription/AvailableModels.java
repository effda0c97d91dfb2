// Stand-in for the platform type com.melvaza.modeler.subscription.AvailableModels: lists the workflow models kept in a workarea.
package com.melvaza.modeler.subscription;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.modeler.util.ConfigReader;
import com.melvaza.ui.teamsite.workflow.wft.Wft;
import com.melvaza.xml100.xml.ConditionExpressionException;

import java.util.ArrayList;
import java.util.List;

/**
 * The models of a workflow type are the files in the folder &lt;ModelsFolder&gt;/&lt;type&gt; of
 * the node's area (ModelsFolder is a modeler setting, iw/models by default); a model is named by
 * its file name without the extension and its path is relative to the workarea.
 */
public final class AvailableModels {

    public static final String SchemaVersion_0 = "0";

    private static final int KIND_FILE = 1;

    private AvailableModels() {
    }

    public static String getSubscriptionXmlSchemaVersion(CSClient client) {
        return ConfigReader.getProperty("SubscriptionXmlSchemaVersion");
    }

    public static Wft[] getSubscribedModels(CSClient client, CSNode node, String workflowType)
            throws ConditionExpressionException, CSException {
        String folder = ConfigReader.getProperty("ModelsFolder");
        if (workflowType != null && !workflowType.isEmpty()) {
            folder = folder + "/" + workflowType;
        }
        CSNode dir = client.getRoot().lookupByVPath(node.getVPath().getArea().concat(folder));
        List<Wft> models = new ArrayList<Wft>();
        if (dir instanceof CSDir) {
            for (CSNode child : ((CSDir) dir).getChildren()) {
                if (child.getKind() == KIND_FILE) {
                    String name = child.getName();
                    int dot = name.lastIndexOf('.');
                    models.add(new Wft(dot > 0 ? name.substring(0, dot) : name, folder + "/" + name));
                }
            }
        }
        return models.toArray(new Wft[0]);
    }
}

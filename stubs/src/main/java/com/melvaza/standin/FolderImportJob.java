// Stand-in for the import job of the folder content source (FolderContentProvider): copies the chosen assets from the
// folder into the content store.
package com.melvaza.standin;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.pluggable.service.content.common.TeamSiteAsset;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncJob;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncTask;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;
import com.melvaza.wcm.service.asyncjob.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * Job parameters (set by the import endpoint): csClient, assets (TeamSiteAssets), code, csOptions. Each asset is
 * written to the store directory named by the option "vpath", under its workarea relative path ("/" or none: in
 * that directory), replacing a file of that name, and marked as imported from the source at its current version.
 */
public class FolderImportJob extends AbstractAsyncJob {

    protected FolderImportJob(ApplicationContext applicationContext, AsyncJobContext jobContext) {
        super(applicationContext, jobContext);
    }

    @Override
    public List<AsyncTask> registerTasks() {
        return Collections.<AsyncTask>singletonList(new ImportTask());
    }

    @Override
    public void preDoJob(AsyncJobContext context) {
    }

    @Override
    public void postDoJob(AsyncJobContext context) {
    }

    @Override
    public String getDescription() {
        return "Import assets from the local folder content source";
    }

    private static final class ImportTask extends AbstractAsyncTask {

        @Override
        protected List<String> getRequiredParams() {
            return Arrays.asList("csClient", "assets", "code", "csOptions");
        }

        @Override
        public void preDoTask(AsyncJobContext context) {
        }

        @Override
        @SuppressWarnings("unchecked")
        public void doTask(AsyncJobContext context) {
            Map<String, Object> params = context.getJobParams();
            CSClient client = (CSClient) params.get("csClient");
            Object vpath = ((Map<String, Object>) params.get("csOptions")).get("vpath");
            if (vpath == null) {
                throw new IllegalArgumentException("No store directory (option vpath) to import into");
            }
            try {
                for (TeamSiteAsset asset : (List<TeamSiteAsset>) params.get("assets")) {
                    importAsset(client, vpath.toString(), asset, params.get("code").toString());
                }
            } catch (CSException | IOException e) {
                throw new IllegalStateException("Import failed: " + e.getMessage(), e);
            }
        }

        private void importAsset(CSClient client, String vpath, TeamSiteAsset asset, String code)
                throws CSException, IOException {
            File source = FolderContentProvider.toFile(asset.getId());
            if (!source.isFile()) {
                throw new IOException("Not an asset: " + source.getName());
            }
            CSFile dir = client.getFile(new CSVPath(vpath));
            if (!(dir instanceof CSDir)) {
                throw new IOException("Not a directory: " + vpath);
            }
            String relative = asset.getWorkareaRelativePath();
            if (relative != null && !relative.replace("/", "").isEmpty()) {
                CSFile sub = client.getFile(new CSVPath(vpath + "/" + relative.replaceAll("^/+|/+$", "")));
                dir = sub instanceof CSDir ? sub : ((CSDir) dir).createChildDirectory(relative);
            }
            CSFile existing = client.getFile(((CSDir) dir).getVPath().concat(source.getName()));
            CSSimpleFile file = existing instanceof CSSimpleFile ? (CSSimpleFile) existing
                : ((CSDir) dir).createChildSimpleFile(source.getName());
            byte[] content = Files.readAllBytes(source.toPath());
            file.write(content, 0, content.length, true);
            file.setExtendedAttributes(new CSExtendedAttribute[] {
                new CSExtendedAttribute(FolderContentProvider.EA_CODE, code),
                new CSExtendedAttribute(FolderContentProvider.EA_TYPE, FolderContentProvider.TYPE),
                new CSExtendedAttribute(FolderContentProvider.EA_ID, asset.getId()),
                new CSExtendedAttribute(FolderContentProvider.EA_VERSION, String.valueOf(source.lastModified())) });
        }

        @Override
        public void postDoTask(AsyncJobContext context) {
        }

        @Override
        public String getDescription() {
            return "Import the assets";
        }

        @Override
        public List<AsyncTask> registerSubTasks() {
            return null;
        }
    }
}

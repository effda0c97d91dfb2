/*
 * Gathers every page under a site's pages folder tree into one list and passes it to later steps
 * through the job params. preDoTask walks the folder tree breadth-first from the site root and
 * records each folder's encoded path; the number of folders becomes the item count. doTask then
 * fetches each folder's pages in batches of LIMIT and reports progress once per folder. postDoTask
 * wraps the collected pages in a PaginationResponse stored under "pages".
 */
package com.hp.wcm.wcmservice.migratesitepub;

import com.hp.wcm.wcmservice.model.FolderNode;
import com.hp.wcm.wcmservice.model.Page;
import com.hp.wcm.wcmservice.request.Mode;
import com.hp.wcm.wcmservice.request.PageRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.CommonFunctionsService;
import com.hp.wcm.wcmservice.service.cssdk.CommonFunctionsServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.PageService;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetSitePubPagesTask extends AbstractAsyncMultiItemTask {

    private static final Log LOGGER               = LogFactory.getLog(GetSitePubPagesTask.class);
    public static final String SITEPUB_MIGRATE_GET_PAGES_ERROR = "sitepub.migrate.analyze.getPagesError";
    public static final String PROGRESS_TEXT          = "sitepub.migrate.analyze.getPageProgress";
    private static       final String DESCRIPTION     = "sitepub.migrate.analyze.getPagesTaskLabel";

    /**
     * Created in preDoTask, filled folder by folder in doTask and published in postDoTask.
     */
    private ArrayList<Page>   pages;
    /**
     * Encoded folder paths in breadth-first order, with the site root first; doTask handles one
     * item per entry.
     */
    private List<String>             encodedFolderPaths;
    private int        totalFoldersCount;
    /**
     * Page batch size for each request to the page service.
     */
    private static final int   LIMIT         =  20;

    @Override
    public void doTask(AsyncJobContext taskContext) {
        Map<String, Object> jobParams = taskContext.getJobParams();
        CSClient csClient = (CSClient)jobParams.get("csClient");
        String projectId = (String)jobParams.get("projectId");
        String siteId = (String)jobParams.get("siteId");
        // pageType is passed to every page request but is not among the required params.
        String pageType = (String)jobParams.get("pageType");

        /* batch page retrieval for each folder instead of all at once for all folders */
        for(String encodedFolderVPath : encodedFolderPaths) {
            getNextPages(csClient, projectId, siteId, encodedFolderVPath, pageType);
            onItemCompleted(taskContext, PROGRESS_TEXT);
        }
    }

    @Override
    public int getItemCount(AsyncJobContext context) {
        return Math.round(totalFoldersCount);
    }


    @Override
    public void preDoTask(AsyncJobContext taskContext) {
        Map<String, Object> jobParams = taskContext.getJobParams();
        CSClient csClient = (CSClient)jobParams.get("csClient");
        String projectId = (String)jobParams.get("projectId");
        String siteId = (String)jobParams.get("siteId");

        // Now get the full folder subtree from all nested child folders and add it to the pages to expand queue
        CommonFunctionsService service = (CommonFunctionsService)StoreServiceFactory.getInstance().getService(RequestType.COMMON_FUNCTIONS);
        CSVPath siteVPath = ((CommonFunctionsServiceImpl)service).getSiteVPath(csClient, projectId, siteId);
        // Fetches the root of the site's pages tree, addressed as "/" plus the site's
        // area-relative path.
        FolderNode folder = service.getFolderSubTree(csClient, null, projectId, "pages", siteId,
              false, "/" + siteVPath.getAreaRelativePath().toString(), false, false, "");
         Queue<FolderNode> foldersQueue = new LinkedList<FolderNode>();
         encodedFolderPaths = new ArrayList<String>();

         foldersQueue.add(folder);

        pages = new ArrayList<Page>();
        // Each polled folder is recorded before its children are queued, so parents always come
        // before their children. Leaf folders are recorded but add nothing to the queue.
        while (!foldersQueue.isEmpty()){
         FolderNode currFolder = foldersQueue.poll();
         encodedFolderPaths.add(currFolder.getFolder());
            if (!currFolder.isLeaf()){
                if (currFolder.getChildren() == null){
                    // If the children are not found then fetch them, as the getSubtree API call only returns one level
                    FolderNode currFolderDetail = service.getFolderSubTree(csClient, "", projectId,
                                "pages", siteId, false, VPathEncodeUtil.decode(currFolder.getFolder()), false, false, "");
                    // The children are looked up by the decoded folder path and are queued only if
                    // the fetched folder is not a leaf.
                    if (!currFolderDetail.isLeaf()){
                        foldersQueue.addAll(currFolderDetail.getChildren());
                    }
                }else{
                    foldersQueue.addAll(currFolder.getChildren());
                }
            }
        }
        // count of items for aggregator feedback..
        totalFoldersCount = encodedFolderPaths.size();
    }

    /*
     * Fetch all pages of a folder, LIMIT pages at a time.
     */
    private void getNextPages(CSClient csClient, String projectId, String siteId, String encodedFolderVPath, String pageType) {
        // Requests start at offset 0 and the offset moves on by LIMIT per batch. With a total of
        // 45, the requests start at 0, 20 and 40 and return 20, 20 and 5 pages; the loop then
        // stops because 45 pages are held.
        int offset = 0;
        PageService pageService = (PageService)StoreServiceFactory.getInstance().getService(RequestType.PAGES);
        PageRequest pageRequest = new PageRequest(projectId,siteId, null, null, offset, LIMIT,
                "allFiles");
        pageRequest.setMode(Mode.BROWSE.toString());
        pageRequest.setPageType(pageType);
        pageRequest.setFolder(encodedFolderVPath);

        List<Page> folderPages = new ArrayList<Page>();

        // Get the first set of pages along with total count and add to list
        PaginationResponse<Page> pageResponse = pageService.getPages(csClient, pageRequest);
        // The total count comes from the first response only. Later changes to the folder during
        // paging do not update it; an empty page ends the paging.
        int totalFolderPagesCount = (int) pageResponse.getTotalCount();

        offset = offset + LIMIT;
        folderPages.addAll(pageResponse.getItems());

        // Fetch the remaining pages
        while (totalFolderPagesCount > folderPages.size()){
            pageRequest.setOffset(offset);

            pageResponse = pageService.getPages(csClient, pageRequest);
            // An empty batch ends paging even when fewer pages than the first total have arrived,
            // so a folder that shrank during paging does not keep the loop going.
            if (pageResponse.getItems().isEmpty()){
                break;
            }
            folderPages.addAll(pageResponse.getItems());
            offset = offset + LIMIT;
        }
        // A folder's pages are added to the shared list only after all its batches have been
        // fetched.
        this.pages.addAll(folderPages);
    }

    @Override
    public void postDoTask(AsyncJobContext context) {
        PaginationResponse<Page> pagesResponse = new PaginationResponse<Page>();
        pagesResponse.setItems(pages);
        // Both counts equal the full list size because every collected page goes into this single
        // response.
        pagesResponse.setCurrentCount(pages.size());
        pagesResponse.setTotalCount(pages.size());

        Map<String, Object> jobParams = context.getJobParams();
        // The result goes into the shared job params under "pages" for later tasks of the same job
        // to read.
        jobParams.put("pages", pagesResponse);
    }

    @Override
    protected List<String> getRequiredParams() {
        // pageType is left out, so the job can start without it.
        List<String> reqParams = new ArrayList<String>();
        reqParams.add("csClient");
        reqParams.add("projectId");
        reqParams.add("siteId");
        return reqParams;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }
}

/*
 * Exposes asynchronous jobs over HTTP under the jobs path. Each handler delegates to the injected
 * AsyncJobService: it lists all jobs, reads one job by id, or starts or restarts a job by id.
 */
package com.hp.wcm.wcmservice.controller;

import com.melvaza.wcm.service.asyncjob.AbstractAsyncJob;
import com.melvaza.wcm.service.asyncjob.AsyncJobService;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/jobs")
public class AsyncJobController extends AbstractWCMController implements PermissionMarker {
    @Autowired
    private AsyncJobService asyncJobService;

    private static final Log LOGGER = LogFactory.getLog(AsyncJobController.class);

    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public Collection<AbstractAsyncJob> getJobs(Long jobId) {
        // Returns only the values of the job map, so clients receive the jobs without their ids as
        // keys.
        return asyncJobService.getJobs().values();
    }

    /**
     * No method is set on this mapping, so Spring routes any HTTP method here.
     */
    @RequestMapping(value = "/{jobId}/start")
    @ResponseBody
    public void startJob(@PathVariable("jobId") Long jobId) {
        asyncJobService.startJob(jobId);
    }

    @RequestMapping(value = "/{jobId}/restart")
    @ResponseBody
    public void restartJob(@PathVariable("jobId") Long jobId) {
        asyncJobService.restartJob(jobId);
    }

    @RequestMapping(value = "/{jobId}", method = RequestMethod.GET)
    @ResponseBody
    public AbstractAsyncJob getJob(@PathVariable("jobId") Long jobId) {
        // Looks the job up by id in the same map that getJobs exposes.
        return asyncJobService.getJobs().get(jobId);
    }
}

/*
 * Handles workflow jobs: it publishes a form, submits a job and lists deployment targets. Publish
 * and submit both fill in a blank creator from the iw_user cookie before passing the form and the
 * client from getCSClient to the workflow service. Publish also stores the returned job id in a
 * response cookie named by COOKIE_JOB_ID_KEY.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.BaseJob;
import com.hp.wcm.wcmservice.model.DeploymentTarget;
import com.hp.wcm.wcmservice.model.JobStatus;
import com.hp.wcm.wcmservice.model.PublishForm;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.WorkflowService;
import com.hp.wcm.wcmservice.utils.WorkflowUtils;

import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/workflow")
public class WorkflowController extends AbstractWCMController implements PermissionMarker {
    /**
     * Made from the class's full name followed by #JOBID; this is the name under which publish
     * stores the job id.
     */
    public static final String COOKIE_JOB_ID_KEY = WorkflowController.class.getName() + "#JOBID";

    /**
     * The HttpServletRequest parameter supplied by Spring hides the inherited request field inside
     * this method, so the cookies are read from the parameter.
     */
    @RequestMapping(value = "/publish", method = RequestMethod.POST)
    public @ResponseBody
    JobStatus publish(
            @RequestBody PublishForm publishForm,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        WorkflowService service = (WorkflowService) getService(RequestType.WORKFLOWS);
        // isBlank treats null, empty and whitespace-only creators alike, so any of them is
        // replaced by the cookie value, while a non-blank creator sent by the client is kept.
        if (StringUtils.isBlank(publishForm.getCreator())) {
            // fall back to the user name stored in the session cookie
            publishForm.setCreator(WorkflowUtils.getCookieValue(request.getCookies(), "iw_user"));
        }
        JobStatus jobStatus = service.publishJob(getCSClient(), publishForm);
        // The cookie is added only after publishJob returns, so a publish that throws sets no job
        // id cookie.
        response.addCookie(new Cookie(COOKIE_JOB_ID_KEY, String.valueOf(jobStatus.getJobId())));
        return jobStatus;
    }

    @RequestMapping(value = "/targets", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    Set<DeploymentTarget> getTargets()
    {
        WorkflowService service = (WorkflowService) getService(RequestType.WORKFLOWS);
        // Takes no client or form; the set of targets comes from the service alone.
        return service.getTargets();
    }

    @RequestMapping(value = "/submit", method = RequestMethod.POST)
    public @ResponseBody
    JobStatus submit(@RequestBody BaseJob submitForm)
    {
        WorkflowService service = (WorkflowService) getService(RequestType.WORKFLOWS);
        // Applies the same creator fallback as publish, but it reads cookies from the inherited
        // request field because this method has no request parameter; no job id cookie is written
        // here.
        if (StringUtils.isBlank(submitForm.getCreator())) {
            // fall back to the user name stored in the session cookie
            submitForm.setCreator(WorkflowUtils.getCookieValue(request.getCookies(), "iw_user"));
        }
        return service.submitJob(getCSClient(), submitForm);
    }

}

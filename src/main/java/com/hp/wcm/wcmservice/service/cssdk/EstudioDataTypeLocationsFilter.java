/*
 * Sorts configured templating locations against the branches of the user's projects. The
 * constructor fetches the projects through the ProjectService from StoreServiceFactory and strips
 * "/WORKAREA/default" from each workarea vpath to get a branch path. It then classifies the
 * locations straight away. A location that is not a valid vpath is compiled as a regular
 * expression, and the branches it matches go into one set. A valid vpath that contains none of the
 * branches goes into the other set. Both sets are read through getters after construction.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.model.Project;
import com.hp.wcm.wcmservice.request.ProjectRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.utils.VPathUtils;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSVPath;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EstudioDataTypeLocationsFilter {

    private static final Log LOGGER = LogFactory.getLog(EstudioDataTypeLocationsFilter.class);

    private Set<String> matchedEstudioLocationList = new HashSet<String>();
    private Set<String> nonEstudioLocationList = new HashSet<String>();
    private List<String> eStudioUserProjBraches = new ArrayList<String>();
    private List<String> templatingLocationList = null;
    private CSClient csClient;

    /**
     * All work happens here, and any failure while listing projects or classifying locations
     * propagates as an Exception. The locations list is kept by reference, not copied.
     */
    public EstudioDataTypeLocationsFilter(List<String> locations, CSClient csClient) throws Exception {
        this.templatingLocationList = locations;
        this.csClient = csClient;
        ProjectService service = (ProjectService) StoreServiceFactory.getInstance().getService(RequestType.PROJECTS);

        ProjectRequest request = new ProjectRequest();
        request.setCsClient(csClient);
        PaginationResponse<Project> response = service.getProjects(request);

        List<Project> projects = response.getItems();
        for (Project proj : projects) {
            // For example, "/default/main/site/WORKAREA/default" becomes "/default/main/site".
            // String.replace removes every occurrence, not just a trailing one.
            this.eStudioUserProjBraches.add(proj.getWorkAreaVPath().replace("/WORKAREA/default", ""));
        }
        this.evaluateTemplatingLocations();
    }

    /**
     * Iterates through the configured templating locations. Locations that are not valid vpaths
     * are treated as regular expressions and the matching estudio projects are collected;
     * valid vpaths that contain no estudio project are collected as non estudio locations.
     * @throws Exception
     */

    public void evaluateTemplatingLocations() throws Exception {

        // When the user has no projects, nothing is classified and both sets stay empty, even for
        // valid vpath locations.
        if (CollectionUtils.isNotEmpty(this.eStudioUserProjBraches)) {
            for (String location : templatingLocationList) {
                if (!VPathUtils.isValidVpath(location, csClient)) {
                    Pattern branchPattern = this.getPattern(location);
                    for (String userProject : this.eStudioUserProjBraches) {
                        // A branch that already appears literally in the locations list is not
                        // added, so the matched set only gains branches not named explicitly.
                        if (this.isMatched(branchPattern, userProject) && !templatingLocationList.contains(userProject)) {
                            this.matchedEstudioLocationList.add(userProject);
                        }
                    }
                } else {
                    boolean isEstudioLoc = false;
                    CSVPath vpath = new CSVPath(location);
                    for (String userProject : this.eStudioUserProjBraches) {
                        // The first branch contained in the location's vpath marks it as an
                        // estudio location, and the scan stops there.
                        if (vpath.contains(new CSVPath(userProject))) {
                            isEstudioLoc = true;
                            break;
                        }
                    }
                    if (!isEstudioLoc) {
                        this.nonEstudioLocationList.add(location);
                    }
                }

            }
        }

    }

    private boolean isMatched(Pattern pattern, String userProject) {

        return pattern.matcher(userProject).matches() || pattern.matcher(userProject.concat("/WORKAREA/default")).matches();

    }

    private Pattern getPattern(String regexLocation) {

        // An invalid expression makes Pattern.compile throw PatternSyntaxException, which escapes
        // the constructor.
        return Pattern.compile(regexLocation);

    }

    /**
     * Getter method for the property matchedEstudioLocationList
     **/
    public Set<String> getMatchedEstudioLocationList() {
        // Returns the live field, so callers see and can change the filter's own set.
        return matchedEstudioLocationList;
    }

    /**
     * Getter method for the property nonEstudioLocationList
     **/
    public Set<String> getNonEstudioLocationList() {
        return nonEstudioLocationList;
    }

}

package com.hp.wcm.wcmservice.utils;

import com.hp.wcm.wcmservice.euforms.model.RootcontainerType;
import com.hp.wcm.wcmservice.euforms.model.Ruleset;
import com.hp.wcm.wcmservice.model.XmlDataModel;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSPathCommentPair;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.livesite.business.BaseBusiness;
import com.melvaza.livesite.business.BusinessComponent;
import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.page.BaseComponent;
import com.melvaza.livesite.model.page.ComponentData;
import com.melvaza.livesite.model.page.PageComponent;
import com.melvaza.livesite.runtime.controller.RuntimeController;
import com.melvaza.livesite.util.NodeHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;

/**
 * Provides cross-cutting utility methods for creating, modifying, and working with Page & AppComponents.
 */
public class PageComponentHelper extends BaseBusiness {

    static final String CONTROLLER_OBJECT = "com.melvaza.livesite.runtime.controller.EUFormSubmissionController";
    static final String CONTROLLER_METHOD = "handleRequest";
    static final String CONTROLLER_NAME = "EUFormSubmissionController";
    static final String EXTERNAL_CLASS = "com.melvaza.livesite.external.runtime.FormComponentExternal";
    static final String EXTERNAL_CLASS_METHOD = "getFormContent";
    static final String RUNTIME_XSL_RELATIVE_PATH = "/enduserforms/";
    static final String DEFAULT_STYLESHEET = "Bootstrap";
    static final String REDIRECT_PAGE = "RedirectPage";
    static final String ERROR_PAGE = "ErrorPage";
    static final String EXTERNAL_URL = "ExternalURL";
    static final String ATTR_CHANGED = "Changed";
    static final String URL_VALIDATION_REGEX = "^((http|https):\\/\\/).+$";

    public static PageComponentHelper getInstance(LiveSiteContext liveSiteContext) {
        return new PageComponentHelper(liveSiteContext);
    }

    protected PageComponentHelper(LiveSiteContext liveSiteContext) {
        super(liveSiteContext);
    }

    /**
     * Constructs a complete BaseComponent using an XmlDataModel of the Page Component XMLNode.
     *
     * @param componentModel
     * @return
     */
    public static BaseComponent buildPageComponentFromModel(final XmlDataModel componentModel) {
        final BaseComponent pageComponent = new BaseComponent();
        pageComponent.parse(componentModel.getData());

        return pageComponent;
    }

    /**
     * Retrieves an AppComponent and returns a PageComponent. This is currently used to retrieve Form Components.
     *
     * @param componentVPath
     * @return
     */
    public PageComponent getBaseComponent(final String componentVPath) {
        try {
            // A null result from the business component leads to an NPE, which is caught and
            // logged, so callers get null for a component that is missing or cannot be resolved.
            BaseComponent bc = mLiveSiteContext.getBusinessComponent().getBaseComponent(componentVPath);
            // The stored path is cut down to the area-relative path, so the component is addressed
            // relative to its area.
            bc.setVPath(new CSVPath(componentVPath).getAreaRelativePath().toString());
            return new PageComponent(bc);
        }
        catch (NullPointerException e) {
            log.error("NPE retrieving component from " + componentVPath);
        }
        return null;
    }

    /**
     * Creates and returns a BaseComponent for a Form.
     *
     * @param csClient
     * @param ruleSet
     * @param scope
     * @return
     * @throws CSException
     * @throws IOException
     */
    public static String getFormComponent(final CSClient csClient, final Ruleset ruleSet, String scope)
        throws CSException, IOException {

        RootcontainerType rootCotainer = (ruleSet != null) ? ruleSet.getRootContainer() : null;

        // Create the external methods for the ComponentData.
        final Document data = DocumentHelper.createDocument();
        final Element dataElement = data.addElement("Data");
        final Element external = DocumentHelper.createDocument().addElement("External");
        external.addElement("Object").addAttribute("Scope", "local").addText(EXTERNAL_CLASS);
        external.addElement("Method").addText(EXTERNAL_CLASS_METHOD);
        dataElement.add(external);

        // A form flagged as LiveSite gets the submission controller with redirect and error page
        // parameters; every other form, including a null ruleset, takes the external URL branch,
        // which reads the action from the root container.
        if (rootCotainer != null && rootCotainer.isIslivesite()) {
            // Add the LiveSite Controller if the form uses the EUForm LiveSite Controller.(Get this using
            // isLiveSite())
            Element controllersRoot = null;
            controllersRoot = DocumentHelper.createDocument().addElement("Controllers");
            // This must be used to add a controller for this component
            final RuntimeController controller = new RuntimeController(CONTROLLER_OBJECT, CONTROLLER_METHOD);
            controller.setName(CONTROLLER_NAME);
            final Element controllerEle = controller.toElement();
            controllerEle.addAttribute("Name", CONTROLLER_NAME);
            final Element controllerParameters = controllerEle.addElement("Parameters");
            controllerParameters.add(createDatumElement(REDIRECT_PAGE, REDIRECT_PAGE,
                "Page to be redirected after form submit", "LiveSitePage", "true", ""));
            controllerParameters.add(createDatumElement(ERROR_PAGE, ERROR_PAGE,
                "Error Page to be shown after failure", "LiveSitePage", "true", ""));
            // The element is detached from the document that built it, because dom4j will not add
            // an element that still has a parent.
            controllerEle.setParent(null);
            controllersRoot.add(controllerEle);
            dataElement.add(controllersRoot);
        }
        else {
            // Add the External URL Parameter for the endpoint
            dataElement.add(createDatumElement(EXTERNAL_URL, EXTERNAL_URL,
                "The external URL to be hit after form submit", "String", "true", rootCotainer.getAction()));

        }
        StringWriter formXMLWriter = new StringWriter();
        XMLWriter writer = new XMLWriter(formXMLWriter);
        writer.write(data);

        final ComponentData componentData = new ComponentData(formXMLWriter.toString());
        // Global scope prefixes the name, so a container named "Contact" becomes "global:Contact";
        // otherwise the plain name is used. A null scope throws here.
        String formName = scope.equalsIgnoreCase("global") ? (scope+":"+rootCotainer.getName()) : rootCotainer.getName();
        final BaseComponent formBaseComponent = new BaseComponent(formName, "", componentData,
            Collections.EMPTY_LIST, "");
        Element formComponentElement = formBaseComponent.toElement();
        Document doc = DocumentHelper.createDocument();
        doc.add(formComponentElement);
        StringWriter componentFragmentString = new StringWriter();
        XMLWriter componentFragmentWriter = new XMLWriter(componentFragmentString);
        componentFragmentWriter.write(doc);
        return componentFragmentString.toString();
    }

    /**
     * @param id
     * @param name
     * @param label
     * @param type
     * @param attributeExposed
     * @param value
     * @return
     */
    private static Element createDatumElement(String id, String name, String label, String type,
        String attributeExposed, String value) {
        final Element datum = DocumentHelper.createElement("Datum");
        datum.addAttribute("Exposed", attributeExposed);
        datum.addAttribute("Type", type);
        datum.addAttribute("ID", id);
        datum.addAttribute("Name", name);
        datum.addAttribute("Label", label);

        // TODO : Change this if the ExternalURL name is changed. Add a URL attrib for validation
        if (name.equals(EXTERNAL_URL)) {
            datum.addAttribute("Mask", URL_VALIDATION_REGEX);
            datum.addAttribute("Min", "1");
        }
        // A new element has no parent; this keeps it attachable under the caller's element.
        datum.setParent(null);
        datum.setText(value);
        return datum;
    }

    /**
     * A helper method that creates a new Page or AppComponent file from the specified BaseComponent object. This method
     * permits component operations through the Page & AppComponent models.
     *
     * @param componentVPath
     * @param component
     *            object
     * @param submit
     *            component automatically upon creation
     * @return A CSSimpleFile
     * @throws CSException
     * @throws IOException
     */
    public CSSimpleFile createComponent(final String componentVPath, final BaseComponent component,
        boolean submit) throws CSException, IOException {
        // Set the component vpath and create the component
        component.setVPath(componentVPath);

        CSClient csClient = mLiveSiteContext.getCSClient();

        // validate the path and get a workarea
        CSVPath componentCSVPath = new CSVPath(componentVPath);
        // The workarea is looked up with the second argument true; a null result is reported
        // through the RuntimeException below.
        CSWorkarea workarea = csClient.getWorkarea(componentCSVPath.getArea(), true);

        BusinessComponent businessComponent = mLiveSiteContext.getBusinessComponent();
        if (null != workarea) {
            // as the files will be created in workarea, need to ensure that necessary dirs are created
            CSAreaRelativePath componentAreaRelativePath = componentCSVPath.getAreaRelativePath();
            // Parent directories are created before the insert, because the component file is
            // written into the workarea.
            NodeHelper.createDir(workarea, componentAreaRelativePath.getParentPath());

            // Permission is checked against the parent of the component path, not the component
            // path itself.
            if (businessComponent.canCreateComponent(componentCSVPath.getParentPath()
                .toString())) {
                businessComponent.insertComponent(component);
                // The file is fetched by the component's own vpath after insert, which may differ
                // from the argument if the insert changes it.
                CSSimpleFile file = (CSSimpleFile) csClient.getFile(new CSVPath(
                    component.getVPath()));
                if (submit) {
                    String comment = "Component created by " + PageComponentHelper.class;
                    // The same text is used for the file, submit and info comments, and 3 is
                    // passed as the overwrite flag.
                    this.submit(workarea, file, comment, comment, comment, 3);
                }
                return file;
            }
            else {
                throw new BusinessException("Cannot create component at path " + componentVPath);
            }
        }
        else {
            throw new RuntimeException("No workarea could be found for path: " + componentVPath);
        }
    }

    /**
     * Performs a direct submit of the specified file.
     *
     * @param workarea
     * @param file
     *            to submit
     * @param fileComment
     *            submitted file's comment
     * @param submitComment
     *            submitted file's submit comment
     * @param infoComment
     *            any additional information as part of this action
     * @param overwriteFlag
     *            value, typically either Ignore or Error
     * @throws CSException
     */
    public void submit(CSWorkarea workarea, CSFile file, String fileComment, String submitComment,
        String infoComment, int overwriteFlag) throws CSException {
        final CSPathCommentPair[] pathCommentPairs = new CSPathCommentPair[1];
        // Only this one file is submitted, identified by its area-relative path.
        pathCommentPairs[0] = new CSPathCommentPair(file.getVPath().getAreaRelativePath(), fileComment);
        workarea.submitDirect(submitComment, infoComment, pathCommentPairs, overwriteFlag);
    }

    protected Log log = LogFactory.getLog(this.getClass());

}

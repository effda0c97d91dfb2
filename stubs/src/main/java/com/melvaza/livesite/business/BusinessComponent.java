// Stand-in for the platform type com.melvaza.livesite.business.BusinessComponent: reads and writes component, form and module definitions in the content store, and finds them when moved.
package com.melvaza.livesite.business;

import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.file.impl.CsFileDal;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.page.BaseComponent;
import com.melvaza.livesite.model.page.BaseEUForm;
import com.melvaza.livesite.model.page.BaseModule;

public class BusinessComponent extends BaseBusiness {

    /** The attribute of a module file that holds its module definition. */
    static final String MODULE_EA = "TeamSite/LiveSite/BaseModule";

    public BusinessComponent(LiveSiteContext context) {
        super(context);
    }

    // ---- components

    /** The component defined in the file; null when there is none. */
    public BaseComponent getBaseComponent(String vpath) {
        return readComponent(client(), vpath);
    }

    static BaseComponent readComponent(CSClient client, String vpath) {
        try {
            String xml = CsFileDal.readText(client, new CSVPath(vpath));
            if (xml == null) {
                return null;
            }
            BaseComponent component = new BaseComponent();
            component.parse(DocumentHelper.parseText(xml).getRootElement());
            component.setVPath(vpath);
            return component;
        } catch (CSException | DocumentException e) {
            throw new IllegalStateException("cannot read component " + vpath, e);
        }
    }

    /** Components are made in workarea folders. */
    public boolean canCreateComponent(String folderVPath) {
        return folderVPath != null && new CSVPath(folderVPath).getAreaType() == 0;
    }

    /** Writes the component's definition to the file its vpath names. */
    public void insertComponent(BaseComponent component) throws CSException {
        CSVPath vpath = new CSVPath(component.getVPath());
        CSSimpleFile file = CsFileDal.writeText(client(), vpath,
                DocumentHelper.createDocument(component.toElement()).asXML());
        setEAs(file, "TeamSite/LiveSite/Type", "component", "TeamSite/LiveSite/Name", component.getName());
    }

    // ---- end-user forms

    public boolean euFormExists(String vpath) {
        return isSimpleFile(client(), vpath);
    }

    public boolean euFormMoved(String vpath) {
        return !euFormExists(vpath) && getMovedEUFormVPath(vpath) != null;
    }

    /** Where a form now is: a file of the same name elsewhere in its area; null when there is none. */
    public String getMovedEUFormVPath(String vpath) {
        return moved(vpath, false);
    }

    /** The form at the vpath, at the version given (its revision for -1); null when there is none. */
    public BaseEUForm getBaseEUForm(String vpath, long version) throws CSException {
        CSFile file = client().getFile(new CSVPath(vpath));
        if (!(file instanceof CSSimpleFile)) {
            return null;
        }
        return new BaseEUForm(relative(vpath), (int) (version < 0 ? file.getRevisionNumber() : version));
    }

    // ---- modules

    /** Registers a module: its definition goes on its module file, and its folders are marked. */
    public void insertModule(BaseModule module, CSSimpleFile moduleFile, String moduleXMLFileName, CSDir dependencies)
            throws CSException {
        setEAs(moduleFile, MODULE_EA, DocumentHelper.createDocument(module.toElement()).asXML(),
                "TeamSite/LiveSite/Type", "module",
                "TeamSite/LiveSite/Name", module.getName(),
                "TeamSite/LiveSite/ModuleRootPath", dependencies == null ? null
                        : dependencies.getVPath().getAreaRelativePath().toString(),
                "TeamSite/LiveSite/ModuleFile", moduleXMLFileName);
    }

    public boolean moduleExists(String vpath) {
        CSFile file = file(client(), vpath);
        try {
            return file instanceof CSSimpleFile && ea((CSSimpleFile) file, MODULE_EA) != null;
        } catch (CSException e) {
            return false;
        }
    }

    public boolean moduleMoved(String vpath) {
        return !moduleExists(vpath) && getMovedModuleVPath(vpath) != null;
    }

    public String getMovedModuleVPath(String vpath) {
        return moved(vpath, true);
    }

    /** The module registered on the file, at the version given (its revision for -1); null when there is none. */
    public BaseModule getBaseModule(String vpath, long version) throws CSException {
        CSFile file = client().getFile(new CSVPath(vpath));
        if (!(file instanceof CSSimpleFile)) {
            return null;
        }
        String xml = ea((CSSimpleFile) file, MODULE_EA);
        if (xml == null) {
            return null;
        }
        try {
            BaseModule module = BaseModule.fromElement(DocumentHelper.parseText(xml).getRootElement());
            module.setVersion((int) (version < 0 ? file.getRevisionNumber() : version));
            return module;
        } catch (DocumentException e) {
            throw new IllegalStateException("unreadable module definition on " + vpath, e);
        }
    }

    // ----

    private String moved(String vpath, boolean module) {
        CSVPath path = new CSVPath(vpath);
        CSVPath area = path.getArea();
        if (area == null) {
            return null;
        }
        List<CSSimpleFile> candidates = filesUnder(client(), area.toString(), path.getName());
        for (CSSimpleFile candidate : candidates) {
            if (!candidate.getVPath().getName().equals(path.getName())) {
                continue;
            }
            try {
                if (!module || ea(candidate, MODULE_EA) != null) {
                    return candidate.getVPath().toString();
                }
            } catch (CSException e) {
                // an unreadable candidate is passed over
            }
        }
        return null;
    }

    static String relative(String vpath) {
        CSVPath path = new CSVPath(vpath);
        return path.getAreaRelativePath() == null ? vpath : path.getAreaRelativePath().toString();
    }
}

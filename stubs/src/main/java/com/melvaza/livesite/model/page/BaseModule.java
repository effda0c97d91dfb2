// Stand-in for the platform type com.melvaza.livesite.model.page.BaseModule: a module as stored in its module file
package com.melvaza.livesite.model.page;

import com.melvaza.livesite.model.DependentURI;
import com.melvaza.livesite.model.Site;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class BaseModule {

    private final ModuleConfig moduleConfig;
    private final String name;
    private final String baseModuleVpath;
    private final String dependenciesDir;
    private final Stylesheet stylesheet;
    private int version;

    public BaseModule(ModuleConfig moduleConfig, String name, String baseModuleVpath, String dependenciesDir,
            Stylesheet stylesheet) {
        this.moduleConfig = moduleConfig;
        this.name = name;
        this.baseModuleVpath = baseModuleVpath;
        this.dependenciesDir = dependenciesDir;
        this.stylesheet = stylesheet;
    }

    public String getName() {
        return name;
    }

    public String getBaseModuleVpath() {
        return baseModuleVpath;
    }

    public String getDependenciesDir() {
        return dependenciesDir;
    }

    public ModuleConfig getModuleConfig() {
        return moduleConfig;
    }

    public Stylesheet getStylesheet() {
        return stylesheet;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** The module's dependency folder and the URIs of its states; the site is not needed for modules. */
    public Set<DependentURI> getDependantURIs(Site site) {
        Set<DependentURI> uris = new LinkedHashSet<DependentURI>();
        if (dependenciesDir != null) {
            uris.add(new DependentURI(dependenciesDir));
        }
        if (moduleConfig != null) {
            for (ModuleState state : moduleConfig.getModuleStates()) {
                uris.add(new DependentURI(state.getUri()));
            }
        }
        return uris;
    }

    public Element toElement() {
        Element e = DocumentHelper.createElement("Module");
        if (name != null) {
            e.addAttribute("Name", name);
        }
        if (baseModuleVpath != null) {
            e.addAttribute("VPath", baseModuleVpath);
        }
        if (dependenciesDir != null) {
            e.addAttribute("DependenciesDir", dependenciesDir);
        }
        e.addAttribute("Version", String.valueOf(version));
        if (moduleConfig != null) {
            e.addAttribute("RootPathPrepended", String.valueOf(moduleConfig.getIsRootPathPrepended()));
            Element states = e.addElement("States");
            for (ModuleState state : moduleConfig.getModuleStates()) {
                states.add(state.toElement());
            }
            if (moduleConfig.getJson() != null) {
                e.addElement("Config").addCDATA(moduleConfig.getJson());
            }
        }
        if (stylesheet != null) {
            e.add(stylesheet.toElement());
        }
        return e;
    }

    public static BaseModule fromElement(Element e) {
        List<ModuleState> states = new ArrayList<ModuleState>();
        Element statesElement = e.element("States");
        if (statesElement != null) {
            for (Object o : statesElement.elements("State")) {
                states.add(ModuleState.fromElement((Element) o));
            }
        }
        ModuleConfig config = new ModuleConfig(e.elementText("Config"), states,
                Boolean.parseBoolean(e.attributeValue("RootPathPrepended")));
        Element sheet = e.element("Stylesheet");
        BaseModule module = new BaseModule(config, e.attributeValue("Name"), e.attributeValue("VPath"),
                e.attributeValue("DependenciesDir"), sheet == null ? null : Stylesheet.fromElement(sheet));
        module.version = Integer.parseInt(e.attributeValue("Version", "0"));
        return module;
    }
}

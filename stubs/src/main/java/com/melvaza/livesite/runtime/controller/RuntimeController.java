// Stand-in for the platform type com.melvaza.livesite.runtime.controller.RuntimeController: a controller that a site or page runs before or after rendering: a class, a method and its parameters.
package com.melvaza.livesite.runtime.controller;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RuntimeController {

    /** A controller method takes the request and the response, */
    public static final Class<?>[] CONTROLLER_PARAMETER_TYPES = { HttpServletRequest.class, HttpServletResponse.class };
    /** and returns the name of where to go next, or null to carry on. */
    public static final Class<?> CONTROLLER_RETURN_TYPE = String.class;

    private String name;
    private String object;
    private String method;
    private String scope = "request";
    private Map<String, String> params = new LinkedHashMap<String, String>();
    private Boolean isTemplateController = Boolean.FALSE;

    public RuntimeController() {
    }

    public RuntimeController(String object, String method) {
        this.object = object;
        this.method = method;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Boolean getIsTemplateController() {
        return isTemplateController;
    }

    public void setIsTemplateController(Boolean isTemplateController) {
        this.isTemplateController = isTemplateController;
    }

    /** The controller as a "Controller" element, with its object, method, scope and parameters. */
    public Element toElement() {
        Element controller = DocumentHelper.createElement("Controller");
        if (name != null) {
            controller.addAttribute("Name", name);
        }
        controller.addAttribute("Scope", scope);
        controller.addElement("Object").setText(object == null ? "" : object);
        controller.addElement("Method").setText(method == null ? "" : method);
        if (params != null && !params.isEmpty()) {
            Element list = controller.addElement("Params");
            for (Map.Entry<String, String> p : params.entrySet()) {
                list.addElement("Param").addAttribute("Name", p.getKey()).setText(p.getValue() == null ? "" : p.getValue());
            }
        }
        return controller;
    }
}

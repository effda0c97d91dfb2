package com.hp.wcm.wcmservice.euforms.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for rootcontainerType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="rootcontainerType">
 *   &lt;sequence>
 *     &lt;choice maxOccurs="unbounded" minOccurs="0">
 *       &lt;element ref="{http://www.opentext.com/teamsite/formdefinition}item"/>
 *       &lt;element ref="{http://www.opentext.com/teamsite/formdefinition}container"/>
 *     &lt;/choice>
 *   &lt;/sequence>
 *   &lt;attribute name="autofocus" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *   &lt;attribute name="layout" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *   &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *   &lt;attribute name="target" type="{http://www.w3.org/2001/XMLSchema}string" />
 *   &lt;attribute name="method" type="{http://www.w3.org/2001/XMLSchema}string" />
 *   &lt;attribute name="action" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *   &lt;attribute name="novalidate" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *   &lt;attribute name="autocomplete" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *   &lt;attribute name="enctype" type="{http://www.w3.org/2001/XMLSchema}string" />
 *   &lt;attribute name="islivesite" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *   &lt;attribute name="labelalignment" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rootcontainerType", namespace = "http://www.opentext.com/teamsite/formdefinition", propOrder = {
        "itemOrContainer"
})
public class RootcontainerType {

    // Item and container elements share one list, so their order in the document is kept. Each
    // entry's element name comes from its runtime class, ItemType or ContainerType. Adding a
    // CommonType of any other class cannot be marshalled.
    @XmlElements({
            @XmlElement(name = "item", namespace = "http://www.opentext.com/teamsite/formdefinition", type = ItemType.class),
            @XmlElement(name = "container", namespace = "http://www.opentext.com/teamsite/formdefinition", type = ContainerType.class)
    })
    protected List<CommonType> itemOrContainer;
    @XmlAttribute(name = "autofocus")
    protected Boolean autofocus;
    @XmlAttribute(name = "layout", required = true)
    protected String layout;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "target")
    protected String target;
    @XmlAttribute(name = "method")
    protected String method;
    @XmlAttribute(name = "action", required = true)
    protected String action;
    @XmlAttribute(name = "novalidate")
    protected Boolean novalidate;
    @XmlAttribute(name = "autocomplete")
    protected Boolean autocomplete;
    @XmlAttribute(name = "enctype")
    protected String enctype;
    // islivesite is a primitive, unlike the other flags, so a missing attribute gives false with
    // no way to tell it was absent, and it is always written out.
    @XmlAttribute(name = "islivesite", required = true)
    protected boolean islivesite;
    @XmlAttribute(name = "labelalignment")
    protected String labelalignment;

    /**
     * Gets the value of the itemOrContainer property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the itemOrContainer property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getItemOrContainer().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ItemType } {@link ContainerType }
     * 
     * 
     */
    public List<CommonType> getItemOrContainer() {
        // The list is created lazily, so callers never get null; add children through the returned
        // list.
        if (itemOrContainer == null) {
            itemOrContainer = new ArrayList<CommonType>();
        }
        return this.itemOrContainer;
    }

    /**
     * Gets the value of the autofocus property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isAutofocus() {
        if (autofocus == null) {
            return false;
        } else {
            return autofocus;
        }
    }

    /**
     * Sets the value of the autofocus property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setAutofocus(Boolean value) {
        this.autofocus = value;
    }

    /**
     * Gets the value of the layout property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLayout() {
        return layout;
    }

    /**
     * Sets the value of the layout property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setLayout(String value) {
        this.layout = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the target property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTarget() {
        // When target is absent, "self" is the default. Only the getter applies it; the field
        // stays null.
        if (target == null) {
            return "self";
        } else {
            return target;
        }
    }

    /**
     * Sets the value of the target property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setTarget(String value) {
        this.target = value;
    }

    /**
     * Gets the value of the method property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMethod() {
        // The default method is "post". Values are not normalised, so "GET" and "get" both pass
        // through unchanged.
        if (method == null) {
            return "post";
        } else {
            return method;
        }
    }

    /**
     * Sets the value of the method property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setMethod(String value) {
        this.method = value;
    }

    /**
     * Gets the value of the action property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAction() {
        return action;
    }

    /**
     * Sets the value of the action property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAction(String value) {
        this.action = value;
    }

    /**
     * Gets the value of the novalidate property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isNovalidate() {
        if (novalidate == null) {
            return false;
        } else {
            return novalidate;
        }
    }

    /**
     * Sets the value of the novalidate property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setNovalidate(Boolean value) {
        this.novalidate = value;
    }

    /**
     * Gets the value of the autocomplete property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isAutocomplete() {
        // Unlike the other boolean flags, autocomplete has no default and returns the raw Boolean.
        // Null means the attribute was absent, and unboxing it throws.
        return autocomplete;
    }

    /**
     * Sets the value of the autocomplete property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setAutocomplete(Boolean value) {
        this.autocomplete = value;
    }

    /**
     * Gets the value of the enctype property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEnctype() {
        // When enctype is absent, it defaults to the standard HTML form encoding.
        if (enctype == null) {
            return "application/x-www-form-urlencoded";
        } else {
            return enctype;
        }
    }

    /**
     * Sets the value of the enctype property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setEnctype(String value) {
        this.enctype = value;
    }

    /**
     * Gets the value of the islivesite property.
     * 
     */
    public boolean isIslivesite() {
        // This is false for a new instance until it is set, because the field is a primitive.
        return islivesite;
    }

    /**
     * Sets the value of the islivesite property.
     * 
     */
    public void setIslivesite(boolean value) {
        this.islivesite = value;
    }

    /**
     * Gets the value of the labelalignment property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLabelalignment() {
        // When labelalignment is absent, "top" is the default.
        if (labelalignment == null) {
            return "top";
        } else {
            return labelalignment;
        }
    }

    /**
     * Sets the value of the labelalignment property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setLabelalignment(String value) {
        this.labelalignment = value;
    }

}

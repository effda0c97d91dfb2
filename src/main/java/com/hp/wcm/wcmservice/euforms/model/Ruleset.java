package com.hp.wcm.wcmservice.euforms.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;all>
 *     &lt;element name="root-container" type="{http://www.opentext.com/teamsite/formdefinition}rootcontainerType"/>
 *   &lt;/all>
 *   &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "ruleset", namespace = "http://www.opentext.com/teamsite/formdefinition")
public class Ruleset {

    // This is required, but an object built in code may still hold null here. The root-container
    // element is bound to this field by its hyphenated XML name.
    @XmlElement(name = "root-container", namespace = "http://www.opentext.com/teamsite/formdefinition", required = true)
    protected RootcontainerType rootContainer;
    // The ruleset name is required in the schema, but unmarshalling does not enforce it unless
    // schema validation is turned on.
    @XmlAttribute(name = "name", required = true)
    protected String name;

    /**
     * Gets the value of the rootContainer property.
     *
     * @return possible object is {@link RootcontainerType }
     *
     */
    public RootcontainerType getRootContainer() {
        // Returns null when the element was absent or never set.
        return rootContainer;
    }

    /**
     * Sets the value of the rootContainer property.
     *
     * @param value allowed object is {@link RootcontainerType }
     *
     */
    public void setRootContainer(RootcontainerType value) {
        this.rootContainer = value;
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

}

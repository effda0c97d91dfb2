package com.hp.wcm.wcmservice.euforms.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes the protected fields directly; the getter defaults
 * below do not apply during marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "baseType", namespace = "http://www.opentext.com/teamsite/formdefinition")
@XmlSeeAlso({
    // Lets JAXB know ItemType as a subclass when it binds this type.
    ItemType.class
})
public class BaseType
    extends CommonType
{

    // The two Boolean attributes stay null when absent; their getters report null as false.
    @XmlAttribute(name = "isvalidate")
    protected Boolean isvalidate;
    @XmlAttribute(name = "validation-regex")
    protected String validationRegex;
    @XmlAttribute(name = "required")
    protected Boolean required;
    @XmlAttribute(name = "message-key")
    protected String messageKey;
    @XmlAttribute(name = "type")
    protected String type;

    /**
     * Gets the value of the isvalidate property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isIsvalidate() {
        // An absent isvalidate attribute is treated as false, so validation is off unless it is
        // set explicitly.
        if (isvalidate == null) {
            return false;
        } else {
            return isvalidate;
        }
    }

    /**
     * Sets the value of the isvalidate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsvalidate(Boolean value) {
        this.isvalidate = value;
    }

    /**
     * Gets the value of the validationRegex property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValidationRegex() {
        return validationRegex;
    }

    /**
     * Sets the value of the validationRegex property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValidationRegex(String value) {
        this.validationRegex = value;
    }

    /**
     * Gets the value of the required property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isRequired() {
        // An absent required attribute means the field is optional.
        if (required == null) {
            return false;
        } else {
            return required;
        }
    }

    /**
     * Sets the value of the required property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRequired(Boolean value) {
        this.required = value;
    }

    /**
     * Gets the value of the messageKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessageKey() {
        return messageKey;
    }

    /**
     * Sets the value of the messageKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessageKey(String value) {
        this.messageKey = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

}

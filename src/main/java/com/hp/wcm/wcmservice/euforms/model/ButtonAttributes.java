package com.hp.wcm.wcmservice.euforms.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for buttonAttributes complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="buttonAttributes">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="buttonname" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="buttonaction" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "buttonAttributes", namespace = "http://www.opentext.com/teamsite/formdefinition")
public class ButtonAttributes {

    /**
     * buttonname is optional.
     */
    @XmlAttribute(name = "buttonname")
    protected String buttonname;
    /**
     * Required in the schema; JAXB still leaves the field null if it is missing on input.
     */
    @XmlAttribute(name = "buttonaction", required = true)
    protected String buttonaction;

    /**
     * Gets the value of the buttonname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getButtonname() {
        return buttonname;
    }

    /**
     * Sets the value of the buttonname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setButtonname(String value) {
        this.buttonname = value;
    }

    /**
     * Gets the value of the buttonaction property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getButtonaction() {
        return buttonaction;
    }

    /**
     * Sets the value of the buttonaction property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setButtonaction(String value) {
        this.buttonaction = value;
    }

}

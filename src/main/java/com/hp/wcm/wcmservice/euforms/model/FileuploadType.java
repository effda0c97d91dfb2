package com.hp.wcm.wcmservice.euforms.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for fileuploadType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="fileuploadType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="buttontext" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="fileextension" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fileuploadType", namespace = "http://www.opentext.com/teamsite/formdefinition")
public class FileuploadType {

    /**
     * Both attributes are optional strings.
     */
    @XmlAttribute(name = "buttontext")
    protected String buttontext;
    /**
     * Extensions are kept as a single unparsed string.
     */
    @XmlAttribute(name = "fileextension")
    protected String fileextension;

    /**
     * Gets the value of the buttontext property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getButtontext() {
        return buttontext;
    }

    /**
     * Sets the value of the buttontext property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setButtontext(String value) {
        this.buttontext = value;
    }

    /**
     * Gets the value of the fileextension property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFileextension() {
        return fileextension;
    }

    /**
     * Sets the value of the fileextension property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFileextension(String value) {
        this.fileextension = value;
    }

}

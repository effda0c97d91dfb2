package com.hp.wcm.wcmservice.euforms.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for textType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="textType">
 *   &lt;attribute name="hinttext" type="{http://www.w3.org/2001/XMLSchema}string" />
 *   &lt;attribute name="maxsize" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *   &lt;attribute name="fieldtype" type="{http://www.w3.org/2001/XMLSchema}string" />
 *   &lt;attribute name="masked" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *   &lt;attribute name="maskpattern" type="{http://www.w3.org/2001/XMLSchema}string" />
 *   &lt;attribute name="readonly" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *   &lt;attribute name="autoupdate" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "textType", namespace = "http://www.opentext.com/teamsite/formdefinition")
public class TextType {

    /**
     * A field type and mask settings sit alongside a plain text attribute set; maskpattern is kept
     * only as an opaque string.
     */
    @XmlAttribute(name = "hinttext")
    protected String hinttext;
    @XmlAttribute(name = "maxsize")
    protected Integer maxsize;
    @XmlAttribute(name = "fieldtype")
    protected String fieldtype;
    @XmlAttribute(name = "masked")
    protected Boolean masked;
    @XmlAttribute(name = "maskpattern")
    protected String maskpattern;
    @XmlAttribute(name = "readonly")
    protected Boolean readonly;
    @XmlAttribute(name = "autoupdate")
    protected Boolean autoupdate;

    /**
     * Gets the value of the hinttext property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getHinttext() {
        return hinttext;
    }

    /**
     * Sets the value of the hinttext property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setHinttext(String value) {
        this.hinttext = value;
    }

    /**
     * Gets the value of the maxsize property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getMaxsize() {
        return maxsize;
    }

    /**
     * Sets the value of the maxsize property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setMaxsize(Integer value) {
        this.maxsize = value;
    }

    /**
     * Gets the value of the fieldtype property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFieldtype() {
        // When fieldtype is absent, "Text" is the default, with a capital T. Comparisons against
        // this value are case sensitive.
        if (fieldtype == null) {
            return "Text";
        } else {
            return fieldtype;
        }
    }

    /**
     * Sets the value of the fieldtype property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setFieldtype(String value) {
        this.fieldtype = value;
    }

    /**
     * Gets the value of the masked property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isMasked() {
        // Unlike readonly and autoupdate, masked returns the raw Boolean with no default. Callers
        // must handle null.
        return masked;
    }

    /**
     * Sets the value of the masked property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setMasked(Boolean value) {
        this.masked = value;
    }

    /**
     * Gets the value of the maskpattern property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMaskpattern() {
        return maskpattern;
    }

    /**
     * Sets the value of the maskpattern property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setMaskpattern(String value) {
        this.maskpattern = value;
    }

    /**
     * Gets the value of the readonly property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isReadonly() {
        // An absent readonly attribute reads as false.
        if (readonly == null) {
            return false;
        } else {
            return readonly;
        }
    }

    /**
     * Sets the value of the readonly property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setReadonly(Boolean value) {
        this.readonly = value;
    }

    /**
     * Gets the value of the autoupdate property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isAutoupdate() {
        // autoupdate is the only flag shown whose default is true. An absent attribute means the
        // value updates unless it is explicitly set to false.
        if (autoupdate == null) {
            return true;
        } else {
            return autoupdate;
        }
    }

    /**
     * Sets the value of the autoupdate property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setAutoupdate(Boolean value) {
        this.autoupdate = value;
    }

}

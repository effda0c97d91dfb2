package com.hp.wcm.wcmservice.euforms.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for textareaType complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="textareaType">
 *   &lt;attribute name="cols" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *   &lt;attribute name="rows" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *   &lt;attribute name="maxsize" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *   &lt;attribute name="wrap" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *   &lt;attribute name="readonly" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *   &lt;attribute name="hinttext" type="{http://www.w3.org/2001/XMLSchema}string" />
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "textareaType", namespace = "http://www.opentext.com/teamsite/formdefinition")
public class TextareaType {

    /**
     * cols, rows and maxsize have no defaults and return null when absent. They bind to int, so
     * values beyond the xs:integer range the schema allows will fail.
     */
    @XmlAttribute(name = "cols")
    protected Integer cols;
    @XmlAttribute(name = "rows")
    protected Integer rows;
    @XmlAttribute(name = "maxsize")
    protected Integer maxsize;
    @XmlAttribute(name = "wrap")
    protected Boolean wrap;
    @XmlAttribute(name = "readonly")
    protected Boolean readonly;
    @XmlAttribute(name = "hinttext")
    protected String hinttext;

    /**
     * Gets the value of the cols property.
     *
     * @return possible object is {@link Integer }
     *
     */
    public Integer getCols() {
        return cols;
    }

    /**
     * Sets the value of the cols property.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setCols(Integer value) {
        this.cols = value;
    }

    /**
     * Gets the value of the rows property.
     *
     * @return possible object is {@link Integer }
     *
     */
    public Integer getRows() {
        return rows;
    }

    /**
     * Sets the value of the rows property.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setRows(Integer value) {
        this.rows = value;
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
     * Gets the value of the wrap property.
     *
     * @return possible object is {@link Boolean }
     *
     */
    public boolean isWrap() {
        // When wrap is absent, it reads as false. Only the getter applies this; the null field is
        // what gets marshalled.
        if (wrap == null) {
            return false;
        } else {
            return wrap;
        }
    }

    /**
     * Sets the value of the wrap property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setWrap(Boolean value) {
        this.wrap = value;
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

}

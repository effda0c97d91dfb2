package com.hp.wcm.wcmservice.analytics.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A key value pair passed to a connector service method inside the client context.
 */
@XmlType(name = "param", propOrder = { "name", "value" })
public class ConnectorParam implements Serializable {

    /**
     * Default serialversion id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Key of the parameter.
     */
    private String name;

    /**
     * Value of the parameter.
     */
    private String value;

    /**
     * no argument constructor, needed by JAXB.
     */
    public ConnectorParam() {

    }

    /**
     * constructor.
     * 
     * @param name
     *            key of the parameter.
     * @param value
     *            value of the parameter.
     */
    public ConnectorParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return the key of the parameter.
     */
    @XmlElement
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the key of the parameter.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the value of the parameter.
     */
    @XmlElement
    public String getValue() {
        return value;
    }

    /**
     * @param value
     *            the value of the parameter.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * returns the pair as "name=value".
     */
    @Override
    public String toString() {
        // Nothing is escaped. A null name or value prints as "null", for example "k=null".
        return name + "=" + value;
    }
}

/**
 * Sets the default XML namespace for this package's JAXB mappings, with local elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://www.opentext.com/teamsite/formdefinition", elementFormDefault = XmlNsForm.QUALIFIED)
package com.hp.wcm.wcmservice.euforms.model;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

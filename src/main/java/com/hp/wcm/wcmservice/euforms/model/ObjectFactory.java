package com.hp.wcm.wcmservice.euforms.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.hp.wcm.wcmservice.euforms.model package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.hp.wcm.wcmservice.euforms.model
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link PicklistType }
     * 
     */
    public PicklistType createPicklistType() {
        // Every factory method returns a new empty instance. List fields start as null and are
        // created on first access through their getters.
        return new PicklistType();
    }

    /**
     * Create an instance of {@link Ruleset }
     * 
     */
    public Ruleset createRuleset() {
        // Ruleset is the only class shown with @XmlRootElement, so it is the entry point for
        // unmarshalling a whole form definition document.
        return new Ruleset();
    }

    /**
     * Create an instance of {@link RootcontainerType }
     * 
     */
    public RootcontainerType createRootcontainerType() {
        return new RootcontainerType();
    }

    /**
     * Create an instance of {@link ItemType }
     * 
     */
    public ItemType createItemType() {
        return new ItemType();
    }

    /**
     * Create an instance of {@link NumberType }
     * 
     */
    public NumberType createNumberType() {
        return new NumberType();
    }

    /**
     * Create an instance of {@link NameValueType }
     * 
     */
    public NameValueType createNameValueType() {
        return new NameValueType();
    }

    /**
     * Create an instance of {@link ContainerType }
     * 
     */
    public ContainerType createContainerType() {
        return new ContainerType();
    }

    /**
     * Create an instance of {@link TextType }
     * 
     */
    public TextType createTextType() {
        return new TextType();
    }

    /**
     * Create an instance of {@link TextareaType }
     * 
     */
    public TextareaType createTextareaType() {
        return new TextareaType();
    }

    /**
     * Create an instance of {@link ListType }
     * 
     */
    public ListType createListType() {
        return new ListType();
    }

    /**
     * Create an instance of {@link ButtonAttributes }
     * 
     */
    public ButtonAttributes createButtonAttributes() {
        return new ButtonAttributes();
    }

    /**
     * Create an instance of {@link BaseType }
     * 
     */
    public BaseType createBaseType() {
        // BaseType and CustomType are listed here so the JAXB context knows about them, even
        // though nothing in the other model classes shown refers to them.
        return new BaseType();
    }

    /**
     * Create an instance of {@link OptionType }
     * 
     */
    public OptionType createOptionType() {
        return new OptionType();
    }

    /**
     * Create an instance of {@link CustomType }
     * 
     */
    public CustomType createCustomType() {
        return new CustomType();
    }

    /**
     * Create an instance of {@link ButtonType }
     * 
     */
    public ButtonType createButtonType() {
        return new ButtonType();
    }

    /**
     * Create an instance of {@link FileuploadType }
     * 
     */
    public FileuploadType createFileuploadType() {
        return new FileuploadType();
    }

    /**
     * Create an instance of {@link DatepickerType }
     * 
     */
    public DatepickerType createDatepickerType() {
        return new DatepickerType();
    }

    /**
     * Create an instance of {@link RadioType }
     * 
     */
    public RadioType createRadioType() {
        return new RadioType();
    }

    /**
     * Create an instance of {@link HiddenType }
     * 
     */
    public HiddenType createHiddenType() {
        return new HiddenType();
    }

    /**
     * Create an instance of {@link PicklistType.Options }
     * 
     */
    public PicklistType.Options createPicklistTypeOptions() {
        // The options element of picklistType is an anonymous complex type, so it binds to the
        // nested static class and needs its own factory method.
        return new PicklistType.Options();
    }

}

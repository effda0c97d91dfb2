/*
 * Turns CSV rows into Lead beans and Lead lists back into CSV text, matching column names to Lead
 * bean properties by their upper-cased names. A caller first reads the header with captureHeader,
 * may then check it with areCSVFieldsValid and hasRequiredFields, and then calls parse, which
 * turns each remaining row into a Lead through processLine. Each cell is turned into its
 * property's type by a PropertyEditor, and the editors found by type are cached in editorMap. On
 * export, writeAll writes the upper-cased exportProperties as the header, so its output uses the
 * same column names the import looks for.
 */
package com.hp.wcm.wcmservice.csv;

import com.melvaza.livesite.campaign.Lead;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CSVLeadConversionUtils {

	private static final Log LOGGER = LogFactory.getLog(CSVLeadConversionUtils.class);
	/**
	 * Keys are bean property names upper-cased and trimmed, e.g. "firstName" becomes "FIRSTNAME".
	 * The field stays null if loading fails in the constructor, and findDescriptor then loads it
	 * on demand.
	 */
	protected Map<String,PropertyDescriptor> leadPropertiesMap = null;
	private Map<Class<?>, PropertyEditor> editorMap = null;
	private String[] exportProperties = new String[]{  
			"firstName",
			"lastName",
			"email",
			"twitterHandle",
			"dateOfBirth",
			"customField1",
			"customField2"
			};
	protected String[] header;

	public CSVLeadConversionUtils() {

		try {
			leadPropertiesMap = loadDescriptorMap();
		} catch (IntrospectionException e) {
			// A failed load is only logged at debug level, so the lookup is tried again on the
			// first findDescriptor call.
			LOGGER.debug(e.getStackTrace());
		}

		try {
			//Register the JBoss property editors for String, Date and Boolean
			PropertyEditorManager.registerEditor(String.class, Class.forName("org.jboss.util.propertyeditor.StringEditor"));
			PropertyEditorManager.registerEditor(Date.class, Class.forName("org.jboss.util.propertyeditor.DateEditor"));
			PropertyEditorManager.registerEditor(Boolean.class, Class.forName("org.jboss.util.propertyeditor.BooleanEditor"));
		} catch (Exception e) {
			LOGGER.error("Failed to register property editor."+e.getMessage());
		} 
	}

	/**
	 * Must run before findDescriptor, processLine or parse, since they all map columns through
	 * header; it consumes the first row of the reader.
	 */
	public void captureHeader(CSVReader reader) throws IOException
	{
		header = reader.readNext();
		for(int i=0;i<header.length;i++){
			header[i] = header[i].trim();
		}
	}

	public PropertyDescriptor findDescriptor(int col) throws IntrospectionException {
		// A column past the end of the header, or with a blank name, yields null, and processLine
		// then skips that cell.
		String columnName = (null != header && col < header.length) ? header[col] : null;
		return (null != columnName && columnName.trim().length() > 0) ? findDescriptor(columnName) : null;
	}

	protected PropertyDescriptor findDescriptor(String name) throws IntrospectionException{
		if (null == leadPropertiesMap){
			leadPropertiesMap = loadDescriptorMap();
		}
		return leadPropertiesMap.get(name.toUpperCase().trim());
	}

	protected Map<String,PropertyDescriptor> loadDescriptorMap() throws IntrospectionException {
		Map<String,PropertyDescriptor> map = new HashMap<String,PropertyDescriptor>();
		Lead lead = new Lead();
		PropertyDescriptor[] descriptors = PropertyUtils.getPropertyDescriptors(lead);
		for(PropertyDescriptor descriptor : descriptors) {
			map.put(descriptor.getName().toUpperCase().trim(), descriptor);
		}
		return map;
	}

	/**
	 * Each trimmed header name is looked up unchanged, and the keys are upper-cased, so a header
	 * passes only if it is already written in upper case, such as "EMAIL".
	 */
	public boolean areCSVFieldsValid() {
		for(int i=0; i < header.length; i++) {
			if( !leadPropertiesMap.containsKey( header[i].trim() ) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Needs the exact upper-case names EMAIL, FIRSTNAME, LASTNAME and DATEOFBIRTH; the loop stops
	 * early once all four have been seen.
	 */
	public boolean hasRequiredFields()
	{
		boolean hasEmail = false;
		boolean hasFN = false;
		boolean hasLN = false;
		boolean hasDOB = false;

		for(int i=0; i < header.length; i++) {
			if("EMAIL".equals(header[i])) {
				hasEmail = true;
			}
			else if("FIRSTNAME".equals(header[i])) {
				hasFN = true;
			}
			else if("LASTNAME".equals(header[i])) {
				hasLN = true;
			}
			else if("DATEOFBIRTH".equals(header[i])) {
				hasDOB = true;
			}
			if (hasEmail && hasFN && hasLN && hasDOB)
				break;
		}

		if(hasEmail && hasFN && hasLN && hasDOB)
			return true;
		else
			return false;

	}

	public List<Lead> parse(CSVReader csv) {
		try {

			List<Lead> list = new ArrayList<Lead>();
			HashSet<String> emailSet = new HashSet<String>();
			String[] line;
			//Set the creationDate to today and resolve duplicate emails by retaining the last one in the list
			while (null != (line = csv.readNext())) {
				Lead obj = processLine(line);
				obj.setCreationDate(new Date());
				String email = obj.getEmail();
				// The set is case-sensitive but the search below ignores case. For rows a@x, b@x,
				// a@x, the first a@x is removed and the list ends as b@x then the later a@x.
				if(!emailSet.add(email)){
					int i = 0;
					for(i = 0; i < list.size(); i++){
						String emailToCheck = list.get(i).getEmail();
						if(email.equalsIgnoreCase(emailToCheck))
							break;
					}
					if (i < list.size())
						list.remove(i);
				}
				list.add(obj);
			}

			return list;
		} catch (Exception e) {
			// Any failure in any row, including a bad value or a failed reflection call, aborts
			// the whole parse with no partial list.
			throw new RuntimeException("Error parsing CSV!", e);
		}
	}

	protected Lead processLine(String line[]) throws IllegalAccessException, InvocationTargetException, InstantiationException, IntrospectionException{
		//Run through each element of the string array and convert to the appropriate property value and persist
		Lead lead = new Lead();

		for(int col=0; col < line.length; col++)
		{
			PropertyDescriptor prop = findDescriptor(col);
			if (null != prop)
			{
				String s = line[col];
				// Values for String properties are kept exactly as written, while all other types
				// are trimmed before conversion.
				String value = trimmableProperty(prop) ? s.trim() : s;
				//convert the string to the appropriate object type and invoke the writer 
				Object obj = null;
				if("java.util.Date".equals(prop.getPropertyType().getName())){
					java.util.Date date = null;
					if(!StringUtils.isBlank(value))
						date = new java.util.Date(value);

					obj = date;
				} else 
					obj = convertValue( value, prop );
				// If no editor exists for the type, the raw String is passed, and invoke throws
				// when the setter expects another type.
				prop.getWriteMethod().invoke(lead,obj);
			}
		}

		//Set the active status to true regardless how it appears in the feed
		lead.setActive(true);

		return lead;
	}

	private boolean trimmableProperty(PropertyDescriptor prop) {
		return !prop.getPropertyType().getName().contains("String");
	}

	protected Object convertValue( String value, PropertyDescriptor prop ) throws InstantiationException, IllegalAccessException{
		// An editor class named on the descriptor is created fresh for each call. Otherwise a
		// cached editor per type is shared, so setAsText and getValue must be called one right
		// after the other, as done here.
		PropertyEditor editor = getPropertyEditor( prop );
		Object obj = value;
		if (null != editor)
		{
			editor.setAsText(value);
			obj = editor.getValue();      
		}
		return obj;
	}

	protected PropertyEditor getPropertyEditor(PropertyDescriptor desc) throws InstantiationException, IllegalAccessException {
		Class<?> cls = desc.getPropertyEditorClass();
		if (null != cls){
			return (PropertyEditor)cls.newInstance();
		}
		return getPropertyEditorValue(desc.getPropertyType());
	}

	private  PropertyEditor getPropertyEditorValue(Class<?> cls) {
		if (editorMap == null) {
			editorMap = new HashMap<Class<?>, PropertyEditor>();
		}
		PropertyEditor editor = editorMap.get(cls);
		if (editor == null) {
			editor = PropertyEditorManager.findEditor(cls);
			if (editor != null) {
				editorMap.put(cls, editor);
			}
		}
		return editor;
	}


	/*
	 * Write the header and all the leads as CSV
	 * @param out the CSVWriter
	 * @param leads the list of leads to write
	 * @return the written CSV text
	 */
	public String writeAll(CSVWriter out, List<Lead> leads) throws IntrospectionException, IllegalAccessException, InvocationTargetException{
		StringBuilder sb1 = new StringBuilder();
		int propertyCount = exportProperties.length;
		List<String[]> leadLines = new ArrayList<String[]>();

		writeHeader(out, sb1);

		if(leads != null) {
			// Descriptors are looked up on a blank Lead, because only the class matters, and the
			// values are then read from each real lead.
			Lead temp = new Lead();
			int idx = 0;
			for( Lead lead : leads )
			{
				String[] values = new String[propertyCount];
				for(int col=0; col < propertyCount; col++)
				{
					PropertyDescriptor prop = null;
					try {
						// If a property is missing, its cell stays null rather than "", and the
						// writer receives that null.
						prop = PropertyUtils.getPropertyDescriptor(temp, exportProperties[col]);
					} catch (NoSuchMethodException e) {
						LOGGER.error("Method not found");
					}
					if (null!= prop){
						if (null!= prop.getReadMethod()){
							Object obj = prop.getReadMethod().invoke(lead);
							if(obj instanceof Date){
								// Dates are written as MM/dd/yyyy, e.g. 03/07/1990.
								DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
								values[col] = (obj == null) ? "" : formatter.format(obj);
							}
							else
								values[col] = (obj == null) ? "" : obj.toString();
						}
					}
				}
				leadLines.add(idx,values);
				idx++;
			}
			// When leads is null, only the header is written to sb1.
			out.writeAll(leadLines,  sb1);
		}

		return sb1.toString();
	}

	public void writeHeader(CSVWriter out, StringBuilder sb1)
	{
		String[] csvHeader = new String[exportProperties.length];
		for (int i=0; i<exportProperties.length; i++){
			// Upper-casing gives, e.g., "dateOfBirth" → "DATEOFBIRTH", which matches the names
			// that hasRequiredFields and the lookup map expect.
			csvHeader[i] = exportProperties[i].toUpperCase();
		}
		out.writeHeader(csvHeader, sb1);
	}
}

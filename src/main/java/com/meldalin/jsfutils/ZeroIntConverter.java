/*
 * Converts between form text and Integer, treating blank input and zero alike. Null or
 * whitespace-only text becomes 0, and a zero Integer or Double renders as an empty string.
 */
package com.meldalin.jsfutils;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

@FacesConverter("zeroint")
public class ZeroIntConverter implements Converter {
	
	@Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
		if (value==null) {
			return new Integer(0);
		}
		if (value.trim().length()==0) {
			return new Integer(0);
		}
		try {
			// Decimals such as "1.5" and values beyond the int range fail parsing and surface as a
			// ConverterException.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new ConverterException(e);
		}
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		if (value == null) {
			return "";
		} else if (value instanceof Double) {
			Double d = (Double) value;
			if (d.doubleValue()==0) {
				return "";
			}
		} else if (value instanceof Integer) {
			Integer i = (Integer) value;
			if (i.intValue() == 0) {
				return "";
			}
		}
		// Nonzero values and other types, including a Long zero, use toString.
		return value.toString();
	}
}

/*
 * Converts between form text and Double, treating blank input and zero as the same. Null or
 * whitespace-only text becomes 0.0, and a zero Double or Integer renders as an empty string.
 */
package com.meldalin.jsfutils;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

@FacesConverter("zerodouble")
public class ZeroDoubleConverter implements Converter {
	
	@Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
		if (value==null) {
			return new Double(0);
		}
		if (value.trim().length()==0) {
			return new Double(0);
		}
		try {
			// The text is trimmed first, so " 2.5 " gives 2.5, while text like "abc" becomes a
			// ConverterException.
			return Double.parseDouble(value.trim());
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
			// Negative zero also equals 0 and renders empty.
			if (d.doubleValue()==0) {
				return "";
			}
		} else if (value instanceof Integer) {
			Integer i = (Integer) value;
			if (i.intValue() == 0) {
				return "";
			}
		}
		return value.toString();
	}
}

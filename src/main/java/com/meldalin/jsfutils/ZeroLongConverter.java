/*
 * Converts between form text and Long, treating blank input and zero alike. Null or
 * whitespace-only text becomes 0L, and a zero Long, Integer or Double renders as an empty string.
 */
package com.meldalin.jsfutils;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

@FacesConverter(ZeroLongConverter.CONVERTER_ID)
public class ZeroLongConverter implements Converter {
	/**
	 * Public so code can look up or attach this converter by id without repeating the string.
	 */
	public static final String CONVERTER_ID = "zerolong";
	
	@Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
		if (value==null) {
			return new Long(0);
		}
		if (value.trim().length()==0) {
			return new Long(0);
		}
		try {
			// Values past the int range such as "9999999999" are accepted; decimals still fail as
			// a ConverterException.
			return Long.parseLong(value.trim());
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
		} else if (value instanceof Long) {
			Long i = (Long) value;
			if (i.longValue() == 0) {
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

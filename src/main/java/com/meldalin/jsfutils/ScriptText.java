/*
 * Renders a UIOutput as an HTML script element whose body is the component's value. encodeBegin
 * opens the element and encodeEnd writes the body and closes it, so the two must run in that
 * order.
 */
package com.meldalin.jsfutils;

import java.io.IOException;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@FacesComponent(namespace = "http://com.meldalin.flexims/webui", tagName = "scriptText", createTag = true, value = ScriptText.COMPONENT_TYPE)
public class ScriptText extends UIOutput {

	public static final String COMPONENT_TYPE = "com.meldalin.flexims.webui.ScriptText";

	// - rendering -------------------------------------------------------------

	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		ResponseWriter w = context.getResponseWriter();
		w.startElement("script", this);
		w.writeAttribute("type", "text/javascript", null);
	}

	@Override
	public void encodeEnd(FacesContext context) throws IOException {
		ResponseWriter w = context.getResponseWriter();
		// The element stays open between the two calls; "value" names the property the text came
		// from.
		w.writeText(getValue(), "value");
		w.endElement("script");
	}

}

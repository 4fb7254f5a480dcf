/*
 * Static helpers for building JSF views. They create panels and resource components, edit
 * styleClass attributes, build EL expressions and detect partial requests from the Faces-Request
 * header. They also hand out per-view ids, find the nearest in-view component on the EL stack and
 * parse yes/no style strings. Most read FacesContext.getCurrentInstance(), so they need an active
 * request on the calling thread.
 */
package com.meldalin.jsfutils;

import java.util.Map;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.UIViewRoot;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.context.FacesContext;

public class Utils {

	public static HtmlPanelGroup createPanel() {
		HtmlPanelGroup panel = new HtmlPanelGroup();
		// Block layout makes the standard renderer emit a div instead of a span.
		panel.setLayout("block");
		return panel;
	}

	public static void addClass(UIComponent comp, String sc) {
		Object styleClass = comp.getAttributes().get("styleClass");
		if (styleClass != null) {
			// Appends after one space without checking for duplicates: "btn" plus "wide" gives
			// "btn wide", and adding "btn" again gives "btn wide btn".
			comp.getAttributes().put("styleClass", styleClass.toString() + " " + sc);
		} else {
			comp.getAttributes().put("styleClass", sc);
		}
	}
	
	public static boolean hasClass(UIComponent component, String sc){
		Object styleClass = component.getAttributes().get("styleClass");
		if(styleClass==null){
			return false;
		}else{
			// Splitting on runs of whitespace tolerates extra spaces, and tokens must equal sc
			// exactly, so "btn" does not match "btn-primary".
			String[] classes = styleClass.toString().split("\\s+");
			for(String c : classes){
				if(c.equals(sc)){
					return true;
				}
			}
			return false;
		}
	}

	public static ValueExpression createValueExpression(String exp) {
		FacesContext fc = FacesContext.getCurrentInstance();
		return fc.getApplication().getExpressionFactory()
				.createValueExpression(fc.getELContext(), exp, Object.class);
	}

	public static MethodExpression createActionExpression(String exp) {
		FacesContext fc = FacesContext.getCurrentInstance();
		return fc.getApplication().getExpressionFactory()
				.createMethodExpression(fc.getELContext(), exp, String.class, new Class[0]);
	}	
	
	public static UIComponent createScriptComponent(String library, String name, String target){
		FacesContext fc = FacesContext.getCurrentInstance();
		// The renderer type picks the standard script resource renderer. Library and name locate
		// the resource, and target says where it is relocated, such as the head.
		UIComponent component = fc.getApplication().createComponent(fc,
			    UIOutput.COMPONENT_TYPE,
			    "javax.faces.resource.Script");
		component.getAttributes().put("library", library);
		component.getAttributes().put("name", name);
		component.getAttributes().put("target", target);
		return component;
	}

	public static UIComponent createStyleComponent(String library, String name, String target){
		FacesContext fc = FacesContext.getCurrentInstance();
		UIComponent component = fc.getApplication().createComponent(fc,
			    UIOutput.COMPONENT_TYPE,
			    "javax.faces.resource.Stylesheet");
		component.getAttributes().put("library", library);
		component.getAttributes().put("name", name);
		component.getAttributes().put("target", target);
		return component;
	}	
	
	public static MethodExpressionListener createListener(String methodExp) {
		return new MethodExpressionListener(methodExp);
	}
	
	public static boolean isAjaxRequest() {
		// Putting the constant first in equals yields false when the header is absent.
		return "partial/ajax".equals(FacesContext.getCurrentInstance().getExternalContext().getRequestHeaderMap()
				.get("Faces-Request"));
	}

	public static boolean isPartialRequest() {
		if (isAjaxRequest()) {
			return true;
		} else {
			// A "partial/process" header also counts as partial, in addition to Ajax.
			return "partial/process".equals(FacesContext.getCurrentInstance().getExternalContext().getRequestHeaderMap()
					.get("Faces-Request"));
		}
	}

	/**
	 * This value is both the view-map key for the counter and the id prefix, so changing it
	 * restarts numbering under the new name.
	 */
	public static String IDPREFIX = "fims";
	
	public static String createUniqueId(){
		UIViewRoot root = FacesContext.getCurrentInstance().getViewRoot();
		Map<String, Object> viewMap = root.getViewMap(true);
		
		// The counter lives in the view map, which getViewMap(true) creates on demand, so
		// numbering is per view. The first call stores 1 and returns "fims_1"; the next reads 1,
		// stores 2 and returns "fims_2".
		if(viewMap.containsKey(IDPREFIX)){
			int i = (Integer) viewMap.get(IDPREFIX);
			viewMap.put(IDPREFIX,  ++i);
			return IDPREFIX+"_"+i;
		}else{
			int i = 1;
			viewMap.put(IDPREFIX, i);
			return IDPREFIX+"_"+i;			
		}
	 }

	/**
	 * Finds the component in the view (the facelet, not the logical tree).
	 * Returns the given component if it is in the view, otherwise searches
	 * the components on the EL stack.
	 * 
	 * @param component
	 * @param fc
	 * @return the component that is in the view, or null if none is found
	 */
	public static UIComponent getInViewComponent(UIComponent component, FacesContext fc) {        
	    if (component != null && component.isInView()) {
	    	return component;
	    }
	    return getInViewComponent(fc);	    	           
    }

	/**
	 * Walks the EL component stack, starting at the current component,
	 * until a component that is in the view is found.
	 * 
	 * @param fc
	 * @return the component that is in the view, or null if none is found
	 */
	private static UIComponent getInViewComponent(FacesContext fc) {
		// Recursive walk: each level checks the component on top of the EL stack, pops it,
		// recurses, then pushes it back.
		UIComponent component = UIComponent.getCurrentComponent(fc);
	    if (component == null) {
	    	return null;
	    }
	    
	    if (component.isInView()) {
	   	 	return component;
	    }

	    // Temporarily pop the current component so the next one on the stack is examined
        component.popComponentFromEL(fc);
        
        UIComponent inViewComp = null;
        
        try {
            inViewComp = getInViewComponent(fc);
        }
        finally {
            // This runs even if the recursion throws, so each popped component is pushed back in
            // reverse order and the EL stack is left as found.
            component.pushComponentToEL(fc, component);
        }
        
        return inViewComp;
		
	}
	
	
	public static boolean stringToBoolean(String v, boolean strict) {
		if (v == null) {
			return false;
		}
		
		// Upper-casing makes matching case-insensitive, so "on" and "Checked" both count as true.
		v = v.toUpperCase();
		if(v.equals("YES") || v.equals("Y") || v.equals("1") 
				||v.equals("TRUE") || v.equals("T")
				|| v.equals("ON") || v.equals("CHECKED") || v.equals("CHECK") || v.equals("SELECTED") || v.equals("SELECT")) {
			return true;
		} else if(v.equals("NO") || v.equals("N") || v.equals("0") 
				||v.equals("FALSE") || v.equals("F")
				|| v.equals("OFF") || v.equals("UNCHECKED") || v.equals("UNCHECK") || v.equals("UNSELECTED") || v.equals("UNSELECT")) {
			return false;
		} else {
			// Unrecognized text such as "maybe" throws only when strict. Null returns false even
			// in strict mode.
			if (strict) {
				throw new RuntimeException("String is not a boolean value");
			} else {
				return false;
			}
		}
	}
}

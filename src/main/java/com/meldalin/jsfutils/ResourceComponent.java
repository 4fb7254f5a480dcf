/*
 * Does its work in onComponentPopulated, after Facelets has added the tag's own children. Library,
 * name and lowercase are read; any of them bound by an expression is evaluated once and replaced
 * by the plain value. The facelet resource at "library/name" is then built through FaceletUtils
 * and appended as the last child.
 */
package com.meldalin.jsfutils;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.view.facelets.FaceletContext;

//根据属性library和name（可选lowercase转为小写）加载对应的facelet资源，
//并把生成的组件加为本组件的子节点

@FacesComponent(value = ResourceComponent.COMPONENT_TYPE, createTag = false)
public class ResourceComponent extends HtmlPanelGroup implements ExtendedComponent {

    /**
     * Registered under this type with createTag false, so no tag is declared automatically for it.
     */
    final public static String COMPONENT_TYPE = "com.meldalin.jsfutils.resComp";
    final public static String LIBRARY_KEY = "library";
    final public static String NAME_KEY = "name";
    final public static String CASE_KEY = "lowercase";

    @Override
    public void onComponentCreated(FaceletContext ctx, UIComponent parent) {   
    }

    @Override
    public void onComponentPopulated(FaceletContext ctx, UIComponent parent) {
         // getAttributes evaluates a bound expression; removing the expression and storing the
         // result freezes the value seen at build time for later reads.
         String lib = (String) getAttributes().get(LIBRARY_KEY);
         if (getValueExpression(LIBRARY_KEY) != null) {
             setValueExpression(LIBRARY_KEY, null);
             getAttributes().put(LIBRARY_KEY, lib);
         }

         String name = (String) getAttributes().get(NAME_KEY);
         if (getValueExpression(NAME_KEY) != null) {
             setValueExpression(NAME_KEY, null);
             getAttributes().put(NAME_KEY, name);
         }

         // The attribute must be a String or the cast throws; absent means false.
         String lowercasestr = (String) getAttributes().get(CASE_KEY);
         boolean lowercase = false;
         if (lowercasestr != null) {
             lowercase = Utils.stringToBoolean(lowercasestr, false);
         }

         if (getValueExpression(CASE_KEY) != null) {
             setValueExpression(CASE_KEY, null);
             // Stored back as "true" or "false".
             getAttributes().put(CASE_KEY, String.valueOf(lowercase));
         }
         
        // Example: library="Comps", name="Box.xhtml", lowercase="true" gives the resource
        // "comps/box.xhtml". lib and name must be non-null when lowercasing.
        if (lowercase) {
            lib  = lib.toLowerCase();
            name = name.toLowerCase();
        }
        
        UIComponent comp = FaceletUtils.resouceToComponent(lib + '/' + name);
        // Added after any children Facelets already populated.
        this.getChildren().add(comp);
    
    }

}

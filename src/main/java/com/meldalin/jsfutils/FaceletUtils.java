/*
 * Builds JSF component subtrees at runtime from Facelets sources. One route compiles a library
 * resource. Another asks FaceletFactory.createComponent for a composite component. A third writes
 * a temporary XHTML file, either a composite with facet includes or a ui:composition with template
 * definitions, compiles it, applies it to a scratch UIForm or UIPanel, and deletes the file.
 * Include paths are written relative to the temporary file by fileToFile. Every public method
 * needs a current FacesContext.
 */
package com.meldalin.jsfutils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.faces.FactoryFinder;
import javax.faces.application.Application;
import javax.faces.application.Resource;
import javax.faces.application.ResourceHandler;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.Facelet;
import javax.faces.view.facelets.FaceletFactory;
import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class FaceletUtils {
    
    /**
     * Splits at the first slash: "lib/sub/page.xhtml" gives ["lib", "sub/page.xhtml"]. The input
     * must contain a slash, or substring(0, -1) throws.
     */
    private static String[] dissectResource(String resource) {
        int i = resource.indexOf('/');
        String[] libandname = new String[2];
        libandname[0] = resource.substring(0, i);
        libandname[1] = resource.substring(i + 1);
        return libandname;
    }
    
    public static UIComponent resouceToComponent(String resource) {
        return faceletToComponent(resourceToFacelet(resource));
    }
    
    /**
     * createResource takes the name first and the library second; an IOException from compiling is
     * rethrown unchecked.
     */
    private static Facelet resourceToFacelet(String resource) {
        FacesContext fctx = FacesContext.getCurrentInstance();
        Application app = fctx.getApplication();
        FaceletFactory faceletFactory = (FaceletFactory) FactoryFinder.getFactory(FactoryFinder.FACELET_FACTORY);
        ResourceHandler rh = app.getResourceHandler();
    
        
        String[] libAndName = dissectResource(resource);
        
        Resource res = rh.createResource(libAndName[1], libAndName[0]);    
        try {
            return faceletFactory.getFacelet(res.getURL());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The facelet is applied into a throwaway UIPanel and its first top-level child is detached
     * and returned. The facelet must yield at least one component, or remove(0) throws; other
     * top-level children are dropped with the panel.
     */
    private static UIComponent faceletToComponent(Facelet f) {
        FacesContext fctx = FacesContext.getCurrentInstance();
        Application app = fctx.getApplication();
        UIPanel panel = (UIPanel) app.createComponent(UIPanel.COMPONENT_TYPE);
        try {
            f.apply(fctx, panel);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return panel.getChildren().remove(0);
    }
   
    // 返回tofile相对于fromfile的相对路径名
    
    private static String fileToFile(String fromfile, String tofile) {
        
        // One leading separator is stripped from each path so split does not yield an empty first
        // element.
        if (tofile.startsWith(File.separator)) {
            tofile = tofile.substring(1);
        }
       
        if (fromfile.startsWith(File.separator)) {
            fromfile = fromfile.substring(1);
        }
        
        // The separator is quoted because on Windows the backslash is a regex metacharacter.
        String []froms = fromfile.split(Pattern.quote(File.separator));
        String []tos = tofile.split(Pattern.quote(File.separator));
        List<String> fs = new LinkedList<String>();
        
        int i = 0;
        // Only directory parts are compared, stopping at the first difference; i ends as the
        // number of shared leading directories.
        for (i = 0; i < froms.length - 1; i++) { // 最后一个元素是文件名
            if (!froms[i].equals(tos[i])) {
                break;
            }
        }
        
        // Example: from "/a/b/t.xhtml" to "/a/c/x.xhtml" stops at i = 1, adds one "..", then "c"
        // and "x.xhtml", giving "../c/x.xhtml". From "/a/t.xhtml" to "/a/x.xhtml" gives
        // "./x.xhtml".
        if (i == froms.length - 1) {
            fs.add(".");
        } else {
            for (int j = i; j < froms.length - 1; j++) {
                fs.add("..");
            }
        }     
        
        for (int j = i; j < tos.length; j++) {
            fs.add(tos[j]);
        }
        
        // Always joined with "/", whatever the platform separator.
        return StringUtils.join(fs, "/");
    }

 
    /**
     * No temporary file is involved; a null attrs map becomes an empty one, and the library is
     * appended to the composite namespace URI.
     */
    public static UIComponent constructCompositeObject(String library, String name, Map<String, Object> attrs) {
        FaceletFactory faceletFactory = (FaceletFactory) FactoryFinder.getFactory(FactoryFinder.FACELET_FACTORY);
        if (attrs == null) {
            attrs = Collections.emptyMap();
        }
        return faceletFactory.createComponent("http://java.sun.com/jsf/composite/" + library, name, attrs);
    }

    // facets为成对的facet名称和文件路径，写入一个临时facelet文件后构造composite组件
    
    public static UIComponent applyFacetFileToCompositeComponent(String library, String name, Map<String, Object> attrs, Object... facets) {
        UIComponent result = null;
        FaceletFactory faceletFactory = (FaceletFactory) FactoryFinder.getFactory(FactoryFinder.FACELET_FACTORY);

        FacesContext context = FacesContext.getCurrentInstance();
        Application app = context.getApplication();
        // The generated unique id is written as the composite's id so the component can be found
        // after the facelet is applied.
        String tempId = context.getViewRoot().createUniqueId(context, name);
        File tempFile = createTempFile(context);
        
        try {          
            String content = getCompositeComponentString(library, name, attrs, context, tempFile, tempId, facets);
            // Written as UTF-8 to match the encoding in the generated XML declaration.
            FileUtils.write(tempFile, content, "UTF-8");
            URL furl = tempFile.toURI().toURL();
            Facelet f = faceletFactory.getFacelet(furl);
            // Scratch container for applying the facelet; prependId false keeps the form's id out
            // of its children's client ids.
            UIForm form = (UIForm) app.createComponent(UIForm.COMPONENT_TYPE);
            form.setPrependId(false);
            form.setId(Utils.createUniqueId());

            f.apply(context, form); // 把facelet装配成ui组件树
            // The composite is a direct child carrying tempId; clearing the children afterwards
            // removes it from the scratch form.
            result = form.findComponent(tempId); // 新加的component根部就是这个id
            form.getChildren().clear();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // The file is deleted whether or not building succeeded; the delete result is not
            // checked.
            tempFile.delete();
        }
        return result;
    }

    // facets中的Object一定是要是UIComponent    
    public static UIComponent applyFacetObjectToCompositeComponent(String library, String name, Map<String, Object> attrs, Map<String, UIComponent> facets) {
        FaceletFactory faceletFactory = (FaceletFactory) FactoryFinder.getFactory(FactoryFinder.FACELET_FACTORY);
        if (attrs == null) {
            attrs = Collections.emptyMap();
        }

        // Same creation as constructCompositeObject, then the given components are placed into the
        // facet map; a null or empty facets map is skipped.
        UIComponent result = faceletFactory.createComponent("http://java.sun.com/jsf/composite/" + library, name, attrs);
        if (facets != null && !facets.isEmpty()) {
            result.getFacets().putAll(facets);
        }
        return result;
    }
        
    /**
     * Each attrs value has toString called on it, so it must be non-null, and is written between
     * double quotes as-is. The id attribute is appended after them.
     */
    private static String getCompositeComponentString(String library, String name, Map<String, Object> attrs, FacesContext context, File tempFile, String tempId, Object... facets) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version='1.0' encoding='UTF-8' ?>");
        sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
        sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\"\n");
        sb.append(" xmlns:f=\"http://java.sun.com/jsf/core\"\n");
        sb.append(" xmlns:ui=\"http://java.sun.com/jsf/facelets\"\n");
        sb.append("      xmlns:comp=\"http://java.sun.com/jsf/composite/");
        sb.append(library).append("\">\n");
        sb.append("  <comp:").append(name).append(" ");

        // 添加属性

        if (attrs != null && !attrs.isEmpty()) {
            for (Map.Entry<String, Object> attr : attrs.entrySet()) {
                sb.append(attr.getKey()).append("=\"").append(attr.getValue().toString()).append("\" ");
            }
        }
        sb.append(" id=\"").append(tempId).append("\" >\n");
        
        // facets is read in name, path pairs, since i is advanced once inside the body and once by
        // the loop, so its length must be even. For ("header", "/inc/h.xhtml"), an f:facet named
        // header includes that page.
        for (int i = 0; i < facets.length; i++) {
            sb.append("<f:facet name=\"").append(facets[i++].toString()).append("\" >\n");
            sb.append("<ui:include src=\"");
            // getRealPath turns the web path into a filesystem path so fileToFile can compare it
            // with the temporary file's absolute path.
            sb.append(fileToFile(tempFile.getAbsolutePath(), context.getExternalContext().getRealPath(facets[i].toString()))).append("\" />\n");
            sb.append("</f:facet>\n");
        }
        
        sb.append("</comp:").append(name).append(">");
       
        sb.append("</html>");
        return sb.toString();
    }
    
    private static File createTempFile(FacesContext context) {
        // Uses the servlet container's temp directory from the application map; if that entry is
        // null, File.createTempFile falls back to the default temp directory.
        File tmpDir = (File) context.getExternalContext().getApplicationMap().get(ServletContext.TEMPDIR);
        try {
            return File.createTempFile("faceletutils", ".xhtml", tmpDir);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * definitions are name, path pairs, as with facets. Unlike the composite helpers, the whole
     * scratch panel is returned with everything the composition produced.
     */
    public static UIComponent instantiateTemplate(String template, Object... definitions) {
        
        FacesContext ctx = FacesContext.getCurrentInstance();
        FaceletFactory faceletFactory = (FaceletFactory) FactoryFinder.getFactory(FactoryFinder.FACELET_FACTORY);

        UIPanel panel = (UIPanel) ctx.getApplication().createComponent(UIPanel.COMPONENT_TYPE);
        
        File tempFile = createTempFile(ctx);
        try {
            String content = getTemplateComponentString(template, ctx, tempFile, definitions);
            FileUtils.write(tempFile, content, "UTF-8");
            URL furl = tempFile.toURI().toURL();
            Facelet f = faceletFactory.getFacelet(furl);
            f.apply(ctx, panel);
            return panel;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            tempFile.delete();
        }
    }

    private static String getTemplateComponentString(String template, FacesContext context, File tempFile, Object... definitions) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version='1.0' encoding='UTF-8' ?>");
        sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
        sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\"\n");
        sb.append(" xmlns:f=\"http://java.sun.com/jsf/core\"\n");
        sb.append(" xmlns:ui=\"http://java.sun.com/jsf/facelets\">\n");
        sb.append("  <ui:composition template=\"");
        // The template path is made relative to the temporary file, like every include.
        sb.append(fileToFile(tempFile.getAbsolutePath(), context.getExternalContext().getRealPath(template))).append("\">");

        // Each pair becomes a ui:define whose body includes the given page; an odd-length array
        // throws on its last name.
        for (int i = 0; i < definitions.length; i++) {
            sb.append("<ui:define name=\"").append(definitions[i++].toString()).append("\" >\n");
            sb.append("<ui:include src=\"");
            sb.append(fileToFile(tempFile.getAbsolutePath(), context.getExternalContext().getRealPath(definitions[i].toString()))).append("\" />\n");
            sb.append("</ui:define>\n");
        }
        sb.append("</ui:composition>");

        sb.append("</html>");
        return sb.toString();
    }

    
}

/*
 * A Facelets tag handler stores a named attribute on the component the tag sits in. The
 * constructor captures the tag's attributes, and apply reads them each time the tag is applied.
 * Only a parent that is itself a tree root and lacks the key is changed. A literal value is stored
 * directly. An expression value is evaluated at once, then filtered by the optional ignoreNull and
 * skipIfExist flags before it is stored.
 */
package com.meldalin.jsfutils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.AttributeHandler;
import javax.faces.view.facelets.FaceletContext;
import javax.faces.view.facelets.TagAttribute;
import javax.faces.view.facelets.TagConfig;
import javax.faces.view.facelets.TagException;
import javax.faces.view.facelets.TagHandler;

public class BuildAttributeHandler extends TagHandler implements AttributeHandler {

    /**
     * Puts the attribute "name" with the given value on the parent component,
     * but only when the parent has no parent itself and does not have the
     * attribute yet.
     * 
     * ValueExpresions will be called when the tag is applied.
     */
     private final TagAttribute name;

     /**
      * Required; may be a literal or an EL expression.
      */
     private final TagAttribute value;

     /**
      * Optional; null when the tag omits it, in which case nulls are ignored by default.
      */
     private final TagAttribute ignoreNull;
     
     private final TagAttribute skipIfExist;

     /**
      * getRequiredAttribute makes Facelets reject a tag lacking name or value; the two optional
      * ones stay null when absent.
      */
     public BuildAttributeHandler(final TagConfig config) {
         super(config);

         this.name = this.getRequiredAttribute("name");
         this.value = this.getRequiredAttribute("value");
         this.ignoreNull = this.getAttribute("ignoreNull");
         this.skipIfExist = this.getAttribute("skipIfExist"); //当父控件中已经有一个如此属性，就跳过
     }

    @Override
    public void apply(FaceletContext ctx, UIComponent parent) throws IOException {
        // Applying with a null parent raises a TagException tied to this tag.
        if (null != parent) {
            if (null == parent.getParent()) {
                String n = this.getAttributeName(ctx);
                // An existing key always wins, even when its stored value is null.
                if (!parent.getAttributes().containsKey(n)) {
                    // Literal values bypass ignoreNull and skipIfExist and are stored as strings.
                    if (this.value.isLiteral()) {
                        parent.getAttributes().put(n, this.value.getValue());
                    } else {
                        // Evaluated now against the FacesContext ELContext, not stored as a
                        // deferred ValueExpression.
                        Object value = this.value.getValueExpression(ctx, Object.class).getValue(FacesContext.getCurrentInstance().getELContext());
                        // Both flags default to true. When present and non-null,
                        // Utils.stringToBoolean decides, with false as fallback; for example
                        // ignoreNull="false" lets a null result be stored.
                        boolean ignoreNull = true;
                        if (this.ignoreNull != null && this.ignoreNull.getValue(ctx) != null) {
                            ignoreNull = Utils.stringToBoolean(this.ignoreNull.getValue(ctx), false);
                        }
                        boolean skipIfExist = true;
                        if (this.skipIfExist != null && this.skipIfExist.getValue(ctx) != null) {
                            skipIfExist = Utils.stringToBoolean(this.skipIfExist.getValue(ctx), false);
                        }
                        if (value == null && ignoreNull) { // 忽略null
                            return;
                        }
                        if (parent.getAttributes().containsKey(n) && skipIfExist) {
                            return;
                        }

                        parent.getAttributes().put(n, value);
                    }
                }
            }
        } else {
            throw new TagException(this.tag, "Parent UIComponent was null");
        }
    }

    @Override
    public String getAttributeName(FaceletContext ctx) {
        // The name attribute is evaluated in ctx, so it may itself be an expression.
        return this.name.getValue(ctx);
    }
}

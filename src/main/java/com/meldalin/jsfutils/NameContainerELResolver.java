/*
 * Resolves the EL name `_nc` to a NamingContainer. At the top level it gives the nearest container
 * enclosing the current component, counting the current component itself. As a property of a
 * component it gives the nearest container strictly above that component. For example,
 * `#{_nc._nc}` reaches the container above the nearest one. Assignments to handled pairs throw
 * PropertyNotWritableException.
 */
package com.meldalin.jsfutils;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.PropertyNotWritableException;
import javax.faces.component.NamingContainer;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class NameContainerELResolver extends ELResolver {

    /**
     * The EL name this resolver claims, at the top level and as a property of a component.
     */
    public static final String NAMING_CONTAINER = "_nc";

    public boolean shouldHandle(Object base, Object property) {

        // Only a null base with "_nc" or a UIComponent base with "_nc" is claimed; any other base
        // is left to the chain.
        if (base == null && property != null && property instanceof String && property.equals(NAMING_CONTAINER)) {
            return true;
        } else if (base != null && base instanceof UIComponent && property != null && property.equals(NAMING_CONTAINER)) {
            return true;
        }
        return false;
    }

    public NamingContainer resolveBase(Object base, Object property) {
        // Both arguments are ignored. The walk starts at UIComponent.getCurrentComponent and
        // returns null when there is no current component or no enclosing container.
        UIComponent comp = UIComponent.getCurrentComponent(FacesContext.getCurrentInstance());
        while (comp != null) {
            if (comp instanceof NamingContainer) {
                return (NamingContainer) comp;
            }
            comp = comp.getParent();
        }
        return null;
    }

    public NamingContainer resolveParent(Object base, Object property) {
        UIComponent comp = (UIComponent) base;
        // The base itself is skipped, so a container asked for `_nc` yields its enclosing
        // container, not itself.
        comp = comp.getParent();

        while (comp != null) {
            if (comp instanceof NamingContainer) {
                return (NamingContainer) comp;
            }
            comp = comp.getParent();
        }
        return null;
    }

    @Override
    public Object getValue(ELContext context, Object base, Object property) {
        if (this.shouldHandle(base, property)) {
            // The pair is marked resolved even when no container is found and null is returned.
            context.setPropertyResolved(true);
            if (base == null) {
                return this.resolveBase(base, property);
            } else {
                return this.resolveParent(base, property);
            }
        }
        return null;
    }

    @Override
    public Class<?> getType(ELContext context, Object base, Object property) {
        if (this.shouldHandle(base, property)) {
            context.setPropertyResolved(true);
            return NamingContainer.class;
        }
        return null;

    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value) {
        if (this.shouldHandle(base, property)) {
            throw new PropertyNotWritableException();
        }
    }

    @Override
    public boolean isReadOnly(ELContext context, Object base, Object property) {
        // Returns true for every pair without marking it resolved, so a later resolver in the
        // chain still decides.
        return true;
    }

    @Override
    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
        return null;
    }

    @Override
    public Class<?> getCommonPropertyType(ELContext context, Object base) {
        // String at the top level, where `_nc` is the accepted name; null for any base.
        if (base == null) {
            return String.class;
        } else {
            return null;
        }
    }
}

/*
 * Facelet component handler that forwards the created and populated build callbacks, with the
 * facelet context and parent, to components that implement ExtendedComponent; any other component
 * is left untouched.
 */
package com.meldalin.jsfutils;

import javax.faces.component.UIComponent;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.ComponentHandler;
import javax.faces.view.facelets.FaceletContext;

/**
 * Hands the facelet build hooks on to a component that implements ExtendedComponent.
 */
public class ExtendedComponentHandler extends ComponentHandler {

    public ExtendedComponentHandler(ComponentConfig config) {
        super(config);
    }

    @Override
    public void onComponentCreated(FaceletContext ctx, UIComponent c, UIComponent parent) {
        if (c instanceof ExtendedComponent) {
            ((ExtendedComponent) c).onComponentCreated(ctx, parent);
        }
    }

    @Override
    public void onComponentPopulated(FaceletContext ctx, UIComponent c, UIComponent parent) {
        if (c instanceof ExtendedComponent) {
            ((ExtendedComponent) c).onComponentPopulated(ctx, parent);
        }
    }
}

/*
 * Callback contract: Facelets-built components, such as ResourceComponent, get hooks after
 * creation and after children are populated.
 */
package com.meldalin.jsfutils;

import javax.faces.component.UIComponent;
import javax.faces.view.facelets.FaceletContext;

public interface ExtendedComponent {

    // 在实例化UIComponent之后回调
    public void onComponentCreated(FaceletContext ctx, UIComponent parent);

    // UIComponent的children已经populated完后回调
    public void onComponentPopulated(FaceletContext ctx, UIComponent parent);

}

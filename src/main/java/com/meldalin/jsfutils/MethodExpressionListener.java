/*
 * Holds one EL method expression as a string and serves as both an ajax behavior listener and a
 * value-change listener. On each event it compiles the string through the current application's
 * ExpressionFactory, declaring one parameter of that event's type, and invokes it with the event.
 * Only the string is kept, so the MethodExpression is rebuilt for every event.
 */
package com.meldalin.jsfutils;

import java.io.Serializable;

import javax.el.MethodExpression;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.event.AjaxBehaviorListener;
import javax.faces.event.ValueChangeEvent;
import javax.faces.event.ValueChangeListener;

public class MethodExpressionListener implements AjaxBehaviorListener, Serializable, ValueChangeListener {

    private static final long serialVersionUID = 1L;

    String method;

    public MethodExpressionListener(String methodExpression) {
        this.method = methodExpression;
    }

    @Override
    public void processAjaxBehavior(AjaxBehaviorEvent event)
            throws AbortProcessingException {
        try {
            FacesContext fc = FacesContext.getCurrentInstance();
            // A null expected return type means the method's return value is not coerced and is
            // discarded.
            MethodExpression me = fc.getApplication().getExpressionFactory()
                    .createMethodExpression(fc.getELContext(),
                            this.method,
                            null,
                            new Class[]{AjaxBehaviorEvent.class});
            me.invoke(fc.getELContext(), new Object[]{event});
        } catch (Exception e) {
            throw new AbortProcessingException(e);
        }
    }

    @Override
    public void processValueChange(ValueChangeEvent event)
            throws AbortProcessingException {
        try {
            FacesContext fc = FacesContext.getCurrentInstance();
            // Same as processAjaxBehavior but declares a ValueChangeEvent parameter, so the target
            // method's signature must match the event actually fired.
            MethodExpression me = fc.getApplication().getExpressionFactory()
                    .createMethodExpression(fc.getELContext(),
                            this.method,
                            null,
                            new Class[]{ValueChangeEvent.class});
            me.invoke(fc.getELContext(), new Object[]{event});
        } catch (Exception e) {
            throw new AbortProcessingException(e);
        }
    }
}

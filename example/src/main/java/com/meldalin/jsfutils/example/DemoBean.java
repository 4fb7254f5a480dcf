/*
 * Request-scoped bean named "demo" that serves values to the example pages, receives the action
 * and the two listener calls, and builds components in Java when a ComponentSystemEvent fires.
 * buildListeners adds two inputs to the event's component, each wired to a listener created from
 * an expression. build assembles one panel from styled text, a form, resources, a facelet
 * resource, composite components and a template, then attaches that panel to the event's
 * component. The action and listeners record what happened in message fields, and the pages read
 * those fields back in the same response.
 */
package com.meldalin.jsfutils.example;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.Application;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.component.UIComponent;
import javax.faces.component.behavior.AjaxBehavior;
import javax.faces.component.html.HtmlCommandButton;
import javax.faces.component.html.HtmlForm;
import javax.faces.component.html.HtmlInputText;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.event.ComponentSystemEvent;
import javax.faces.event.ValueChangeEvent;

import com.meldalin.jsfutils.FaceletUtils;
import com.meldalin.jsfutils.Utils;

/**
 * The example's one bean: values for the pages, and components built in Java with Utils and
 * FaceletUtils.
 */
@ManagedBean(name = "demo")
@RequestScoped
public class DemoBean {

    /**
     * Because the bean is request-scoped, every field starts at its default on each request, so a
     * message set by the action or a listener shows only in the response to the request that set
     * it.
     */
    private int intValue;
    private long longValue;
    private double doubleValue;
    private String flagText;
    private String text;
    private String message;
    private String changedText;
    private String ajaxText;
    private String changeMessage;
    private String ajaxMessage;

    /**
     * Constant value for the pages; ExampleIT expects it rendered as "color teal".
     */
    public String getColor() {
        return "teal";
    }

    /**
     * ExampleIT expects a line starting "row alpha:", so the pages iterate over these two values.
     */
    public List<String> getRows() {
        return Arrays.asList("alpha", "beta");
    }

    /** J10: the field's text as a boolean; strict, so other text is reported. */
    public String getFlag() {
        // Strict mode is on, so text outside the known word families throws, and the catch puts
        // the exception message on the page instead of failing the render; "Yes" gives "true", and
        // null gives "false" as UtilsTest expects.
        try {
            return String.valueOf(Utils.stringToBoolean(flagText, true));
        } catch (RuntimeException e) {
            return e.getMessage();
        }
    }

    /** J7: the action bound by Utils.createActionExpression. */
    public String act() {
        message = "action ran with " + text;
        // Returning null keeps the current view, so the output bound to #{demo.message} shows the
        // new text in this same response; ExampleIT expects "action ran with Ann".
        return null;
    }

    /** J9: what the request was, as the listeners below report it. */
    private static String requestKind() {
        // ExampleIT expects ", ajax false, partial false" after a full post and ", ajax true,
        // partial true" after an ajax post.
        return ", ajax " + Utils.isAjaxRequest() + ", partial " + Utils.isPartialRequest();
    }

    /** J8 and J9: called through a MethodExpressionListener on a value change. */
    public void valueChanged(ValueChangeEvent event) {
        changeMessage = "changed to " + event.getNewValue() + requestKind();
    }

    /** J8 and J9: called through a MethodExpressionListener on an ajax event. */
    public void ajaxEvent(AjaxBehaviorEvent event) {
        ajaxMessage = "ajax event on " + event.getComponent().getId() + requestKind();
    }

    /** J8: the two inputs of the form, each with a listener made by Utils.createListener. */
    public void buildListeners(ComponentSystemEvent event) {
        // The ids give the client ids form:changed and form:ajaxed that ExampleIT posts to.
        HtmlInputText changed = new HtmlInputText();
        changed.setId("changed");
        changed.setValueExpression("value", Utils.createValueExpression("#{demo.changedText}"));
        changed.addValueChangeListener(Utils.createListener("#{demo.valueChanged}"));

        HtmlInputText ajaxed = new HtmlInputText();
        ajaxed.setId("ajaxed");
        ajaxed.setValueExpression("value", Utils.createValueExpression("#{demo.ajaxText}"));
        Application app = FacesContext.getCurrentInstance().getApplication();
        // createBehavior with AjaxBehavior.BEHAVIOR_ID returns the standard ajax behavior, so the
        // cast holds.
        AjaxBehavior ajax = (AjaxBehavior) app.createBehavior(AjaxBehavior.BEHAVIOR_ID);
        // "@form" re-renders the enclosing form, so the partial response carries the updated ajax
        // message.
        ajax.setRender(Collections.singletonList("@form"));
        ajax.addAjaxBehaviorListener(Utils.createListener("#{demo.ajaxEvent}"));
        // Attaching under "valueChange" matches the javax.faces.behavior.event value ExampleIT
        // sends, so that ajax request reaches ajaxEvent.
        ajaxed.addClientBehavior("valueChange", ajax);

        event.getComponent().getChildren().addAll(Arrays.asList(changed, ajaxed));
    }

    /** J7 and J11 to J14: components built in Java into the page's panel. */
    public void build(ComponentSystemEvent event) {
        UIComponent target = event.getComponent();

        HtmlPanelGroup panel = Utils.createPanel();
        Utils.addClass(panel, "demo");
        Utils.addClass(panel, "built");
        // styleClass is read after both addClass calls, giving "demo built"; hasClass matches
        // whole tokens, so "dem" is false; ExampleIT expects the two ids fims_1 and fims_2.
        panel.getChildren().add(output("classes: " + panel.getAttributes().get("styleClass")
                + "; hasClass demo " + Utils.hasClass(panel, "demo") + ", hasClass dem " + Utils.hasClass(panel, "dem")
                + "; ids: " + Utils.createUniqueId() + " " + Utils.createUniqueId()));

        HtmlForm form = new HtmlForm();
        // The form id "act" makes the client ids act:text and act:go that ExampleIT posts.
        form.setId("act");
        HtmlInputText input = new HtmlInputText();
        input.setId("text");
        input.setValueExpression("value", Utils.createValueExpression("#{demo.text}"));
        HtmlCommandButton button = new HtmlCommandButton();
        button.setId("go");
        button.setValue("Go");
        button.setActionExpression(Utils.createActionExpression("#{demo.act}"));
        HtmlOutputText result = new HtmlOutputText();
        result.setValueExpression("value", Utils.createValueExpression("#{demo.message}"));
        form.getChildren().addAll(Arrays.asList(input, button, result));
        panel.getChildren().add(form);

        // Both resources come from the "demo" library and target "head"; ExampleIT expects their
        // /javax.faces.resource/ links in the page.
        panel.getChildren().add(Utils.createScriptComponent("demo", "demo.js", "head"));
        panel.getChildren().add(Utils.createStyleComponent("demo", "demo.css", "head"));

        panel.getChildren().add(FaceletUtils.resouceToComponent("demo/hello.xhtml"));

        // The same map is reused with a new title for each of the three boxes, and ExampleIT
        // expects each title to appear with its own box.
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("title", "made in Java");
        panel.getChildren().add(FaceletUtils.constructCompositeObject("comp", "box", attrs));
        Map<String, UIComponent> facets = new HashMap<String, UIComponent>();
        facets.put("extra", output("a facet component"));
        attrs.put("title", "with a facet object");
        panel.getChildren().add(FaceletUtils.applyFacetObjectToCompositeComponent("comp", "box", attrs, facets));
        attrs.put("title", "with a facet file");
        panel.getChildren().add(FaceletUtils.applyFacetFileToCompositeComponent("comp", "box", attrs,
                "extra", "/WEB-INF/parts/facet.xhtml"));

        // The template file's "body" definition is filled from the body file; ExampleIT expects
        // "template with a body definition".
        panel.getChildren().add(FaceletUtils.instantiateTemplate("/WEB-INF/parts/template.xhtml",
                "body", "/WEB-INF/parts/body.xhtml"));

        // The panel is attached only after it is fully built.
        target.getChildren().add(panel);
    }

    private static HtmlOutputText output(String value) {
        HtmlOutputText out = new HtmlOutputText();
        out.setValue(value);
        return out;
    }

    /**
     * The three number fields bind through the zero converters; ExampleIT expects "bound: 0 12
     * 2.5" after posting blank, " 12 " and "2.5".
     */
    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public long getLongValue() {
        return longValue;
    }

    public void setLongValue(long longValue) {
        this.longValue = longValue;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public void setDoubleValue(double doubleValue) {
        this.doubleValue = doubleValue;
    }

    public String getFlagText() {
        return flagText;
    }

    public void setFlagText(String flagText) {
        this.flagText = flagText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * There is no setter, because message, changeMessage and ajaxMessage are written only inside
     * this bean.
     */
    public String getMessage() {
        return message;
    }

    public String getChangedText() {
        return changedText;
    }

    public void setChangedText(String changedText) {
        this.changedText = changedText;
    }

    public String getAjaxText() {
        return ajaxText;
    }

    public void setAjaxText(String ajaxText) {
        this.ajaxText = ajaxText;
    }

    public String getChangeMessage() {
        return changeMessage;
    }

    public String getAjaxMessage() {
        return ajaxMessage;
    }
}

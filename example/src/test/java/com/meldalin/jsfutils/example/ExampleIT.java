/*
 * Integration tests that drive the example web app over HTTP and check rendered pages by
 * substring. keepSession installs a JVM-wide cookie manager so the session cookie from a GET goes
 * along with the following POST. post first GETs the page to scrape its view state, then submits
 * that view state with name/value pairs, optionally as a JSF ajax request. read requires status
 * 200 and returns the whole body.
 */
package com.meldalin.jsfutils.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of the library, through the example web app running in Jetty (see the pom), over HTTP.
 */
public class ExampleIT {

    /**
     * The server port comes from the it.port system property and falls back to 8080.
     */
    private static final String BASE = "http://localhost:" + System.getProperty("it.port", "8080") + "/";
    /**
     * The group captures the value of the hidden field whose id ends in "javax.faces.ViewState:0";
     * find takes the first match in the page.
     */
    private static final Pattern VIEW_STATE = Pattern.compile("javax.faces.ViewState:0\" value=\"([^\"]*)\"");

    @BeforeClass
    public static void keepSession() {
        // HttpURLConnection consults the default CookieHandler, so without this the POST would
        // carry no session and the server could not match the scraped view state.
        CookieHandler.setDefault(new CookieManager());
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // Checking the status first gives a clear failure; for an error status getInputStream
        // would throw an IOException instead.
        assertEquals(200, connection.getResponseCode());
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // With "\\A" as the delimiter, next() returns the entire stream as one token; an empty
            // body throws NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    private static String get(String page) throws IOException {
        return read((HttpURLConnection) new URL(BASE + page).openConnection());
    }

    /** Fetches the page, then posts the form back with its view state and the given name/value pairs. */
    private static String post(String page, boolean ajax, String... fields) throws IOException {
        Matcher viewState = VIEW_STATE.matcher(get(page));
        assertTrue(viewState.find());
        StringBuilder body = new StringBuilder("javax.faces.ViewState=").append(URLEncoder.encode(viewState.group(1), "UTF-8"));
        // fields are name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException;
        // "form", "form" posts the form's own id, which JSF uses to see that this form was
        // submitted.
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + page).openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        if (ajax) {
            // This header makes the server treat the post as a partial ajax request.
            connection.setRequestProperty("Faces-Request", "partial/ajax");
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return read(connection);
    }

    private static void assertHas(String page, String... parts) {
        for (String part : parts) {
            assertTrue("missing " + part, page.contains(part));
        }
    }

    @Test
    public void zeroConvertersBindBlankAsZeroAndRenderZeroBlank() throws IOException {
        assertHas(get("index.xhtml"), "name=\"form:int\" value=\"\"", "bound: 0 0 0.0");
        // The blank int binds as 0 and renders blank again, and " 12 " is trimmed to 12.
        String page = post("index.xhtml", false, "form", "form", "form:int", "", "form:long", " 12 ", "form:double", "2.5");
        assertHas(page, "bound: 0 12 2.5", "name=\"form:int\" value=\"\"", "name=\"form:long\" value=\"12\"");
        page = post("index.xhtml", false, "form", "form", "form:int", "abc", "form:long", "1x", "form:double", "x");
        // Three occurrences of the phrase split the page into 4 pieces, as long as the page does
        // not end with the phrase.
        assertEquals("a conversion error for each field", 4, page.split("Conversion error occurred").length);
    }

    @Test
    public void attributesAreLookedUpTheTree() throws IOException {
        assertHas(get("index.xhtml"), "color teal,", "ccattrs shade outer shade,", "from component teal",
                "row alpha: cdattrs shade table shade, ccattrs shade outer shade");
    }

    @Test
    public void ncIsTheEnclosingNamingContainer() throws IOException {
        assertHas(get("index.xhtml"), "nc inner, nc of nc outer");
    }

    @Test
    public void buildAttributeSetsAValueAndSkipsNull() throws IOException {
        // With the shade parameter set, the value "dark" is used; without it, the outer "outer
        // shade" value shows through.
        assertHas(get("index.xhtml?shade=dark"), "shade dark,");
        assertHas(get("index.xhtml"), "shade outer shade,");
    }

    @Test
    public void resCompIncludesTheResource() throws IOException {
        assertHas(get("index.xhtml"), "hello from resource demo/hello.xhtml", "hello from resource demo/shout.xhtml");
    }

    @Test
    public void scriptTextRendersAScript() throws IOException {
        assertHas(get("index.xhtml"), "<script type=\"text/javascript\">var color = 'teal';</script>");
    }

    @Test
    public void utilsBuildComponentsBoundByExpression() throws IOException {
        assertHas(get("built.xhtml"), "class=\"demo built\"", "hasClass demo true, hasClass dem false; ids: fims_1 fims_2",
                "src=\"/javax.faces.resource/demo.js.xhtml", "href=\"/javax.faces.resource/demo.css.xhtml");
        assertHas(post("built.xhtml", false, "act", "act", "act:text", "Ann", "act:go", "Go"), "action ran with Ann");
    }

    @Test
    public void valueChangeListenerRunsOnAFullRequest() throws IOException {
        assertHas(post("index.xhtml", false, "form", "form", "form:changed", "new"),
                "value change: changed to new, ajax false, partial false");
    }

    @Test
    public void ajaxListenerRunsOnAnAjaxRequest() throws IOException {
        // These parameters mark the ajax source, what to execute and render, and the "valueChange"
        // event name, matching the behavior that DemoBean attaches.
        String response = post("index.xhtml", true, "form", "form", "form:ajaxed", "hi",
                "javax.faces.partial.ajax", "true", "javax.faces.source", "form:ajaxed",
                "javax.faces.partial.execute", "form:ajaxed", "javax.faces.partial.render", "form",
                "javax.faces.behavior.event", "valueChange");
        assertHas(response, "<partial-response", "ajax: ajax event on ajaxed, ajax true, partial true");
    }

    @Test
    public void textIsReadAsABoolean() throws IOException {
        assertHas(post("index.xhtml", false, "form", "form", "form:flag", "Yes"), "is true");
    }

    @Test
    public void faceletResourceBuiltInJava() throws IOException {
        assertHas(get("built.xhtml"), "hello from resource demo/hello.xhtml");
    }

    @Test
    public void compositeComponentsMadeInJava() throws IOException {
        assertHas(get("built.xhtml"), "box made in Java: </div>", "box with a facet object: a facet component");
    }

    @Test
    public void compositeComponentWithAFacetFile() throws IOException {
        assertHas(get("built.xhtml"), "box with a facet file: a facet file");
    }

    @Test
    public void templateFilledFromFiles() throws IOException {
        assertHas(get("built.xhtml"), "template with a body definition");
    }
}

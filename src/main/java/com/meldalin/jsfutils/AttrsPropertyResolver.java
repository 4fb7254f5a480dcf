/*
 * Resolves read-only EL lookups that search the component tree for attribute values. A top-level
 * name `_cdattrs`, `_ccattrs` or `_cattrs` resolves to its AttrsHolder constant. A string property
 * on that holder runs the matching upward search, starting from the component that
 * Utils.getInViewComponent returns for a null start. A UIComponent followed by one of those names
 * resolves to a ComponentContext. A further string property on that ComponentContext runs the same
 * search starting from that component. Writes to any handled pair throw
 * PropertyNotWritableException.
 */
package com.meldalin.jsfutils;

import java.beans.FeatureDescriptor;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.PropertyNotWritableException;
import javax.faces.component.NamingContainer;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;

/**
 *
 * 以"_cdattrs","_ccattrs","_cattrs"定义的变量用来从当前component或其父节点的属性取值
 * 服务器变量"_cdattrs"会从当前位置往上搜索所有提供命名空间的组件(NamingContainer)的属性，对UIData还会取其var对应的request变量
 * 服务器变量"_ccattrs"会从当前位置往上搜索所有不是UIData的NamingContainer的属性
 * 服务器变量"_cattrs"会从当前位置往上搜索所有组件的属性
 * 也可以用 component._cattrs['key'] 的形式从指定的component开始搜索
 *
 */
public class AttrsPropertyResolver extends ELResolver {

    /**
     * Intermediate value for expressions like `comp._cattrs['key']`: resolveProperty creates it
     * from the component and the holder name, then consumes it on the next property step to search
     * from that component.
     */
    public static class ComponentContext {
        AttrsHolder holder;
        UIComponent component;

        public AttrsHolder getHolder() {
            return holder;
        }

        public void setHolder(AttrsHolder holder) {
            this.holder = holder;
        }

        public UIComponent getComponent() {
            return component;
        }

        public void setComponent(UIComponent component) {
            this.component = component;
        }

        public ComponentContext(AttrsHolder holder, UIComponent component) {
            this.holder = holder;
            this.component = component;
        }

    }

    /**
     * Each constant pairs a search strategy with the EL name that selects it; shouldHandle,
     * resolveBase and resolveProperty all map names to constants through toHolder.
     */
    public static enum AttrsHolder {
        CDATTRS("_cdattrs"),
        CCATTRS("_ccattrs"),
        CATTRS("_cattrs");
        private String symbol;

        AttrsHolder(String symbol) {
            this.symbol = symbol;
        }

        public String getSymbol() {
            return symbol;
        }

        /**
         * Changes the symbol on a JVM-wide enum constant; the CDATTRS, CCATTRS and CATTRS strings
         * below are copied at class initialization and would keep the old value.
         */
        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        /**
         * Linear scan comparing symbols; "_cattrs" gives CATTRS, while any other string, or null,
         * gives null because equals(null) is false.
         */
        static public AttrsHolder toHolder(String symbol) {
            for (AttrsHolder ah : values()) {
                if (ah.getSymbol().equals(symbol)) {
                    return ah;
                }
            }
            return null;
        }
    }

    final static Logger logger = Logger.getLogger(AttrsPropertyResolver.class.getName());
    public final static String CDATTRS = AttrsHolder.CDATTRS.getSymbol();
    public final static String CCATTRS = AttrsHolder.CCATTRS.getSymbol();
    public final static String CATTRS = AttrsHolder.CATTRS.getSymbol();

    /**
     * Claims four shapes: a null base with one of the three names, an AttrsHolder or
     * ComponentContext base with any String property, or a UIComponent base with one of the three
     * names. The instanceof tests already reject null properties; every other base returns false.
     */
    public static final boolean shouldHandle(Object base, Object property) {
        if (base == null) {
            if (property != null && property instanceof String) {
                String prop_key = (String) property;
                AttrsHolder ah = AttrsHolder.toHolder(prop_key);
                if (ah != null) {
                    return true;
                }
            }
        } else {
            if (base instanceof AttrsHolder && property != null && property instanceof String) {
                return true;
            } else if (base instanceof UIComponent && property != null && property instanceof String) {
                String prop_key = (String) property;
                AttrsHolder ah = AttrsHolder.toHolder(prop_key);
                if (ah != null) {
                    return true;
                }
            } else if (base instanceof ComponentContext && property != null && property instanceof String) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cast relies on shouldHandle having checked that property is a String.
     */
    protected AttrsHolder resolveBase(Object property) {
        String prop_key = (String) property;
        return AttrsHolder.toHolder(prop_key);
    }

    /**
     * A UIComponent base does not search yet; it only wraps. For example, `comp._cattrs['title']`
     * first yields ComponentContext(CATTRS, comp), and the second step searches "title" from comp
     * upward.
     */
    protected Object resolveProperty(Object base, Object property) {
        if (base instanceof AttrsHolder) {
            AttrsHolder ah = (AttrsHolder) base;
            String prop_key = (String) property;
            return resolveAttributes(ah, prop_key, null);
        } else if (base instanceof UIComponent) {
            UIComponent component = (UIComponent) base;
            String prop_key = (String) property;
            AttrsHolder ah = AttrsHolder.toHolder(prop_key);
            return new ComponentContext(ah, component);
        } else if (base instanceof ComponentContext) {
            ComponentContext ctx = (ComponentContext) base;
            return resolveAttributes(ctx.getHolder(), (String) property, ctx.getComponent());
        }
        return null;
    }

    /**
     * Each case walks getParent until a non-null attribute is found or the root is passed. A null
     * attribute value counts as absent, so the search continues above it. Null is returned when
     * nothing is found.
     */
    private Object resolveAttributes(AttrsHolder ah, String prop_key, UIComponent comp) {
        UIComponent component = Utils.getInViewComponent(comp, FacesContext.getCurrentInstance());
        switch (ah) {
            case CATTRS:
                while (component != null) { // 从当前组件往上查找
                    Object prop = component.getAttributes().get(prop_key);
                    if (prop != null) {
                        return prop;
                    }
                    component = component.getParent();
                }
                return null;
            // Only NamingContainer attributes are consulted. For a UIData whose own attribute is
            // null and whose var equals the key, the request-scope variable of that name is read,
            // which is where UIData exposes its var.
            case CDATTRS:
                while (component != null) {
                    if (component instanceof NamingContainer) {
                        Object prop = component.getAttributes().get(prop_key);
                        if (prop != null) {
                            return prop;
                        } else if (component instanceof UIData) {
                            UIData data = (UIData) component;
                            if (prop_key.equals(data.getVar())) {
                                prop = FacesContext.getCurrentInstance().getExternalContext().getRequestMap().get(prop_key);
                                if (prop != null) {
                                    return prop;
                                }
                            }
                        }
                    }
                    component = component.getParent();
                }
                return null;
            case CCATTRS:
                while (component != null) { // 从当前组件往上查找
                    // UIData is skipped here even though it is a NamingContainer, so table and
                    // repeat containers are never consulted.
                    if (component instanceof NamingContainer && !(component instanceof UIData)) {
                        Object prop = component.getAttributes().get(prop_key);
                        if (prop != null) {
                            return prop;
                        }
                    }
                    component = component.getParent();
                }
                return null;
        }
        return null;
    }

    /**
     * Marks the pair resolved so later resolvers in the chain are not asked, even when the result
     * is null. A null result only logs a warning.
     */
    @Override
    public Object getValue(ELContext context, Object base, Object property) {
        if (shouldHandle(base, property)) {
            context.setPropertyResolved(true);
            if (base == null) {
                return resolveBase(property);
            } else {
                Object obj = resolveProperty(base, property);
                if (obj == null) {
                    logger.warning("can not resolve " + property + "by AttrsPropetryResolver");
                }
                return obj;
            }
        }
        return null;
    }

    /**
     * A top-level name reports AttrsHolder; every deeper step reports Object, since attribute
     * values are untyped.
     */
    @Override
    public Class<?> getType(ELContext context, Object base, Object property) {
        if (shouldHandle(base, property)) {
            context.setPropertyResolved(true);
            if (base == null) {
                return AttrsHolder.class;
            } else {
                return Object.class;
            }
        }
        return null;
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value) {
        // Unhandled pairs return without touching propertyResolved, leaving them to the rest of
        // the chain.
        if (shouldHandle(base, property)) {
            throw new PropertyNotWritableException();
        }
    }

    @Override
    public boolean isReadOnly(ELContext context, Object base, Object property) {
        // Handled pairs are always reported read-only, matching setValue.
        if (shouldHandle(base, property)) {
            context.setPropertyResolved(true);
            return true;
        }
        return false;
    }

    @Override
    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
        return null;
    }

    @Override
    public Class<?> getCommonPropertyType(ELContext context, Object base) {
        // String for the top level and for holder bases, whose properties are attribute keys; null
        // otherwise.
        if (base == null || base instanceof AttrsHolder) {
            return String.class;
        } else {
            return null;
        }
    }
}

/*
 * Reflection fills an object in two passes, first through setters and then through fields, and a
 * property reachable both ways is set twice. Each setter name maps to a property name through
 * Introspector.decapitalize: "setFirstName" gives "firstName", "setURL" gives "URL". getValue asks
 * the GetHandler for that name and target type and converts the result with ObjectConverter.
 */
package ejw.utilities;

import java.beans.Introspector;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Set;

/**
 * Fills the bean properties (public set methods) and public fields of an object with the values a GetHandler gives,
 * converted with ObjectConverter.
 */
public class ObjectFiller {

    public interface GetHandler {
        Object get(String key, Class objectClass);
    }

    public static void fillObject(GetHandler getHandler, Object obj, boolean fillPublicSetMethods, boolean fillPublicFields,
            Set<String> ignoreValueNames, boolean setNulls) throws ReflectiveOperationException {
        if (fillPublicSetMethods) {
            for (Method method : obj.getClass().getMethods()) {
                String name = method.getName();
                // getMethods includes inherited public methods. The length check skips a method
                // named just "set", and the one-parameter check skips overloads that are not bean
                // setters.
                if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1 && !Modifier.isStatic(method.getModifiers())) {
                    Object[] value = getValue(getHandler, Introspector.decapitalize(name.substring(3)), method.getParameterTypes()[0], ignoreValueNames, setNulls);
                    if (value != null) {
                        method.invoke(obj, value[0]);
                    }
                }
            }
        }
        if (fillPublicFields) {
            for (Field field : obj.getClass().getFields()) {
                // Final fields are skipped because Field.set on them would throw.
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    Object[] value = getValue(getHandler, field.getName(), field.getType(), ignoreValueNames, setNulls);
                    if (value != null) {
                        field.set(obj, value[0]);
                    }
                }
            }
        }
    }

    // the converted value to set, or null when the property is left alone
    private static Object[] getValue(GetHandler getHandler, String name, Class<?> type, Set<String> ignoreValueNames, boolean setNulls)
            throws ReflectiveOperationException {
        if (ignoreValueNames != null && ignoreValueNames.contains(name)) {
            return null;
        }
        Object value = getHandler.get(name, type);
        // The one-element array separates "set this value, possibly null" from "leave alone" (a
        // null return). With setNulls false, a null from the handler leaves the property
        // unchanged; with setNulls true, the converted null is set.
        return (value != null || setNulls) ? new Object[] {ObjectConverter.convertObject(type, value)} : null;
    }
}

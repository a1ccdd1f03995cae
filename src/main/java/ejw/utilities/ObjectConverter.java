/*
 * Coerces one value to a requested target type. Values already assignable to the target come back
 * unchanged. Otherwise, String-compatible targets, the primitive types and their wrappers each get
 * a dedicated rule, and any other class is built through its public static valueOf(String). A null
 * value stays null except for primitive targets, which receive their zero or false, and parse or
 * reflection failures propagate to the caller.
 */
package ejw.utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ObjectConverter {

	// Converts an object to the desired parameter class type if it is not already of that type
	public static <T> T convertObject(Class<T> parameterClass, Object value) throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Object newValue = value;
		if (value != null) {
			// Assignable values skip conversion entirely, and this includes any value for an
			// Object target.
			if (!parameterClass.isAssignableFrom(value.getClass())) {
				// This is checked first so that String, CharSequence or Serializable targets take
				// the toString form instead of a valueOf lookup.
				if (parameterClass.isAssignableFrom(String.class)) {
					newValue = value.toString();
				} else if (parameterClass.isAssignableFrom(int.class) || parameterClass.isAssignableFrom(Integer.class)) {
					// Numbers narrow through intValue, so 3.7 gives 3, while other values are
					// parsed from text, so "3.7" throws NumberFormatException. An Integer for an
					// int target also lands here, since int.class is not assignable from Integer.
					newValue = value instanceof Number ? Integer.valueOf(((Number)value).intValue()) : Integer.valueOf(value.toString());
				} else if (parameterClass.isAssignableFrom(short.class) || parameterClass.isAssignableFrom(Short.class)) {
					// Narrowing keeps the low 16 bits, so 70000 becomes 4464.
					newValue = value instanceof Number ? Short.valueOf(((Number)value).shortValue()) : Short.valueOf(value.toString());
				} else if (parameterClass.isAssignableFrom(long.class) || parameterClass.isAssignableFrom(Long.class)) {
					newValue = value instanceof Number ? Long.valueOf(((Number)value).longValue()) : Long.valueOf(value.toString());
				} else if (parameterClass.isAssignableFrom(float.class) || parameterClass.isAssignableFrom(Float.class)) {
					newValue = value instanceof Number ? Float.valueOf(((Number)value).floatValue()) : Float.valueOf(value.toString());
				} else if (parameterClass.isAssignableFrom(double.class) || parameterClass.isAssignableFrom(Double.class)) {
					newValue = value instanceof Number ? Double.valueOf(((Number)value).doubleValue()) : Double.valueOf(value.toString());
				} else if (parameterClass.isAssignableFrom(boolean.class) || parameterClass.isAssignableFrom(Boolean.class)) {
					String str = value.toString().toLowerCase();
					// Only on, true, yes and 1 in any letter case mean true, so anything else,
					// including "2" or "Y", gives false.
					newValue = str.equals("on") || str.equals("true") || str.equals("yes") || str.equals("1") ? Boolean.TRUE : Boolean.FALSE;
				} else if (parameterClass.isAssignableFrom(byte.class) || parameterClass.isAssignableFrom(Byte.class)) {
					// A Number keeps only its low 8 bits, so 200 becomes -56.
					newValue = value instanceof Number ? Byte.valueOf(((Number)value).byteValue()) : Byte.valueOf(value.toString());
				} else if (parameterClass.isAssignableFrom(char.class) || parameterClass.isAssignableFrom(Character.class)) {
					// an empty string is taken as no value
					newValue = value.toString().length() > 0 ? Character.valueOf(value.toString().charAt(0)) : convertObject(parameterClass, null);
				} else {
					// The lookup throws NoSuchMethodException when the class has no public
					// valueOf(String), and invoking it with no receiver requires the method to be
					// static. An enum target gets its constant by name this way.
					Method method = parameterClass.getMethod("valueOf", String.class);
					if (method != null) {
						newValue = method.invoke(null, value.toString());
					}
				}
			}
		} else if (parameterClass.isPrimitive()) {
			// A null value for a primitive target gets that type's default, boxed.
			if (parameterClass.isAssignableFrom(int.class)) {
				newValue = Integer.valueOf(0);
			} else if (parameterClass.isAssignableFrom(short.class)) {
				newValue = Short.valueOf((short)0);
			} else if (parameterClass.isAssignableFrom(long.class)) {
				newValue = Long.valueOf(0);
			} else if (parameterClass.isAssignableFrom(float.class)) {
				newValue = Float.valueOf((float)0.0);
			} else if (parameterClass.isAssignableFrom(double.class)) {
				newValue = Double.valueOf(0.0);
			} else if (parameterClass.isAssignableFrom(boolean.class)) {
				newValue = Boolean.FALSE;
			} else if (parameterClass.isAssignableFrom(byte.class)) {
				newValue = Byte.valueOf((byte)0);
			} else if (parameterClass.isAssignableFrom(char.class)) {
				// A char target that reaches this point through the empty-string case also ends up
				// here, yielding the zero character.
				newValue = Character.valueOf((char)0);
			}
		}
		// This is an unchecked cast, and for primitive targets the result is the boxed wrapper
		// type.
		return (T)newValue;
	}

}

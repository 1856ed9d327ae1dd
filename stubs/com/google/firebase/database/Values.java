// Stand-in for Firebase Realtime Database's value conversion: Java values and beans to stored nodes
// (setValue) and back (DataSnapshot.getValue), plus the database's key and value orders.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Converts values by recursing through maps, Collections and bean getters, setters and public
 * fields found by reflection, and keeps stored maps as TreeMaps in KEYS order. Conversion failures
 * throw IllegalStateException, whereas the SDK throws DatabaseException.
 */
final class Values {
    /** Keys that are 32-bit integers first, by number; then the others, as strings. */
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            return x != null ? -1 : y != null ? 1 : a.compareTo(b);
        }
    };

    private Values() {
    }

    private static Integer asInt(String key) {
        try {
            Integer n = Integer.valueOf(key);
            return n.toString().equals(key) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    /** Value order of orderByChild: missing, false, true, numbers, strings, objects. */
    static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null) {
            return c;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    /** A value as stored: null (nothing), String, Long, Double, Boolean or a sorted map of nodes. */
    static Object toNode(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) {
            return v;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0E18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Character || v instanceof Enum) {
            return v.toString();
        }
        if (ServerValue.TIMESTAMP.equals(v)) {
            // The time comes from this process's clock at conversion time, whereas the SDK has the
            // server fill in its own time.
            return System.currentTimeMillis();
        }
        Map<String, Object> node = new TreeMap<>(KEYS);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                putChild(node, String.valueOf(e.getKey()), toNode(e.getValue()));
            }
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) v) {
                putChild(node, String.valueOf(i++), toNode(item));
            }
        } else {
            beanToNode(v, node);
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String key, Object child) {
        if (child != null) {
            node.put(key, child);
        }
    }

    private static void beanToNode(Object bean, Map<String, Object> node) {
        try {
            for (Method m : bean.getClass().getMethods()) {
                String name = m.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix > 0 && name.length() > prefix && m.getParameterTypes().length == 0
                        && m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers())
                        && m.getReturnType() != void.class && !m.isAnnotationPresent(Exclude.class)) {
                    putChild(node, propertyName(name.substring(prefix)), toNode(m.invoke(bean)));
                }
            }
            for (Field f : bean.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())
                        && !f.isAnnotationPresent(Exclude.class)) {
                    putChild(node, f.getName(), toNode(f.get(bean)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read bean " + bean.getClass().getName(), e);
        }
    }

    /** "Server_timestamp" -> "server_timestamp", "URL" -> "url": the leading capitals in lower case. */
    private static String propertyName(String s) {
        int i = 0;
        while (i < s.length() && Character.isUpperCase(s.charAt(i))) {
            i++;
        }
        return s.substring(0, i).toLowerCase(Locale.US) + s.substring(i);
    }

    /** A stored node as plain Java: HashMaps, String, Long, Double, Boolean. */
    static Object toPlain(Object node) {
        // A map node always comes back as a map, even with keys 0, 1, 2, whereas the SDK's
        // getValue() returns a List for array-like keys.
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            map.put((String) e.getKey(), toPlain(e.getValue()));
        }
        return map;
    }

    /** A stored node converted to the given type: a bean through its setters and public fields. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object node, Type type) {
        Class<?> cls = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (node == null || cls == Object.class) {
            return toPlain(node);
        }
        if (node instanceof Map && (Map.class.isAssignableFrom(cls) || List.class.isAssignableFrom(cls))) {
            Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
            // A List takes the children in stored key order and fills no gaps: keys 0 and 2 give
            // two items, whereas the SDK puts null at index 1.
            Type item = args == null ? Object.class : args[args.length - 1];
            Map<String, Object> map = new HashMap<>();
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                map.put(e.getKey(), convert(e.getValue(), item));
                list.add(map.get(e.getKey()));
            }
            return Map.class.isAssignableFrom(cls) ? map : list;
        }
        if (node instanceof Number && cls != String.class && cls != Boolean.class && cls != boolean.class) {
            Number n = (Number) node;
            // Narrows without a range check, so 3000000000 becomes -1294967296, whereas the SDK
            // throws for a number outside the int range.
            if (cls == int.class || cls == Integer.class) return n.intValue();
            if (cls == long.class || cls == Long.class) return n.longValue();
            if (cls == double.class || cls == Double.class) return n.doubleValue();
            if (cls == float.class || cls == Float.class) return n.floatValue();
            if (cls == short.class || cls == Short.class) return n.shortValue();
        }
        if (cls.isInstance(node) || (cls == boolean.class && node instanceof Boolean)) {
            return node;
        }
        if (cls.isEnum() && node instanceof String) {
            // An unknown name throws IllegalArgumentException from Enum.valueOf, not the SDK's
            // DatabaseException.
            return Enum.valueOf((Class<Enum>) cls, (String) node);
        }
        if (!(node instanceof Map)) {
            throw new IllegalStateException("Failed to convert a value of type " + node.getClass().getName() + " to " + cls.getName());
        }
        return toBean((Map<String, Object>) node, cls);
    }

    private static Object toBean(Map<String, Object> children, Class<?> cls) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            Map<String, Object> setters = new HashMap<>();
            for (Field f : cls.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    setters.put(f.getName().toLowerCase(Locale.US), f);
                }
            }
            for (Method m : cls.getMethods()) {
                if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterTypes().length == 1
                        && !Modifier.isStatic(m.getModifiers())) {
                    setters.put(m.getName().substring(3).toLowerCase(Locale.US), m);
                }
            }
            // A child with no matching setter or field is skipped silently, without the warning
            // the SDK logs.
            for (Map.Entry<String, Object> e : children.entrySet()) {
                Object target = setters.get(e.getKey().toLowerCase(Locale.US));
                if (target instanceof Method) {
                    Method m = (Method) target;
                    m.invoke(bean, convert(e.getValue(), m.getGenericParameterTypes()[0]));
                } else if (target instanceof Field) {
                    Field f = (Field) target;
                    f.set(bean, convert(e.getValue(), f.getGenericType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not make a " + cls.getName() + " from stored data", e);
        }
    }
}

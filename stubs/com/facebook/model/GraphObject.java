// Stand-in for Facebook SDK 3's GraphObject: a Graph API JSON object seen through an interface.
// Factory makes a proxy of any GraphObject sub-interface: getFooBar() reads the "foo_bar" property.
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public interface GraphObject {
    Object getProperty(String propertyName);

    <T extends GraphObject> GraphObjectList<T> getPropertyAsList(String propertyName, Class<T> graphObjectClass);

    JSONObject getInnerJSONObject();

    final class Factory {
        private Factory() {
        }

        public static GraphObject create(JSONObject json) {
            return create(json, GraphObject.class);
        }

        public static <T extends GraphObject> T create(final JSONObject json, Class<T> graphObjectClass) {
            return graphObjectClass.cast(Proxy.newProxyInstance(graphObjectClass.getClassLoader(), new Class<?>[]{graphObjectClass},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            switch (method.getName()) {
                                case "getProperty":
                                    return json.opt((String) args[0]);
                                case "getPropertyAsList":
                                    return list(json.optJSONArray((String) args[0]), (Class<?>) args[1]);
                                case "getInnerJSONObject":
                                    return json;
                                case "toString":
                                    return json.toString();
                                case "hashCode":
                                    return System.identityHashCode(proxy);
                                case "equals":
                                    return proxy == args[0];
                                default:
                                    // In this stub every other method name is treated as a getter:
                                    // its first three letters are dropped and the rest is read
                                    // from the JSON, so a setter call on a sub-interface reads a
                                    // property instead of writing it, unlike Facebook's factory,
                                    // which writes the value on a setter.
                                    String key = method.getName().substring(3).replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.US);
                                    return convert(json.opt(key), method.getGenericReturnType());
                            }
                        }
                    }));
        }

        private static GraphObjectList<Object> list(JSONArray array, Type elementType) {
            if (array == null) {
                return null;
            }
            GraphObjectList<Object> list = new ObjectList();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i), elementType));
            }
            return list;
        }

        @SuppressWarnings("unchecked")
        private static Object convert(Object value, Type type) {
            Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
            if (value == null || value == JSONObject.NULL) {
                return raw == int.class ? (Object) 0 : raw == long.class ? (Object) 0L : raw == boolean.class ? (Object) false : null;
            }
            if (raw == int.class || raw == Integer.class) {
                return ((Number) value).intValue();
            } else if (raw == long.class || raw == Long.class) {
                return ((Number) value).longValue();
            } else if (raw == String.class) {
                return value.toString();
            } else if (raw == java.util.Date.class) {
                try {
                    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(value.toString());
                } catch (ParseException e) {
                    return null;
                }
            } else if (java.util.List.class.isAssignableFrom(raw) && value instanceof JSONArray) {
                return list((JSONArray) value, ((ParameterizedType) type).getActualTypeArguments()[0]);
            } else if (GraphObject.class.isAssignableFrom(raw) && value instanceof JSONObject) {
                return create((JSONObject) value, (Class<? extends GraphObject>) raw);
            }
            return value;
        }

        private static final class ObjectList extends ArrayList<Object> implements GraphObjectList<Object> {
        }
    }
}

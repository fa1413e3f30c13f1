// Stand-in for Facebook SDK 3's GraphObjectList: a list of typed Graph objects.
package com.facebook.model;

import java.util.List;

public interface GraphObjectList<T> extends List<T> {
}

// Stand-in for Facebook SDK 3's GraphUser: the Graph object of a user.
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();
}

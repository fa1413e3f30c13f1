// Stand-in for Facebook SDK 3's HttpMethod: the method of a Graph request.
package com.facebook;

public enum HttpMethod {
    GET
}

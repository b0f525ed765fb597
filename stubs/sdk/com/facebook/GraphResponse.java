package com.facebook;

/** Stand-in for the Facebook SDK's GraphResponse (type only). */
public class GraphResponse {
}

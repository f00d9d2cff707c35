package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookRequestError: the type of Response.getError().
 */
public class FacebookRequestError {
}

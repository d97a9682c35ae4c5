/*
 * Plain holder of the signed-in user; the tests send userId as X-UID and userIdentifier in bodies.
 */
package com.bravano.vvportal.model;

public class User {
    public int userId;
    public String userIdentifier;
    public int userType;
}

/*
 * Plain holder for a third-party sign-in; the tests show its token is sent in bodies as
 * thirdUserToken.
 */
package com.bravano.vvportal.model;

/** A user signed in through a third-party account. */
public class ThirdUser {
    public String token;
    public int userType;
    public int province;
    public int sex;
    public String nickname;
}

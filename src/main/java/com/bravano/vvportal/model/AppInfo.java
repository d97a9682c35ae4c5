/*
 * Plain holder of the app and device identity that VVPApplication fills at start; its token goes
 * out as X-TK.
 */
package com.bravano.vvportal.model;

public class AppInfo {
    public String token;
    public int companyId;
    public String companyIdentifier;
    public String appIdentifier;
    public String deviceModel;
    public String appKey;
}

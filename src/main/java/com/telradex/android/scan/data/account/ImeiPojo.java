/*
 * Jackson data holder for three strings; unrecognised JSON properties are skipped when
 * deserialising.
 */
package com.telradex.android.scan.data.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ImeiPojo {
    public String imei, appPackage, appVersion;
}

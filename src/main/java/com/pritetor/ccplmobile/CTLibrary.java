/*
 * Holds one library's settings, built from a JSON object: name, code, website and SMS details as
 * strings, plus several nested JSON objects kept as they are. Any missing key makes the
 * constructor throw JSONException, because getString and getJSONObject require the key to be
 * present.
 */
package com.pritetor.ccplmobile;

import org.json.JSONException;
import org.json.JSONObject;

public class CTLibrary {
    public String name;
    public String code;
    public String website;
    public String smsNumber;
    public String smsTextCode;
    public boolean requiresPassword;
    public JSONObject phones;
    public JSONObject addresses;
    public JSONObject emails;
    public JSONObject libraryCardSettings;
    public JSONObject customWebsites;
    public JSONObject socialMedia;
    public JSONObject branches;

    public CTLibrary(JSONObject jsonLibrary) throws JSONException {
        this.name = jsonLibrary.getString("name");
        this.code = jsonLibrary.getString("code");
        this.website = jsonLibrary.getString("website");
        this.smsNumber = jsonLibrary.getJSONObject("sms").getString("number");
        this.smsTextCode = jsonLibrary.getJSONObject("sms").getString("textCode");
        // Set to true for every library, whatever the JSON contains.
        this.requiresPassword = true;
        this.phones = jsonLibrary.getJSONObject("phones");
        this.addresses = jsonLibrary.getJSONObject("addresses");
        this.emails = jsonLibrary.getJSONObject("emails");
        this.libraryCardSettings = jsonLibrary.getJSONObject("libraryCardSettings");
        this.customWebsites = jsonLibrary.getJSONObject("customWebsites");
        this.socialMedia = jsonLibrary.getJSONObject("socialMedia");
    }

    public boolean SMSEnabled() {
        // SMS counts as enabled whenever the number is non-empty, so an empty "number" string in
        // the JSON turns it off.
        return ( this.smsNumber.length() > 0 );
    }
}

package com.cymetro.mondeerscale.model;

/**
 * A service hotline: the region (or office) name and its phone number.
 */
public class PhoneRegion {

    private final String name;
    private final String phone;

    public PhoneRegion(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}

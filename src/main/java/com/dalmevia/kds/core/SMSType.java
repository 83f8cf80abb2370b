/*
 * Kinds of SMS code the passport server sends; the code sent with a request is getType().
 */
package com.dalmevia.kds.core;

public enum SMSType {
    BIND_PHONE(1);

    private final int type;

    SMSType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

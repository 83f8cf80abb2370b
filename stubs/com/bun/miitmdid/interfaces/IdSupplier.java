/*
 * Stand-in for the MSA device-id SDK's com.bun.miitmdid.interfaces.IdSupplier: the ids and whether
 * they are supported.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}

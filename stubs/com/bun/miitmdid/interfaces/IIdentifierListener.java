/*
 * Stand-in for the MSA device-id SDK's com.bun.miitmdid.interfaces.IIdentifierListener: receives
 * the id supplier.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}

// Plain stand-in for the device OAID service's SDK: the listener it would call back.
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}

// Plain stand-in for the device OAID service's SDK: what the listener would receive.
package com.bun.supplier;

public interface IdSupplier {

    String getOAID();
}

/*
 * Callback that receives tag data from 0x22 frames as uppercase hex text.
 */
package com.yn.libsmartroom.module;

public interface RFIDDataInterface {
    void inputEPCDataInfo(String epcData);
}

// Stands in for PrimeDatePicker's PickType: how many days the picker picks.
package com.aminography.primedatepicker;

public enum PickType {
    /**
     * Only SINGLE exists here; PrimeDatePicker's PickType also has range and multiple kinds.
     */
    SINGLE
}

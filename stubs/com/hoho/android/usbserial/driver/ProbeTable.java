// Replacement for usb-serial-for-android's ProbeTable, which no registry serves: only what
// HorizonProber calls, which is the constructor. The table of USB ids that a prober matches
// devices against; HorizonProber leaves it empty.
package com.hoho.android.usbserial.driver;

public class ProbeTable {
}

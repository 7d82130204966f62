// Replacement for usb-serial-for-android's UsbSerialProber, which no registry serves: only what
// HorizonProber calls. A prober finds drivers for USB devices through the probe table it is given.
package com.hoho.android.usbserial.driver;

public class UsbSerialProber {

    private final ProbeTable probeTable;

    public UsbSerialProber(ProbeTable probeTable) {
        this.probeTable = probeTable;
    }

    public ProbeTable getProbeTable() {
        return probeTable;
    }
}
